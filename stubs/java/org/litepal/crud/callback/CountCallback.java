// Small replacement of LitePal's DataSupport API on Android's SQLiteDatabase: count callback.
package org.litepal.crud.callback;

public interface CountCallback {
    void onFinish(int count);
}
