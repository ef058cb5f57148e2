package com.drabedex.android.songs.client;

import android.content.Context;

import com.drabedex.module.common.http.HttpRequest;
import com.drabedex.module.common.support.StringUtils;
import com.google.gson.Gson;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Client of the songs layer's API. execute GETs the request's path under the base URL (through
 * HttpRequest.resolve, so songs.server points it at the stand-in), decodes the reply with
 * StringUtils.decode and reads it as the response class with the reply as its "data", as the
 * main version's parsers wrap it. It blocks: callers run it off the main thread. The app id and
 * key are kept as given; nothing shows how the old API used them.
 */
public class ApiClient {
    private final String baseUrl;
    private final String appId;
    private final String appKey;

    public ApiClient(String baseUrl, String appId, String appKey, Context context, boolean debug) {
        this.baseUrl = baseUrl;
        this.appId = appId;
        this.appKey = appKey;
    }

    public <T extends ObjectResponse> T execute(ApiRequest<T> request) throws ApiException {
        Request r = new Request.Builder().url(HttpRequest.resolve(baseUrl + request.getPath())).build();
        try (Response response = HttpRequest.getClient().newCall(r).execute()) {
            if (!response.isSuccessful()) {
                throw new ApiException("HTTP " + response.code(), null);
            }
            String body = StringUtils.decode(response.body().string());
            return new Gson().fromJson("{\"data\":" + body + "}", request.getResponseClass());
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            throw new ApiException(String.valueOf(e), e);
        }
    }
}
