// Small replacement of LitePal's DataSupport API on Android's SQLiteDatabase: multi-row find callback.
package org.litepal.crud.callback;

import java.util.List;

public interface FindMultiCallback {
    <T> void onFinish(List<T> t);
}
