/*
 * Sends album requests to the shop server and turns each reply into an AlbumCallback call.
 * Requests carrying user data put uid, password and pid in a map, serialize it to JSON with Gson,
 * run it through StringUtils.encode and post it as the single "data" parameter; replies pass
 * through StringUtils.decode and JsonParser into a GsonWorksResult. Success is judged by matching
 * the exact retcode and message pair in the reply. The followed field is shared by setFollow,
 * checkLike, addLike and addHits, so one instance carries its last value from call to call.
 */
package com.drabedex.module.shop.model.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabedex.module.common.bean.GalleryWorkEntity;
import com.drabedex.module.common.bean.GsonWorksResult;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.bean.WorksResult;
import com.drabedex.module.common.http.HttpCallback;
import com.drabedex.module.common.http.HttpRequest;
import com.drabedex.module.common.http.JsonParser;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.shop.model.AlbumApi;

import java.util.HashMap;
import java.util.Map;

public class AlbumApiImpl implements AlbumApi {

    public AlbumApiImpl() {
    }

    /**
     * Endpoint path picked by setFollow; being a field, a type other than 1, 2 or 3 reuses the
     * path of the previous setFollow call on this instance, or an empty path on the first call.
     */
    String followAction = "";
    /**
     * Last state decoded by setFollow, checkLike or addLike; addHits reports it unchanged. Starts
     * false.
     */
    Boolean followed = false;

