/*
 * Fetches home song categories from a web API and keeps a copy in the local database. requestSongs
 * first asks the server for a list version and compares it with the version saved under
 * recomendvercodeKey. A newer version or an empty cached category triggers fetchAndSave, which
 * replaces each category's rows and fills a HomeDataBuffer. All other outcomes, including network
 * errors and parse exceptions in either request, go to loadFromDb, which succeeds only when all
 * seven categories have cached rows. Rows are always read back through queryByCatid, so results
 * are sorted by star, then by conid.
 */
package com.drabedex.module.like.songlist;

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
import com.drabedex.module.like.home.model.HomeDataBuffer;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SongListModelImpl implements SongListModel {
    /**
     * Tag written onto every saved song and required by every query. It stays 1 in this class,
     * which matches the literal 1 the presenter queries with.
     */
    private int category = 1;

    @Override
    public void requestSongs(Callback callback, int listId,int topicCatId, int hotCatId, int firstCatId,int secondCatId, int thirdCatId, int fourthCatId, int fifthCatId, String url, String recomendvercodeKey, String reUrl) {
        // This first request fetches only version info from the path in url; the songs themselves
        // come from reUrl in fetchAndSave.
        new HttpRequest.Builder().
                baseUrl("https://a.songapp.example/api/").
                path(url).build().execute(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((String)o);
            }

            public void handleResponse(String o) {
                // Version stored after the last successful full fetch, or 0 if none has been
                // stored yet.
                int list_ver = PreferenceStore.getInstance().getInt(recomendvercodeKey, 0);
                int list_ver_server = 0;
                try {
                    ClientVersion data = JsonParser.fromJson(StringUtils.decode(o), ClientVersion.class);
                    list_ver_server = StringUtils.toInt(data.getList_ver());
                    Log.e("=====list_ver_server==", "=====list_ver_server==" + list_ver_server);
                    Log.e("=====list_ver_server==", "=====list_ver==" + list_ver);
                    // Because && binds tighter than ||, this refetches when the server version is
                    // nonzero and above the stored one, when both are 0, or when any of the seven
                    // categories has no cached rows. For example, stored 5 and server 7 refetches,
                    // while 7 and 7 with every category cached falls through to the database. The
                    // database checks run only when the version terms are false.
                    if (list_ver_server != 0 && list_ver_server > list_ver || (list_ver == 0 && list_ver_server == 0)
                            || queryByCatid(topicCatId).size() == 0 || queryByCatid(hotCatId).size() == 0 ||
                            queryByCatid(firstCatId).size() == 0 || queryByCatid(secondCatId).size() == 0 ||
                            queryByCatid(thirdCatId).size() == 0 || queryByCatid(fourthCatId).size() == 0 ||
                            queryByCatid(fifthCatId) == null || queryByCatid(fifthCatId).size() == 0) {
                        // The server version is passed along so that it is stored only after the
                        // new songs are saved.
                        fetchAndSave(callback, list_ver_server, reUrl, topicCatId, hotCatId, firstCatId, secondCatId, thirdCatId, fourthCatId, fifthCatId, listId, recomendvercodeKey);
                        Log.e("HttpClient", "onSuccess:   getData");
                        return;
                    }
                    loadFromDb(callback, topicCatId, hotCatId, firstCatId, secondCatId, thirdCatId, fourthCatId, fifthCatId);
                    Log.e("HttpClient", "onSuccess:   isData");
                } catch (Exception e) {
                    // Any failure while parsing the version, including a null result, falls back
                    // to whatever is cached.
                    loadFromDb(callback, topicCatId, hotCatId, firstCatId, secondCatId, thirdCatId, fourthCatId, fifthCatId);
                }
            }

            @Override
            public void onError(int i, String s1) {
                // Network errors also serve the cache, which reports onError when any category is
                // empty.
                loadFromDb(callback, topicCatId, hotCatId, firstCatId, secondCatId, thirdCatId, fourthCatId, fifthCatId);
            }

            @Override
            public void onFailure(String s1) {
                loadFromDb(callback, topicCatId, hotCatId, firstCatId, secondCatId, thirdCatId, fourthCatId, fifthCatId);
            }
        });
    }

    /**
     * Downloads every category in one response, replaces each category's database rows, and
     * reports a buffer built from the reread rows. The list flag and version are written only
     * after all categories are saved, so an exception partway through leaves both at their
     * previous values.
     */
    private void fetchAndSave(Callback callback, int list_ver_server, String reUrl, int topicCatId,int hotCatId, int firstCatId, int secondCatId, int thirdCatId,int fourthCatId,int fifthCatId, int listId, String recomendvercodeKey) {
        Log.e("HttpClient", "onSuccess:   getData11");
        new HttpRequest.Builder().baseUrl("https://a.songapp.example/api/").

                path(reUrl + "?t=43").build().execute(new HttpCallback() {
            @Override
            public void onSuccess(Object  o) {
                handleResponse((String)o);
            }

            public void handleResponse(String o) {
                try {
                    HomeDataBuffer homeDataBuffer = new HomeDataBuffer();
                    // The decoded body is wrapped as the value of a data field, so a top-level
                    // JSON array can be parsed into AgeEntityParser.
                    AgeEntityParser result = JsonParser.fromJson("{\"data\":" + StringUtils.decode(o) + "}", AgeEntityParser.class);
                    List<AgeEntity> categories = result.getData();
                    if (categories != null && categories.size() > 0) {
                        for (AgeEntity mentity : categories) {
                            // Every category in the response is saved, even one that matches none
                            // of the seven ids. The returned list is the database copy, not the
                            // response order.
                            List<SongEntity> subSongs = saveSongs(mentity, mentity.getCat_contents(), mentity.getCatid());
                            // These are separate ifs rather than else-if, so one category fills
                            // every slot whose id it matches. Slots whose ids are missing from the
                            // response are never set here.
                            if (mentity.getCatid() == topicCatId) {
                                homeDataBuffer.setTopicList(subSongs);
                            }
                            if (mentity.getCatid() == hotCatId) {
                                homeDataBuffer.setHotList(subSongs);
                            }
                            if (mentity.getCatid() == firstCatId) {
                                Log.e("HttpClient", "getVip_type: " + mentity.getVip_type());
                                // Each section title is kept in preferences under its own key so
                                // that loadFromDb can restore it when the server is not used.
                                PreferenceStore.getInstance().putString("经典儿歌",  mentity.getVip_type());
                                homeDataBuffer.setFirstTitle(mentity.getVip_type());
                                homeDataBuffer.setFirstSongs(subSongs);

                            }

                            if (mentity.getCatid() == secondCatId) {
                                PreferenceStore.getInstance().putString("热门儿歌", mentity.getVip_type());
                                Log.e("HttpClient", "getVip_type: " + mentity.getVip_type());
                                homeDataBuffer.setSecondTitle(mentity.getVip_type());
                                homeDataBuffer.setSecondSongs(subSongs);

                            }

                            if (mentity.getCatid() == thirdCatId) {
                                Log.e("HttpClient", "getVip_type: " + mentity.getVip_type());
                                PreferenceStore.getInstance().putString("动画精选", mentity.getVip_type());
                                homeDataBuffer.setThirdTitle(mentity.getVip_type());
                                homeDataBuffer.setThirdSongs(subSongs);
                            }

                            if (mentity.getCatid() == fourthCatId) {
                                Log.e("HttpClient", "getVip_type: " + mentity.getVip_type());
                                PreferenceStore.getInstance().putString("最新推荐", mentity.getVip_type());
                                homeDataBuffer.setFourthTitle(mentity.getVip_type());
                                homeDataBuffer.setFourthSongs(subSongs);

                            }

                            if (mentity.getCatid() == fifthCatId) {
                                Log.e("HttpClient", "getVip_type: " + mentity.getVip_type());
                                PreferenceStore.getInstance().putString("家庭亲子", mentity.getVip_type());
                                homeDataBuffer.setFifthTitle(mentity.getVip_type());
                                homeDataBuffer.setFifthSongs(subSongs);

                            }
                        }
                    }
                    // Marks this list as up to date. SongListPresenter.loadData reads this flag
                    // and serves later loads straight from the database.
                    PreferenceStore.getInstance().putInt(PrefKeys.updateFlagKey(listId), 1);
                    // Storing the server version lets the check in requestSongs skip the download
                    // while the version is unchanged.
                    PreferenceStore.getInstance().putInt(recomendvercodeKey, list_ver_server);
                    // No separate song list is passed; the presenter forwards this null to the
                    // view.
                    callback.onSuccess(homeDataBuffer, null);
                } catch (Exception e) {
                    // Parse or database failures fall back to the cached copy, which includes any
                    // categories already replaced earlier in this loop.
                    loadFromDb(callback, topicCatId,hotCatId, firstCatId, secondCatId, thirdCatId,fourthCatId,fifthCatId);
                }
            }

            @Override
            public void onError(int i, String o) {
                loadFromDb(callback, topicCatId,hotCatId, firstCatId, secondCatId, thirdCatId,fourthCatId,fifthCatId);
            }

            @Override
            public void onFailure(String o) {
                loadFromDb(callback, topicCatId,hotCatId, firstCatId, secondCatId, thirdCatId,fourthCatId,fifthCatId);
            }
        });
    }


    /**
     * Builds the buffer from local rows and stored titles only. It succeeds only if all seven
     * categories have at least one row; otherwise it reports onError with no partial data.
     */
    private void loadFromDb(Callback callback, int topicCatId, int hotCatId, int firstCatId, int secondCatId,int thirdCatId,int fourthCatId , int fifthCatId) {
        List<SongEntity> topicData = queryByCatid(topicCatId);
        List<SongEntity> hotData = queryByCatid(hotCatId);
        List<SongEntity> clasicData = queryByCatid(firstCatId);
        List<SongEntity> recomandData = queryByCatid(secondCatId);
        List<SongEntity> hotAnimationData = queryByCatid(thirdCatId);
        List<SongEntity> goodAnimationData = queryByCatid(fourthCatId);
        List<SongEntity> homeNewData = queryByCatid(fifthCatId);
        // A title that was never stored falls back to "6".
        String firstTitle = PreferenceStore.getInstance().getString("经典儿歌", "6");
        String secondTitle = PreferenceStore.getInstance().getString("热门儿歌", "6");
        String thirdTitle = PreferenceStore.getInstance().getString("动画精选", "6");
        String fourthTitle = PreferenceStore.getInstance().getString("最新推荐", "6");
        String fifthTitle = PreferenceStore.getInstance().getString("家庭亲子", "6");
        if (topicData != null && topicData.size() > 0
                && hotData != null && hotData.size() > 0
                && clasicData != null && clasicData.size() > 0
                && recomandData != null && recomandData.size() > 0
                && hotAnimationData != null && hotAnimationData.size() > 0
                && goodAnimationData != null && goodAnimationData.size() > 0
                && homeNewData != null && homeNewData.size() > 0) {
            HomeDataBuffer homeDataBuffer = new HomeDataBuffer();
            homeDataBuffer.setHotList(hotData);
            homeDataBuffer.setTopicList(topicData);
            homeDataBuffer.setFirstSongs(clasicData);
            homeDataBuffer.setFirstTitle(firstTitle);
            homeDataBuffer.setSecondSongs(recomandData);
            homeDataBuffer.setSecondTitle(secondTitle);
            homeDataBuffer.setThirdTitle(thirdTitle);
            homeDataBuffer.setThirdSongs(hotAnimationData);
            homeDataBuffer.setFourthTitle(fourthTitle);
            homeDataBuffer.setFourthSongs(goodAnimationData);
            homeDataBuffer.setFifthTitle(fifthTitle);
            homeDataBuffer.setFifthSongs(homeNewData);

            // As in fetchAndSave, the second argument is null.
            callback.onSuccess(homeDataBuffer, null);
        } else {
            callback.onError();
        }
    }


    /**
     * 批量保存儿歌，并在保存前删除指定分类的全部
     *
     * @param mentity 分类儿歌
     * @param songs   要保存的儿歌
     * @param catid   要删除的分类
     * @return 该分类在数据库中的儿歌list
     */
    private List<SongEntity> saveSongs(AgeEntity mentity, List<SongEntity> songs, int catid) {
        // With a null or empty list the database is left untouched and the existing rows for catid
        // are returned, so a category the server sends empty keeps its old songs.
        List<SongEntity> songsToSave = new ArrayList();
        int songSize = songs != null ? songs.size() : 0;
        if (songs != null && songSize > 0) {
            for (SongEntity song : songs) {
                // Each song is changed in place: it gets the category id, an md5 of its play URL
                // and the class-wide category tag, so that queryByCatid can find it.
                song.setCatid(catid);
                song.setMd5(StringUtils.md5(song.getPlayurl()));
                song.setCategory(category);
                songsToSave.add(song);
            }
            // Deletion filters on catid alone, so rows with this catid and any category tag are
            // removed before the new ones are saved.
            DataSupport.deleteAll(SongEntity.class, "catid = ?", catid + "");

            DataSupport.saveAll(songsToSave);
        }
        // Returned from a fresh query, so callers get the stored rows in star, then conid order.
        return queryByCatid(catid);
    }

    private List<SongEntity> queryByCatid(int categoryid) {
        // Matches both the category tag and catid; among rows with equal star, a higher conid
        // comes first.
        return DataSupport.where("category = ? and catid = ?", String.valueOf(category), "" + categoryid).order("star desc, conid desc").find(SongEntity.class);
    }
}
