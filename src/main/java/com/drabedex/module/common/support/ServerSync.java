/*
 * Wraps HTTP calls to the app's server and writes the replies into PreferenceStore keys, the local
 * SongEntity table or the stored UserEntity rows. Each request goes through HttpRequest with an
 * anonymous HttpCallback whose onSuccess casts the result to String and passes it to a local
 * handleResponse. PreferenceStore.init must have run first, since every method reaches the store
 * through getInstance. Two chains exist: refreshUserInfo leads to updateUserVip, and completeTask
 * leads to updatePoints, each next step starting only after a good reply. Most handlers swallow or
 * only print exceptions, and all methods return void, so callers never learn whether a sync
 * worked.
 */
package com.drabedex.module.common.support;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabedex.module.common.bean.AgeEntity;
import com.drabedex.module.common.bean.AgeEntityParser;
import com.drabedex.module.common.bean.ClientVersion;
import com.drabedex.module.common.bean.DataResult;
import com.drabedex.module.common.bean.GsonResult;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.http.HttpCallback;
import com.drabedex.module.common.http.HttpRequest;
import com.drabedex.module.common.http.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * 与服务端交互, 可看作扩展的HttpRequest
 */
public class ServerSync {

    /**
     * Last list version parsed by updateVipGoods; the nested list callback reads this field when
     * it runs and stores it as the new local version.
     */
    private static int latestVer;

