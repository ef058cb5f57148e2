// Small replacement of LitePal's DataSupport API on Android's SQLiteDatabase: update/delete callback.
package org.litepal.crud.callback;

public interface UpdateOrDeleteCallback {
    void onFinish(int rowsAffected);
}
