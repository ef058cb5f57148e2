// Small replacement of LitePal 1.x's DataSupport API on Android's SQLiteDatabase: this class opens
// the app's one database.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class LitePal {

    private static SQLiteDatabase database;

    /** Opens (or creates) songs.db in the app's database dir. Called once by the Application. */
    public static void initialize(Context context) {
        database = context.getApplicationContext().openOrCreateDatabase("songs.db", Context.MODE_PRIVATE, null);
    }

    public static SQLiteDatabase getDatabase() {
        if (database == null) {
            throw new IllegalStateException("LitePal.initialize(Context) was not called");
        }
        return database;
    }
}
