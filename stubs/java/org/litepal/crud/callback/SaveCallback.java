// Small replacement of LitePal's DataSupport API on Android's SQLiteDatabase: save result callback.
package org.litepal.crud.callback;

public interface SaveCallback {
    void onFinish(boolean success);
}
