/*
 * download records one Task thread per tag in tasks; pause and cancel only set that task's stop
 * field, which the thread reads between buffer writes before it ends and reports. A new download
 * for a tag whose stopped task has not ended yet waits for it through previous.join, so the new
 * thread starts writing after the old one is done. The public methods synchronize on the instance
 * to guard tasks and queue, and stop is volatile because the thread reads it outside that lock.
 */
package com.drabedex.android.songs.download;

import android.os.Handler;
import android.os.Looper;

import com.drabedex.module.common.http.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The songs layer's downloader: one thread per tag fetches the request's URI (through
 * HttpRequest.resolve) into folder/name, resuming a partial file with a Range request. The
 * listener hears each step on the main thread. The queue only holds tags waiting their turn.
 */
public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Insertion order, so findTag returns the first match in the order tags were first added.
     */
    private final Map<String, Task> tasks = new LinkedHashMap<>();
    private final List<String> queue = new ArrayList<>();

    public static DownloadManager getInstance() {
        return instance;
    }

    public synchronized void download(DownloadRequest request, String tag, DownloadListener listener) {
        Task running = tasks.get(tag);
        // A running, unstopped task makes a repeated download of its tag do nothing; a paused or
        // cancelled one that is still winding down is replaced.
        if (running != null && running.stop == 0) {
            return;
        }
        queue.remove(tag);
        Task task = new Task(request, tag, listener);
        task.previous = running;
        tasks.put(tag, task);
        task.start();
    }

    public synchronized void pause(String tag) {
        stop(tag, Task.PAUSE);
    }

    public synchronized void cancel(String tag) {
        queue.remove(tag);
        stop(tag, Task.CANCEL);
    }

    public synchronized void pauseAll() {
        for (String tag : new ArrayList<>(tasks.keySet())) {
            stop(tag, Task.PAUSE);
        }
    }

    public synchronized void cancelAll() {
        queue.clear();
        for (String tag : new ArrayList<>(tasks.keySet())) {
            stop(tag, Task.CANCEL);
        }
    }

    private void stop(String tag, int how) {
        Task task = tasks.get(tag);
        // Only the first stop counts: pausing a cancelled task leaves it cancelled, and the
        // reverse.
        if (task != null && task.stop == 0) {
            task.stop = how;
        }
    }

    /** The tag of the download of this URL, or null when there is none. */
    public synchronized String findTag(String url) {
        for (Task task : tasks.values()) {
            if (task.request.getUri().equals(url)) {
                return task.tag;
            }
        }
        return null;
    }

    public synchronized boolean isDownloading(String tag) {
        Task task = tag == null ? null : tasks.get(tag);
        return task != null && task.stop == 0;
    }

    public synchronized List<String> getQueue() {
        // The list itself, not a copy.
        return queue;
    }

    public synchronized void addToQueue(String tag) {
        if (!queue.contains(tag)) {
            queue.add(tag);
        }
    }

    private synchronized void finished(Task task) {
        // A task that was replaced by a newer one for the same tag must not remove the newer
        // entry.
        if (tasks.get(task.tag) == task) {
            tasks.remove(task.tag);
        }
    }

    private class Task extends Thread {
        static final int PAUSE = 1, CANCEL = 2;
        final DownloadRequest request;
        final String tag;
        final DownloadListener listener;
        volatile int stop;
        Task previous;

        Task(DownloadRequest request, String tag, DownloadListener listener) {
            this.request = request;
            this.tag = tag;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (previous != null) {
                try {
                    previous.join();
                } catch (InterruptedException e) {
                    fail(new DownloadException(DownloadException.IO_ERROR, String.valueOf(e)));
                    return;
                }
                previous = null;
            }
            post(() -> listener.onStart2());
            post(() -> listener.onConnecting2());
            File file = new File(request.getFolder(), request.getName());
            // File.length gives 0 for a missing file, so a fresh download sends no Range header.
            long have = file.length();
            Request.Builder rb = new Request.Builder().url(HttpRequest.resolve(request.getUri()));
            if (have > 0) {
                // With 1000000 bytes on disk this asks for "bytes=1000000-".
                rb.header("Range", "bytes=" + have + "-");
            }
            try (Response response = HttpRequest.getClient().newCall(rb.build()).execute()) {
                // Only 206 shows the server honoured the range.
                boolean range = response.code() == 206;
                if (!response.isSuccessful()) {
                    fail(new DownloadException(DownloadException.NOT_FOUND, "HTTP " + response.code()));
                    return;
                }
                // A 200 resends the whole file, so counting restarts at 0 and the stream below
                // opens without append, overwriting the partial file.
                if (!range) {
                    have = 0;
                }
                // contentLength is -1 when unknown. With 1000000 bytes kept and 3000000 left,
                // total is 4000000.
                final long total = have + response.body().contentLength();
                post(() -> listener.onConnected2(total, range));
                request.getFolder().mkdirs();
                long done = have;
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file, range)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        // Checked after each read, so the chunk just read is dropped while the
                        // bytes already written stay for a later Range resume.
                        if (stop != 0) {
                            break;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        final long finished = done;
                        // Long arithmetic avoids overflow: 2000000 of 4000000 gives 50; a total of
                        // 0 or less gives 0.
                        post(() -> listener.onProgress2(finished, total, total > 0 ? (int) (finished * 100 / total) : 0));
                    }
                }
                if (stop == CANCEL) {
                    file.delete();
                }
            } catch (Exception e) {
                // An exception after a stop is taken as that stop and falls through to onPaused or
                // onCanceled; otherwise it fails with IO_ERROR.
                if (stop == 0) {
                    fail(new DownloadException(DownloadException.IO_ERROR, String.valueOf(e)));
                    return;
                }
            }
            // Removed before posting, so isDownloading is already false when the listener runs.
            finished(this);
            if (stop == PAUSE) {
                post(() -> listener.onPaused());
            } else if (stop == CANCEL) {
                file.delete();
                post(() -> listener.onCanceled());
            } else {
                post(() -> listener.onCompleted2());
            }
        }

        private void fail(DownloadException e) {
            finished(this);
            post(() -> listener.onFailed2(e));
        }

        private void post(Runnable r) {
            // Each listener call runs on the main looper in the order posted.
            main.post(r);
        }
    }
}
