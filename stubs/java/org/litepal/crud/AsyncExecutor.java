// Small replacement of LitePal's DataSupport API on Android's SQLiteDatabase: the executor that the
// *Async methods return. As in LitePal 1.x the work starts when listen() is called; it runs on one
// background thread and the callback is delivered on the main thread.
package org.litepal.crud;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

public class AsyncExecutor<R, C> {

    private static final Executor WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "litepal-async");
        t.setDaemon(true);
        return t;
    });

    private final Callable<R> work;
    private final BiConsumer<C, R> deliver;

    AsyncExecutor(Callable<R> work, BiConsumer<C, R> deliver) {
        this.work = work;
        this.deliver = deliver;
    }

    public void listen(final C callback) {
        WORKER.execute(() -> {
            final R result;
            try {
                result = work.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> deliver.accept(callback, result));
            }
        });
    }
}
