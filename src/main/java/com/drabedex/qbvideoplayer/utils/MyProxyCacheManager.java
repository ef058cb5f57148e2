/*
 * Shared singleton in which fetches run on their own thread and progress reaches the listener
 * through a main-thread Handler. The volatile fetch field is the single token both sides read to
 * tell whether a fetch may go on. Each fetch writes into a .part file next to the target and
 * renames it only once the whole body has been read.
 */
package com.drabedex.qbvideoplayer.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.cloud.videocache.CacheListener;
import com.drabedex.module.common.http.HttpRequest;
import com.drabedex.module.common.support.CacheUtils;
import com.drabedex.module.common.support.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The players' video cache. getProxyUrl gives the complete cached file of a URL when there is
 * one; otherwise it starts fetching the URL into the cache folder and gives the URL to stream
 * (through HttpRequest.resolve). The listener hears the cached percent on the main thread. One
 * fetch runs at a time: a new one ends the last.
 */
public class MyProxyCacheManager {
    private static final MyProxyCacheManager instance = new MyProxyCacheManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CacheListener listener;
    /**
     * The thread allowed to write; setting it to null or to another thread makes the running fetch
     * stop after its next read.
     */
    private volatile Thread fetch;

    public static MyProxyCacheManager getInstance() {
        return instance;
    }

    public void setCacheAvailableListener(CacheListener listener) {
        this.listener = listener;
    }

    public String getProxyUrl(Context context, String url) {
        return getProxyUrl(CacheUtils.getVideoCacheDir(context), url);
    }

    public String getProxyUrl(File cacheDir, String url) {
        // Cleared before any check, so every call ends the running fetch, even one that returns a
        // cached file or a non-http URL.
        fetch = null;
        if (url == null || !(url.startsWith("http:") || url.startsWith("https:"))) {
            return url;
        }
        File target = new File(cacheDir, StringUtils.md5(url) + StringUtils.getExtension(url));
        // Only a finished download carries this name, because fetches write to the .part file and
        // rename at the end, so its presence means a complete copy.
        if (target.exists()) {
            report(target, url, 100);
            return target.getPath();
        }
        // The fetch runs in the background while the caller streams the resolved URL directly, so
        // playback does not wait for the cache.
        startFetch(url, target);
        return HttpRequest.resolve(url);
    }

    /** Ends the running fetch, if any. */
    public void stop() {
        fetch = null;
    }

    private void startFetch(final String url, final File target) {
        fetch = new Thread() {
            @Override
            public void run() {
                File part = new File(target.getPath() + ".part");
                Request request = new Request.Builder().url(HttpRequest.resolve(url)).build();
                try (Response response = HttpRequest.getClient().newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        return;
                    }
                    // contentLength is -1 when the server sends no length; then every percent
                    // below works out to 0, so only one 0 is reported before the final 100.
                    long total = response.body().contentLength();
                    target.getParentFile().mkdirs();
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int last = -1;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            // Checked after each read and before writing, so a replaced or stopped
                            // fetch writes nothing more and never renames its part file.
                            if (fetch != this) {
                                return;
                            }
                            out.write(buffer, 0, n);
                            done += n;
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            // 100 is kept for after the rename; with 1,000 bytes in all and 250
                            // done this reports 25, and each percent is sent once.
                            if (percent != last && percent < 100) {
                                last = percent;
                                report(part, url, percent);
                            }
                        }
                    }
                    // The rename happens only if this fetch is still the current one, so a stopped
                    // download never becomes the cached file.
                    if (fetch == this && part.renameTo(target)) {
                        report(target, url, 100);
                    }
                } catch (Exception e) {
                    // A failed download removes its part file, so a later call starts from
                    // nothing.
                    part.delete();
                }
            }
        };
        fetch.start();
    }

    private void report(final File file, final String url, final int percent) {
        // The listener is read when the report is made, so a change of listener affects only later
        // reports.
        final CacheListener to = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (to != null) {
                    to.onCacheAvailable(file, url, percent);
                }
            }
        });
    }
}
