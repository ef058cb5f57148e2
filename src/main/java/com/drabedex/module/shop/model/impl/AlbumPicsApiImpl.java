/*
 * Fetches one page of album pictures for uid by posting the encoded JSON of uid and page as the
 * "data" parameter and decoding the reply into a GsonWorksResult. The error type separates an
 * empty answer from a failure: 0 means the server answered retcode "0" with no pictures, and 1
 * covers transport errors, a null parse, a non-zero retcode and exceptions while the request is
 * sent.
 */
package com.drabedex.module.shop.model.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabedex.module.common.bean.GsonWorksResult;
import com.drabedex.module.common.bean.WorksResult;
import com.drabedex.module.common.http.HttpCallback;
import com.drabedex.module.common.http.HttpRequest;
import com.drabedex.module.common.http.JsonParser;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.shop.model.AlbumPicsApi;

import java.util.HashMap;
import java.util.Map;

public class AlbumPicsApiImpl implements AlbumPicsApi {

    public void getAlbumPics(String uid, final int page, final AlbumPicsCallback callback) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("uid", uid);
            params.put("page", Integer.valueOf(page));
            Gson mGson = new GsonBuilder().create();
            String param = mGson.toJson(params);
            String requestData = StringUtils.encode(param);
            new HttpRequest.Builder().baseUrl("https://api.shop.example/app/album/")
                    .path("get_album_pics")
                    .addParam("data", requestData)
                    .build()
                    .post(new HttpCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            handleResult((String) result);
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {
                            callback.onError(1);
                        }

                        @Override
                        public void onError(String s) {
                            callback.onError(1);
                        }

                        // The list sits two levels deep: the result's pics object holds its own
                        // pics list.
                        public void handleResult(String result) {
                            String rst = StringUtils.decode(result);
                            GsonWorksResult rstResult = JsonParser.fromJson(rst, GsonWorksResult.class);
                            WorksResult wsRst = rstResult != null ? rstResult.getPics() : null;
                            if (rstResult != null && "0".equals(rstResult.getRetcode())) {
                                // A missing or empty list with retcode "0" is reported as type 0,
                                // which callers can tell apart from the type 1 failures.
                                if (wsRst != null && wsRst.getPics() != null && wsRst.getPics().size() > 0) {
                                    // The page number is passed back so the caller knows which
                                    // request this list answers, e.g. page 3 arrives with 3.
                                    callback.onPicsLoaded(page, wsRst.getPics());
                                } else {
                                    callback.onError(0);
                                }
                            } else {
                                callback.onError(1);
                            }
                        }
                    });
        } catch (Exception ex) {
            callback.onError(1);
        }
    }
}
