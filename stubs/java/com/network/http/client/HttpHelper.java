// Stand-in for an unpublished HTTP helper, handing on to OkHttp: a plain GET (through
// HttpRequest.resolve) whose raw response goes to the callback on OkHttp's thread.
package com.network.http.client;

import android.content.Context;

import com.drabedex.module.common.http.HttpRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GETs HttpRequest.resolve(url) on HttpRequest's client; callbacks run on OkHttp's thread, and the
 * response closes once onResponse returns or throws.
 */
public class HttpHelper {

    private static HttpHelper instance;

    public interface ResponseCallback {
        void onResponse(Response response) throws IOException;

        void onFailure(IOException e);
    }

    public static synchronized HttpHelper getInstance(Context context) {
        if (instance == null) {
            instance = new HttpHelper();
        }
        return instance;
    }

    public void request(String url, final ResponseCallback callback) {
        Request request = new Request.Builder().url(HttpRequest.resolve(url)).build();
        HttpRequest.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    callback.onResponse(response);
                } finally {
                    response.close();
                }
            }
        });
    }
}
