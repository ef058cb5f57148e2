/*
 * Builds one HTTP request from three URL pieces and an ordered parameter map, then sends it on one
 * shared OkHttpClient. A caller fills a Builder, calls build, then calls one of execute, post or
 * upload. Each of these passes its final URL through resolve, so a system property can send every
 * request to another server. send runs the I/O on OkHttp's threads and posts the outcome to the
 * main looper: a 2xx reply goes to onSuccess, while any other code or an I/O error goes to the
 * error and failure callbacks.
 */
package com.drabedex.module.common.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One request of the app's HTTP layer on OkHttp. The URL is baseUrl + url + path; the params go
 * in the query (execute), a form body (post) or multipart parts (upload).
 */
public class HttpRequest {

    /**
     * Shared by every request and by the downloader through getClient, so all of them use one
     * connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final String url;
    private final Map<String, String> params;

    private HttpRequest(Builder builder) {
        this.url = builder.baseUrl + builder.url + builder.path;
        // The Builder's map itself is kept, not copied, so param calls on the same Builder after
        // build still change this request's params.
        this.params = builder.params;
    }

    /** The one shared client of the app's HTTP code. */
    public static OkHttpClient getClient() {
        return client;
    }

    /**
     * Where the system property "songs.server" (e.g. http://127.0.0.1:8080) is set, the URL's
     * scheme, host and port are replaced by it, path and query kept. Otherwise the URL is returned
     * as written.
     */
    public static String resolve(String url) {
        String server = System.getProperty("songs.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        HttpUrl target = HttpUrl.parse(url);
        HttpUrl base = HttpUrl.parse(server);
        if (target == null && base != null && base.resolve(url) != null) {
            // A URL whose host part is blank in the code ("" base) keeps only its path.
            return base.resolve(url).toString();
        }
        // The URL is returned unchanged when the server property does not parse, or when the URL
        // neither parses nor resolves.
        if (target == null || base == null) {
            return url;
        }
        return target.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
    }

    /** GET with the params in the query. */
    public void execute(HttpCallback callback) {
        StringBuilder sb = new StringBuilder(url);
        for (Map.Entry<String, String> e : params.entrySet()) {
            // '?' is used only while the URL has none, so a url that already holds a query gets
            // '&'. Pairs follow the LinkedHashMap's insertion order.
            sb.append(sb.indexOf("?") < 0 ? '?' : '&');
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        // resolve runs after the query is appended, so the query survives the host swap.
        send(new Request.Builder().url(resolve(sb.toString())).build(), callback);
    }

    /** Form POST. */
    public void post(HttpCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // A null value is sent as an empty field rather than dropped.
            body.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        send(new Request.Builder().url(resolve(url)).post(body.build()).build(), callback);
    }

    /** Multipart POST: the params as fields, each file as a "file" part. */
    public void upload(List<File> files, HttpCallback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : params.entrySet()) {
            body.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        if (files != null) {
            for (File f : files) {
                // Every file goes under the same field name "file", with its own name as the
                // filename and a generic binary type.
                body.addFormDataPart("file", f.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), f));
            }
        }
        send(new Request.Builder().url(resolve(url)).post(body.build()).build(), callback);
    }

    private static String encode(String s) {
        try {
            // A null key or value becomes "", so a null value is sent as "k=". Java guarantees
            // UTF-8, so the catch only satisfies the checked exception.
            return java.net.URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    private static void send(Request request, final HttpCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The code and body are read on OkHttp's background thread; the body has to be
                // read before the response is closed.
                final int code = response.code();
                final String text;
                try {
                    text = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    failed(callback, e);
                    return;
                } finally {
                    // Runs whether the read succeeds or fails, so the response is closed even
                    // after failed has been called.
                    response.close();
                }
                // Callbacks are posted to the main looper so they can touch views. A failed body
                // read has already returned, so that reply reaches only the String error forms.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Only codes 200 to 299 count as success. A 304 or a 404, for example,
                        // goes to both onError and onFailure with its code and body text.
                        if (code >= 200 && code < 300) {
                            callback.onSuccess(text);
                        } else {
                            callback.onError(code, text);
                            callback.onFailure(code, text);
                        }
                    }
                });
            }
        });
    }

    private static void failed(final HttpCallback callback, final IOException e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // String.valueOf turns a null exception message into the text "null" instead of
                // passing null.
                callback.onError(String.valueOf(e.getMessage()));
                callback.onFailure(String.valueOf(e.getMessage()));
            }
        });
    }

    public static class Builder {
        private String baseUrl = "";
        private String url = "";
        private String path = "";
        /**
         * Putting a key twice replaces its value but keeps its first position in the order.
         */
        private final Map<String, String> params = new LinkedHashMap<>();

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl == null ? "" : baseUrl;
            return this;
        }

        public Builder url(String url) {
            this.url = url == null ? "" : url;
            return this;
        }

        public Builder path(String path) {
            this.path = path == null ? "" : path;
            return this;
        }

        public Builder param(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Builder addParam(String key, String value) {
            return param(key, value);
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
