// Small replacement of LitePal's DataSupport API on Android's SQLiteDatabase: the query that
// DataSupport.where(...) starts. The where clause is passed through; values are bound as ? args.
package org.litepal.crud;

import org.litepal.crud.callback.CountCallback;
import org.litepal.crud.callback.FindCallback;
import org.litepal.crud.callback.FindMultiCallback;

import java.util.List;

public class ClusterQuery {

    private final String where;
    private final String[] args;
    private String order;

    ClusterQuery(String where, String[] args) {
        this.where = where;
        this.args = args;
    }

    /**
     * Only order can be set on this query, and the last call wins; LitePal's ClusterQuery also
     * offers select, limit and offset.
     */
    public ClusterQuery order(String column) {
        this.order = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, where, args, order, null);
    }

    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = DataSupport.query(modelClass, where, args, order, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public int count(Class<?> modelClass) {
        return DataSupport.count(modelClass, where, args);
    }

    public <T> AsyncExecutor<List<T>, FindMultiCallback> findAsync(final Class<T> modelClass) {
        return new AsyncExecutor<>(() -> find(modelClass), (cb, r) -> cb.onFinish(r));
    }

    public <T> AsyncExecutor<T, FindCallback> findFirstAsync(final Class<T> modelClass) {
        return new AsyncExecutor<>(() -> findFirst(modelClass), (cb, r) -> cb.onFinish(r));
    }

    public AsyncExecutor<Integer, CountCallback> countAsync(final Class<?> modelClass) {
        return new AsyncExecutor<>(() -> count(modelClass), (cb, r) -> cb.onFinish(r));
    }
}
