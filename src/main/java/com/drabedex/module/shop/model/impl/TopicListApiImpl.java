/*
 * Keeps each category's topic list in the local database and refreshes it from the shop API only
 * when the server's list version calls for it. getTopicList reads the version first,
 * loadTopicLists fetches and stores the lists, and both fall back to deliverCachedTopics on
 * failure. The stored version and an update flag live in PreferenceStore under keys built from
 * categoryId, while rows live in the SongEntity table keyed by catid; queryTopics reads that table
 * both for the freshness check and for the cached reply.
 */
package com.drabedex.module.shop.model.impl;

import android.util.Log;

import com.drabedex.module.common.bean.AgeEntity;
import com.drabedex.module.common.bean.AgeEntityParser;
import com.drabedex.module.common.bean.ClientVersion;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.http.HttpCallback;
import com.drabedex.module.common.http.HttpRequest;
import com.drabedex.module.common.http.JsonParser;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.shop.model.TopicListApi;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class TopicListApiImpl implements TopicListApi {

    /**
     * Compares the server list version with the one stored under "shop_home_topic_list_ver" plus
     * categoryId. The list is refetched when needed, otherwise cached database rows are served. A
     * network error on either request falls back to the cache, and onError fires only when the
     * cache is empty too.
     */
    public void getTopicList(final int categoryId, final TopicListCallback callback) {
        // 先取服务器的列表版本号，与本地保存的版本号比较，决定重新拉取列表还是使用本地缓存
        new HttpRequest.Builder().baseUrl("https://api.shop.example/api/")
                .path("ver/" + categoryId)
                .build()
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleResponse((String) result);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        deliverCachedTopics(callback, categoryId);
                    }

                    @Override
                    public void onError(String s) {
                        deliverCachedTopics(callback, categoryId);
                    }

                    public void handleResponse(String response) {
                        // Stays 0 when the reply cannot be decoded, parsed or converted, because
                        // the catch swallows the exception; 0 then acts as an unknown server
                        // version below.
                        int serverVer = 0;
                        PreferenceStore store = PreferenceStore.getInstance();
                        String verKey = "shop_home_topic_list_ver" + categoryId;
                        int storedVer = store.getInt(verKey, 0);
                        try {
                            String rst = StringUtils.decode(response);
                            ClientVersion ver = JsonParser.fromJson(rst, ClientVersion.class);
                            serverVer = StringUtils.toInt(ver.getList_ver());
                        } catch (Exception e) {
                        }
                        // Precedence groups this as (server newer) or (both versions 0) or (no
                        // cached rows). E.g. stored 5, server 7 refetches; stored 5, server 0 with
                        // rows present serves the cache; stored 0, server 0 refetches.
                        if (serverVer != 0 && serverVer > storedVer || storedVer == 0 && serverVer == 0 || queryTopics(categoryId) == null || queryTopics(categoryId).size() == 0) {
                            loadTopicLists(categoryId, callback, serverVer);
                        } else {
                            deliverCachedTopics(callback, categoryId);
                        }
                    }
                });
    }

    /**
     * serverVer goes into the t query value and is stored as the new local version once the reply
     * has been saved.
     */
    private void loadTopicLists(final int categoryId, final TopicListCallback callback, final int serverVer) {
        new HttpRequest.Builder().baseUrl("https://api.shop.example/api/")
                .path("lists/" + categoryId + "?t=" + serverVer)
                .build()
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleResponse((String) result);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        deliverCachedTopics(callback, categoryId);
                    }

                    @Override
                    public void onError(String s) {
                        deliverCachedTopics(callback, categoryId);
                    }

                    public void handleResponse(String response) {
                        try {
                            List<SongEntity> sortedList = null;
                            String rst = StringUtils.decode(response);

                            // The decoded reply is a bare array, wrapped here in a data object so
                            // it parses into AgeEntityParser.
                            String json = "{\"data\":" + rst + "}";
                            AgeEntityParser lists = JsonParser.fromJson(json, AgeEntityParser.class);
                            List<AgeEntity> list = lists.getData();
                            if (list != null && list.size() > 0) {
                                // Each entry replaces the rows of its own catid; sortedList keeps
                                // only the last entry's stored rows, so with several entries the
                                // callback receives just the final one.
                                for (AgeEntity entity : list) {
                                    List<SongEntity> contentList = entity.getCat_contents();
                                    int catid = entity.getCatid();
                                    sortedList = saveTopics(contentList, catid);
                                }
                            }
                            // Both keys are written even when the reply had no entries; then
                            // sortedList stays null and onTopicsLoaded receives null.
                            PreferenceStore.getInstance().putInt(PrefKeys.updateFlagKey(categoryId), 1);
                            PreferenceStore.getInstance().putInt("shop_home_topic_list_ver" + categoryId, serverVer);
                            callback.onTopicsLoaded(sortedList);
                        } catch (Exception ex) {
                            deliverCachedTopics(callback, categoryId);
                        }
                    }
                });
    }

    private void deliverCachedTopics(final TopicListCallback callback, final int categoryId) {
        List<SongEntity> topics = queryTopics(categoryId);
        // Null and empty both count as no cache, which is the only path to onError.
        if (topics != null && topics.size() > 0) {
            Log.e("====","====13====");
            callback.onTopicsLoaded(topics);
        } else {
            Log.e("====","====14====");
            callback.onError();
        }
    }

    /**
     * Stamps each entity with catid and an MD5 of its play URL, then replaces the category's rows:
     * delete everything with this catid, then save the new list. A null or empty list still
     * deletes the old rows. The result is read back from the database, so it has the same filter
     * and order as any cached read.
     */
    private List<SongEntity> saveTopics(List<SongEntity> topics, int catid) {
        List<SongEntity> result = new ArrayList<>();
        if (topics != null && topics.size() > 0) {
            for (SongEntity entity : topics) {
                entity.setCatid(catid);
                String md5 = StringUtils.md5(entity.getPlayurl());
                entity.setMd5(md5);
                result.add(entity);
            }
        }
        DataSupport.deleteAll(SongEntity.class, new String[]{"catid = ?", catid + ""});
        DataSupport.saveAll(result);
        return queryTopics(catid);
    }

    /**
     * Returns only rows whose category column is "0" and whose catid matches, highest star first.
     */
    private List<SongEntity> queryTopics(int catid) {
        return DataSupport.where("category = ? and catid = ?", "0", catid + "").order("star desc").find(SongEntity.class);
    }
}
