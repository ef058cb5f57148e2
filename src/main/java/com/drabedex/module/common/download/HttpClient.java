package com.drabedex.module.common.download;

import com.drabedex.module.common.http.HttpRequest;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.Request;

/**
 * The downloader's GETs on the shared OkHttp client, through HttpRequest.resolve.
 */
public class HttpClient {

    private static HttpClient instance;

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /** Whole-file GET; the caller reads only the length. */
    public void download(String url, Callback callback) throws IOException {
        Request request = new Request.Builder().url(HttpRequest.resolve(url)).build();
        HttpRequest.getClient().newCall(request).enqueue(callback);
    }

    /** GET of the bytes start..end (inclusive). */
    public void downloadRange(String url, long start, long end, Callback callback) throws IOException {
        Request request = new Request.Builder().url(HttpRequest.resolve(url))
                .header("Range", "bytes=" + start + "-" + end).build();
        HttpRequest.getClient().newCall(request).enqueue(callback);
    }
}
