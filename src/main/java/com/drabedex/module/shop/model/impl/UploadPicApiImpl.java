/*
 * Uploads picture files to the album upload endpoint, with uid, password and title sent as the
 * encoded JSON "data" parameter beside the files. The decoded reply counts as success only with
 * retcode "0", the exact upload-success message and a non-null data object.
 */
package com.drabedex.module.shop.model.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabedex.module.common.bean.DataResult;
import com.drabedex.module.common.bean.GsonResult;
import com.drabedex.module.common.http.HttpCallback;
import com.drabedex.module.common.http.HttpRequest;
import com.drabedex.module.common.http.JsonParser;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.shop.model.UploadPicApi;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadPicApiImpl implements UploadPicApi {
    public void uploadPics(String uid, String password, String title, List<File> pics, final boolean skipSave, final UploadPicCallback callback) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("uid", uid);
            params.put("password", password);
            params.put("title", title);
            Gson mGson = new GsonBuilder().create();
            String param = mGson.toJson(params);
            String requestData = StringUtils.encode(param);
            new HttpRequest.Builder().baseUrl("https://api.shop.example/app/album/")
                    .path("upload_pic")
                    .addParam("data", requestData)
                    .build()
                    .upload(pics, new HttpCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            handleResult((String) result);
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {
                            callback.onError();
                        }

                        @Override
                        public void onError(String s) {
                            callback.onError();
                        }

                        public void handleResult(String result) {
                            String rst = StringUtils.decode(result);
                            GsonResult gsonResult = JsonParser.fromJson(rst, GsonResult.class);
                            if (gsonResult != null && "0".equals(gsonResult.getRetcode()) && "上传图片成功!".equals(gsonResult.getMsg())) {
                                DataResult dataResult = gsonResult.getData();
                                if (dataResult != null) {
                                    // With skipSave set, a successful upload returns without any
                                    // callback, neither onUploaded nor onError.
                                    if (skipSave) {
                                        return;
                                    }
                                    callback.onUploaded(dataResult);
                                    return;
                                }
                            }
                            // Reached for a null parse, any other retcode or message, or a missing
                            // data object.
                            callback.onError();
                        }
                    });
        } catch (Exception ex) {
            // Covers exceptions while the parameters are encoded or the upload is started.
            callback.onError();
        }
    }
}
