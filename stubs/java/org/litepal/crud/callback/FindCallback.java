// Small replacement of LitePal's DataSupport API on Android's SQLiteDatabase: single-row find callback.
package org.litepal.crud.callback;

public interface FindCallback {
    <T> void onFinish(T t);
}