    /**
     * type 1 asks whether pid is followed, 2 follows and 3 unfollows; the same type comes back in
     * onResult so the caller can tell the replies apart.
     */
    public void setFollow(String uid, String password, final long pid, final int type, final AlbumCallback callback) {
        if (type == 1) {
            followAction = "is_follow";
        } else if (type == 2) {
            followAction = "add_follow";
        } else if (type == 3) {
            followAction = "del_follow";
        }
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("uid", uid);
            params.put("password", password);
            params.put("pid", pid);
            Gson mGson = new GsonBuilder().create();
            String param = mGson.toJson(params);
            // The JSON is encoded before sending, and the reply below is decoded with the matching
            // StringUtils.decode before parsing.
            String requestData = StringUtils.encode(param);
            new HttpRequest.Builder().baseUrl("https://api.shop.example/app/album/")
                    .path(followAction)
                    .addParam("data", requestData)
                    .build()
                    .post(new HttpCallback() {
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
                            GsonWorksResult rstResult = JsonParser.fromJson(rst, GsonWorksResult.class);
                            if (rstResult != null) {
                                // True for retcode "0" with either of the two success messages, or
                                // retcode "1" with the already-followed message; any other pair
                                // sets false, e.g. retcode "0" with a different message.
                                if (("是!".equals(rstResult.getMsg()) || "关注成功!".equals(rstResult.getMsg())) && "0".equals(rstResult.getRetcode())) {
                                    followed = true;
                                } else if ("您已关注过了!".equals(rstResult.getMsg()) && "1".equals(rstResult.getRetcode())) {
                                    followed = true;
                                } else {
                                    followed = false;
                                }
                                // Every parsed reply reaches onResult with the type passed in, so
                                // callers must read the state together with the type.
                                callback.onResult(followed, type);
                            } else {
                                // A null parse result ends as onError instead of onResult.
                                callback.onError();
                            }
                        }
                    });
        } catch (Exception ex) {
            // Covers exceptions while the parameters are serialized and encoded or the request is
            // built and posted.
            callback.onError();
        }
    }

    /**
     * Asks whether the user has liked pid and answers through onResult with type 0.
     */
    public void checkLike(String uid, String password, final long pid, final AlbumCallback callback) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("uid", uid);
            params.put("password", password);
            params.put("pid", pid);
            Gson mGson = new GsonBuilder().create();
            String param = mGson.toJson(params);
            String requestData = StringUtils.encode(param);
            new HttpRequest.Builder().baseUrl("https://api.shop.example/app/album/")
                    .path("is_like")
                    .addParam("data", requestData)
                    .build()
                    .post(new HttpCallback() {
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
                            GsonWorksResult rstResult = JsonParser.fromJson(rst, GsonWorksResult.class);
                            if (rstResult != null) {
                                // Only two exact pairs change followed: "0" with the yes message
                                // sets true, "1" with the no message sets false; any other parsed
                                // reply keeps the value from the previous call on this instance
                                // and still reports it.
                                if ("0".equals(rstResult.getRetcode()) && "是!".equals(rstResult.getMsg())) {
                                    followed = true;
                                } else if ("1".equals(rstResult.getRetcode()) && "否!".equals(rstResult.getMsg())) {
                                    followed = false;
                                }
                                callback.onResult(followed, 0);
                            } else {
                                callback.onError();
                            }
                        }
                    });
        } catch (Exception ex) {
            callback.onError();
        }
    }

    /**
     * Likes pid and answers through onResult with type 4.
     */
    public void addLike(String uid, String password, final long pid, final AlbumCallback callback) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("uid", uid);
            params.put("password", password);
            params.put("pid", pid);
            Gson mGson = new GsonBuilder().create();
            String param = mGson.toJson(params);
            String requestData = StringUtils.encode(param);
            new HttpRequest.Builder().baseUrl("https://api.shop.example/app/album/")
                    .path("add_like")
                    .addParam("data", requestData)
                    .build()
                    .post(new HttpCallback() {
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
                            GsonWorksResult rstResult = JsonParser.fromJson(rst, GsonWorksResult.class);
                            if (rstResult != null) {
                                // A fresh like ("0" with the success message) and a repeat like
                                // ("1" with the already-liked message) both count as liked; every
                                // other parsed reply sets followed to false.
                                if (("点赞成功!".equals(rstResult.getMsg()) && "0".equals(rstResult.getRetcode()))
                                        || ("您已点赞过了!".equals(rstResult.getMsg()) && "1".equals(rstResult.getRetcode()))) {
                                    followed = true;
                                } else {
                                    followed = false;
                                }
                                callback.onResult(followed, 4);
                            } else {
                                callback.onError();
                            }
                        }
                    });
        } catch (Exception ex) {
            callback.onError();
        }
    }

    /**
     * Counts a hit for pid: pid goes into the path, no data parameter is sent, and the request
     * goes through execute instead of post.
     */
    public void addHits(final long pid, final AlbumCallback callback) {
        try {
            new HttpRequest.Builder().baseUrl("https://api.shop.example/app/album/")
                    .path("add_hits/" + pid)
                    .build()
                    .execute(new HttpCallback() {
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
                            GsonWorksResult rstResult = JsonParser.fromJson(rst, GsonWorksResult.class);
                            // Any parsed reply counts as success whatever its retcode; onResult
                            // carries the current followed value, which this method never changes,
                            // with type 5.
                            if (rstResult != null) {
                                callback.onResult(followed, 5);
                            } else {
                                callback.onError();
                            }
                        }
                    });
        } catch (Exception ex) {
            callback.onError();
        }
    }

    /**
     * Fetches the picture and user entity for pid by posting to get_pic with pid in the path and
     * no data parameter.
     */
    public void fetchPics(long pid, final AlbumCallback callback) {
        try {
            new HttpRequest.Builder().baseUrl("https://api.shop.example/app/album/")
                    .path("get_pic/" + pid)
                    .build()
                    .post(new HttpCallback() {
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
                            GsonWorksResult rstResult = JsonParser.fromJson(rst, GsonWorksResult.class);
                            // Read before the retcode check; a null rstResult yields a null wsRst
                            // instead of throwing.
                            WorksResult wsRst = rstResult != null ? rstResult.getPics() : null;
                            // Success needs retcode "0" and a pics payload; pic and user inside it
                            // are passed on without their own null checks.
                            if (rstResult != null && "0".equals(rstResult.getRetcode())) {
                                if (wsRst != null) {
                                    GalleryWorkEntity pic = wsRst.getPic();
                                    UserEntity user = wsRst.getUser();
                                    callback.onPicLoaded(pic,user);
                                } else {
                                    callback.onError();
                                }
                            } else {
                                callback.onError();
                            }
                        }
                    });
        } catch (Exception ex) {
            callback.onError();
        }
    }


}