    /** 上报歌曲播放数量 */
    public static void reportPlayCount(final int songId) {
        // The reply body is not parsed: any non-empty body counts as a successful report.
        new HttpRequest.Builder().url("https://a.songhost.example/api/").path("update_hits/" + songId).build().execute(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
            // 上报失败时累计次数, 下次成功后补报
            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Both failure overloads do the same thing, adding one to the per-song backlog
                // under play_song_count_<songId>.
                int playCount = PreferenceStore.getInstance()
                        .getInt("play_song_count_" + songId, 0);
                playCount++;
                PreferenceStore.getInstance()
                        .putInt("play_song_count_" + songId, playCount);
            }
            @Override
            public void onFailure(String strMsg) {
                int playCount = PreferenceStore.getInstance()
                        .getInt("play_song_count_" + songId, 0);
                playCount++;
                PreferenceStore.getInstance()
                        .putInt("play_song_count_" + songId, playCount);
            }
            // A success drains the backlog one report at a time: with a backlog of 2, the reply
            // stores 1 and reports again, that reply stores 0 and reports again, and the third
            // reply sees 0 and stops, so N pending plays cost N extra requests. A failed retry
            // adds one back, so the count is kept.
            public void handleResponse(String responseBody) {
                if (responseBody != null && responseBody.length() > 0) {
                    int playCount = PreferenceStore.getInstance()
                            .getInt("play_song_count_" + songId, 0);
                    if (playCount > 0) {
                        PreferenceStore.getInstance()
                                .putInt("play_song_count_" + songId, --playCount);
                        reportPlayCount(songId);
                    }
                }
            }
        });
    }

    /**
     * Copies the fields of the fetched settings record into fixed preference keys.
     */
    public static void checkAppVersion() {
        PreferenceStore.getInstance().getInt(PrefKeys.updateFlagKey(3437), 0);
        new HttpRequest.Builder().url("https://a.songhost.example/api/").path("ver/3437").build().execute(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
            @Override
            public void onFailure(int errorNo, String strMsg) {
            }
            @Override
            public void onFailure(String strMsg) {
            }
            public void handleResponse(String responseBody) {
                ClientVersion ver = null;
                try {
                    int homeListVer = PreferenceStore.getInstance().getInt("home_list_ver", 0);
                    // A null body becomes an empty string before parsing; if parsing yields null
                    // or throws, the catch ends the handler before any key is written.
                    ver = JsonParser.fromJson(StringUtils.nullToEmpty(responseBody), ClientVersion.class);
                    StringUtils.toInt(ver.getList_ver());
                    // Numeric fields go through StringUtils.toInt and string fields through
                    // nullToEmpty, so a missing string field is stored as an empty string rather
                    // than skipped.
                    PreferenceStore.getInstance()
                            .putInt("APP_download_ver_constraint", StringUtils.toInt(ver.getSoftname()));
                    // Each put commits on its own, so an exception partway leaves the keys already
                    // written in place while later keys and the fetched flag keep their old
                    // values.
                    PreferenceStore.getInstance()
                            .putInt("APP_download_ver", StringUtils.toInt(ver.getAndroid_version()));
                    PreferenceStore.getInstance()
                            .putString("APP_download_url", StringUtils.nullToEmpty(ver.getAndroid_downurl()));
                    PreferenceStore.getInstance()
                            .putString("APP_download_msg", StringUtils.nullToEmpty(ver.getIntroduction()));
                    PreferenceStore.getInstance()
                            .putInt("ADS_interval", StringUtils.toInt(ver.getAds_interval()));
                    PreferenceStore.getInstance()
                            .putString("ads_baidu", StringUtils.nullToEmpty(ver.getAds_baidu()));
                    PreferenceStore.getInstance()
                            .putString("ads_baidux", StringUtils.nullToEmpty(ver.getAds_baidux()));
                    PreferenceStore.getInstance()
                            .putString("ads_qq", StringUtils.nullToEmpty(ver.getAds_qq()));
                    PreferenceStore.getInstance()
                            .putString("ads", StringUtils.nullToEmpty(ver.getAds()));
                    PreferenceStore.getInstance()
                            .putString("ads_1", StringUtils.nullToEmpty(ver.getAds_1()));
                    PreferenceStore.getInstance()
                            .putString("ads_2", StringUtils.nullToEmpty(ver.getAds_2()));
                    PreferenceStore.getInstance()
                            .putString("ads_3", StringUtils.nullToEmpty(ver.getAds_3()));

                    Log.e("HttpClient", "onSuccessxx 1: "+ver.getAds_1() );
                    Log.e("HttpClient", "onSuccessxx 2: "+ver.getAds_2() );
                    Log.e("HttpClient", "onSuccessxx 3: "+ver.getAds_3() );
                    //开屏广告
                    PreferenceStore.getInstance()
                            .putString("ads_kaiping", StringUtils.nullToEmpty(ver.getAds_kaiping()));
                    PreferenceStore.getInstance()
                            .putString("ads_kaiping_link", StringUtils.nullToEmpty(ver.getAds_kaiping_link()));
                    PreferenceStore.getInstance()
                            .putString("ads_kaiping_start_time", StringUtils.nullToEmpty(ver.getAds_kaiping_start_time()));
                    PreferenceStore.getInstance()
                            .putString("ads_kaiping_end_time", StringUtils.nullToEmpty(ver.getAds_kaiping_end_time()));

                    PreferenceStore.getInstance().putInt("home_list_ver", homeListVer);

                    // mark fetched state
                    PreferenceStore.getInstance().putInt(PrefKeys.updateFlagKey(3437), 1);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Replaces, category by category, the stored songs with the list the server returns.
     */
    public static void updateAgeSongs() {
        PreferenceStore.getInstance().getInt(PrefKeys.updateFlagKey(3124), 0);
        // The t parameter carries the current time, so each request URL differs from the one
        // before.
        new HttpRequest.Builder().url("https://a.songhost.example/api/").path("lists/3124").param("t",TimeUtils.now()+"").build().execute(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
            @Override
            public void onFailure(int errorNo, String strMsg) {
            }
            @Override
            public void onFailure(String strMsg) {
            }
            public void handleResponse(String responseBody) {
                try {
                    // The body is wrapped as the value of a data field so the top-level JSON
                    // becomes the list that AgeEntityParser.getData returns; a null body gives
                    // {"data":}, which is not valid JSON.
                    responseBody = "{\"data\":" + StringUtils.nullToEmpty(responseBody) + "}";
                    AgeEntityParser result = JsonParser.fromJson(responseBody, AgeEntityParser.class);
                    List<AgeEntity> categories = result.getData();
                    if(categories!=null && categories.size()>0){
                        for(AgeEntity category: categories){
                            List<SongEntity> dataList = category.getCat_contents();
                            List<SongEntity> data = new ArrayList<>();
                            int len = dataList != null ? dataList.size() : 0;
                            int id=category.getCatid();
                            // Categories with a null or empty song list are skipped, so their
                            // stored rows stay as they were instead of being cleared.
                            if(dataList != null && len > 0){
                                for(SongEntity song:dataList){
                                    // The catid set here is what the delete below matches on the
                                    // next sync; every song also gets an md5 of its play URL and
                                    // category 0.
                                    song.setCatid(id);
                                    song.setMd5(StringUtils.md5(song.getPlayurl()));
                                    song.setCategory(0);
                                    data.add(song);
                                }
                                // 替换该分类下的旧数据
                                DataSupport.deleteAll(SongEntity.class, "catid = ?", ""+id);
                                // Delete and save run per category with nothing binding them
                                // together, so an exception in a later category leaves the earlier
                                // categories already replaced and skips the done flag.
                                DataSupport.saveAll(data);
                            }
                        }
                    }
                    // The done flag is set only when the whole handler ran without an exception,
                    // including when the list had no categories.
                    PreferenceStore.getInstance()
                            .putInt(PrefKeys.updateFlagKey(3124), 1);
                } catch (Exception e) {
                }
            }
        });
    }

    // 列表版本有更新时重新拉取VIP商品列表
    public static void updateVipGoods() {
        new HttpRequest.Builder().url("https://a.songhost.example/api/").path("ver/3520").build().execute(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
            public void handleResponse(String responseBody) {
                ClientVersion obj = null;
                try {
                    int list_ver = 0;
                    list_ver = PreferenceStore.getInstance().getInt("update_vip_goods_list_ver_3520", 0);
                    obj = JsonParser.fromJson(StringUtils.nullToEmpty(responseBody), ClientVersion.class);
                    // Stored in the static field so the nested list callback can read it when that
                    // later reply arrives.
                    latestVer = StringUtils.toInt(obj.getList_ver());
                    Log.e("=======updateVipGoods==", latestVer + "====list_ver==" + list_ver);
                    // Example: stored 5 and server 6 fetches; stored 6 and server 6 skips; both 0
                    // fetches, and since 0 is stored again afterwards, a server that keeps
                    // reporting 0 causes a fetch on every call.
                    if ((list_ver == 0 && latestVer == 0) || latestVer > list_ver) {
                        Log.e("=======updateVipGoods==", "====1111==");
                        new HttpRequest.Builder().url("https://a.songhost.example/api/").path("lists/3520").param("t",TimeUtils.now()+"").build().execute(new HttpCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                handleResponse((String) result);
                            }
                            public void handleResponse(String responseBody) {
                                Log.e("=======updateVipGoods==", "====2222==");
                                try {
                                    // Same wrapping and per-category replace as updateAgeSongs,
                                    // writing into the same SongEntity table keyed by catid.
                                    responseBody = "{\"data\":" + StringUtils.nullToEmpty(responseBody) + "}";
                                    AgeEntityParser result = JsonParser.fromJson(responseBody, AgeEntityParser.class);
                                    List<AgeEntity> categories = result.getData();
                                    if (categories != null && categories.size() > 0) {
                                        for (AgeEntity category : categories) {
                                            List<SongEntity> dataList = category.getCat_contents();
                                            List<SongEntity> data = new ArrayList<>();
                                            int len = dataList != null ? dataList.size() : 0;
                                            int id = category.getCatid();
                                            if (dataList != null && len > 0) {
                                                for (SongEntity song : dataList) {
                                                    song.setCatid(id);
                                                    song.setMd5(StringUtils.md5(song.getPlayurl()));
                                                    song.setCategory(0);
                                                    data.add(song);
                                                }
                                                DataSupport.deleteAll(SongEntity.class, "catid = ?", ""+id);
                                                DataSupport.saveAll(data);
                                            }
                                        }
                                        // The local version moves forward only when the reply held
                                        // at least one category; an empty or failed reply leaves
                                        // it, so the next call fetches again.
                                        PreferenceStore.getInstance().putInt("update_vip_goods_list_ver_3520", latestVer);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //完成任务领取奖励
    private static void completeTask(final UserEntity user, final String task, final int tid) {
        // uid, password and task id go out as one JSON object, run through StringUtils.encode and
        // sent as the single data field of a POST; the reply goes through StringUtils.decode
        // before parsing.
        try {
            Map<String,Object> map = new HashMap<>();
            map.put("uid", user.getUid());
            map.put("password", user.getPassword());
            map.put("tid", tid);
            Gson gson = new GsonBuilder().create();
            String jsonStr = gson.toJson(map);
            String param = StringUtils.encode(jsonStr);
            new HttpRequest.Builder().url("https://a.songhost.example/").path("app/task/do_task").param("data",param).build().post(new HttpCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleResponse((String) result);
                }
                public void handleResponse(String responseBody) {
                    String result_str = StringUtils.decode(responseBody);
                    GsonResult result = JsonParser.fromJson(result_str, GsonResult.class);
                    // Only retcode "0" with a data object counts as done, and only then are 40
                    // points requested through updatePoints under the task label; any other reply
                    // does nothing.
                    if (result != null && "0".equals(result.getRetcode())) {
                        DataResult dataResult = result.getData();
                        if (dataResult != null) {
                            //成功加积分
                            updatePoints(user,task ,"40" );
                        }
                    }
                }
            });

        } catch (Exception e) {
        }
    }

    //日常任务-分享奖励
    public static void rewardShareTask(UserEntity user){
        // Task id 10 is the share task, and its label string becomes the oper value that
        // updatePoints sends.
        completeTask(user,"日常任务-分享儿歌、动画等",10 );
    }

    //更新积分
    public static void updatePoints(final UserEntity user,final String oper, final String oper_point) {
        // Same encode-and-POST format as completeTask, with the point change passed as a string
        // and a fixed oper_app value.
        try {
            Map<String,Object> map = new HashMap<>();
            map.put("uid", user.getUid());
            map.put("password", user.getPassword());
            map.put("oper", oper);
            map.put("oper_point", oper_point);
            map.put("oper_app","2169");

            Gson gson = new GsonBuilder().create();
            String jsonStr = gson.toJson(map);
            String param = StringUtils.encode(jsonStr);

            new HttpRequest.Builder().url("https://a.songhost.example/").path("user/update_point/").param("data",param).build().post(new HttpCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleResponse((String) result);
                }
                public void handleResponse(String responseBody) {
                    String result_str = StringUtils.decode(responseBody);
                    GsonResult result = JsonParser.fromJson(result_str, GsonResult.class);
                    if (result != null && "0".equals(result.getRetcode())) {
                        DataResult dataResult = result.getData();
                        // Only a non-empty point string replaces the local one; LitePal's
                        // updateAll with no conditions writes the point to every stored UserEntity
                        // row, not only to the row of this user.
                        String point = dataResult != null ? dataResult.getPoint() : null;
                        if (point != null && point.length() > 0) {
                            user.setPoint(point);
                            user.updateAll();
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    //获取用户信息
    public static void refreshUserInfo() {
        // Does nothing when no user is stored locally.
        final UserEntity user = UserManager.getUser();
        if(user!=null) {
            try {
                Map<String, Object> map = new HashMap<>();
                map.put("uid", user.getUid());
                map.put("password", user.getPassword());
                Gson gson = new GsonBuilder().create();
                String jsonStr = gson.toJson(map);
                String param = StringUtils.encode(jsonStr);
                new HttpRequest.Builder().url("https://a.songhost.example/").path("user/get_userinfo/").param("data", param).build().post(new HttpCallback() {
                    @Override
                    public void onSuccess(Object responseBody) {
                        handleResponse((String) responseBody);
                    }
                    public void handleResponse(String responseBody) {
                        String result_str = StringUtils.decode(responseBody);
                        GsonResult result = JsonParser.fromJson(result_str, GsonResult.class);
                        if (result != null && "0".equals(result.getRetcode())) {
                            DataResult dataResult = result.getData();
                            if (dataResult != null) {
                                // The server's copy of the user and its time field t both go to
                                // updateUserVip, so the level is worked out from server values,
                                // not local ones.
                                UserEntity user_new = dataResult.getUser();
                                updateUserVip(user_new, dataResult.getT());
                            }
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    //更新VIP等级
    private static void updateUserVip(final UserEntity user,String t) {
        try {
            Map<String,Object> map = new HashMap<>();
            map.put("uid", user.getUid());
            map.put("password", user.getPassword());
            map.put("appname","2169");

            // t and vip_time2 are compared as counts of seconds, which the 365*24*60*60 bound
            // below assumes.
            int nowTime = StringUtils.toInt(t);
            int vipTime = StringUtils.toInt(user.getVip_time2());
            int vip = StringUtils.toInt(user.getVip());
            // Level 2 is kept as it is; otherwise the level comes from the seconds left: with t =
            // 1,000,000 and vip_time2 = 40,000,000 the gap of 39,000,000 exceeds 31,536,000 and
            // gives 2, a gap of 86,400 gives 1, and a gap of zero or less gives 0.
            if(vip!=2){
                int mSecond = vipTime-nowTime;
                if(mSecond>(365*24*60*60)){
                    //更新为年会员
                    vip=2;
                }else if(mSecond>0){
                    //更新为月会员
                    vip = 1;
                }else{
                    //过期了
                    vip = 0;
                }
            }
            // The computed level is only sent to the server; local rows change only from the
            // reply.
            map.put("vip", vip);

            Gson gson = new GsonBuilder().create();
            String jsonStr = gson.toJson(map);
            String param = StringUtils.encode(jsonStr);

            new HttpRequest.Builder().url("https://a.songhost.example/").path("user/update_userinfo/").param("data",param).build().post(new HttpCallback() {
                @Override
                public void onSuccess(Object responseBody) {
                    handleResponse((String) responseBody);
                }
                public void handleResponse(String responseBody) {
                    String result_str = StringUtils.decode(responseBody);
                    GsonResult result = JsonParser.fromJson(result_str, GsonResult.class);
                    if (result != null) {
                        DataResult dataResult = result.getData();
                        if ("0".equals(result.getRetcode()) && dataResult != null) {
                            //更新本地用户信息
                            UserEntity user_new = dataResult.getUser();
                            // Local rows are overwritten with the user the server returns rather
                            // than with the level computed above, and saveOrderId is then called
                            // with that uid and an empty string.
                            user_new.updateAll();
                            StringUtils.saveOrderId(user_new.getUid(), "");
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

}
