/*
 * Loads three song lists with two HTTP requests and keeps them in LitePal tables. The first
 * request returns an encoded version document, and its list_ver is compared with the version
 * stored in preferences under the dataVersion key. The data request runs when the server version
 * is newer, when both versions are 0, or when any of the three categories has no rows. That
 * request's response is decoded and parsed, and each category's rows are replaced and collected
 * into a HomeDataBuffer. The ready flag and the new version are then stored. Any failure falls
 * back to loadFromDatabase, which gives onSongsLoaded only when all three lists have rows, and
 * onEmpty otherwise.
 */
package com.drabedex.module.like.songs;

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

public class NetworkSongRepository implements SongRepository {
    /**
     * Written on every saved row and used as a query filter; the value 1 matches the filter in
     * LikeSongPresenter.
     */
    private int category = 1;

    public NetworkSongRepository() {
    }

    @Override
    public void loadSongs(final LoadCallback callback, int cat, final int catid0, final int catid1, final int catid2, String clientVersionUrl, final String dataVersion, final String dataUrl) {
        new HttpRequest.Builder()
                .baseUrl("https://a.appserver.example/api/")
                .path(clientVersionUrl)
                .build()
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(Object cacheResult) {
                        handleResponse((String) cacheResult);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        loadFromDatabase(callback, catid0, catid1, catid2);
                    }

                    @Override
                    public void onFailure(String message) {
                        loadFromDatabase(callback, catid0, catid1, catid2);
                    }

                    public void handleResponse(String Result) {
                        int storedVer = PreferenceStore.getInstance().getInt(dataVersion, 0);
                        try {
                            // Any exception while decoding, parsing or reading the version is
                            // caught below, and the request then serves local data.
                            String vjson = StringUtils.decode(Result);
                            ClientVersion cversion = JsonParser.fromJson(vjson, ClientVersion.class);
                            int serverVer = StringUtils.toInt(cversion.getList_ver());
                            // Examples: stored 5 and server 6 download. Stored 6 and server 6 read
                            // locally if all three categories have rows. Server 0 and stored 3
                            // download only when some category is empty.
                            if ((0 != serverVer && serverVer > storedVer) || (0 == storedVer && 0 == serverVer) || querySongs(catid0).size() == 0 || querySongs(catid1).size() == 0 || querySongs(catid2).size() == 0) {
                                fetchSongs(callback, serverVer, dataUrl, catid0, catid1, catid2, cat, dataVersion);
                            } else {
                                loadFromDatabase(callback, catid0, catid1, catid2);
                            }
                        } catch (Exception e) {
                            loadFromDatabase(callback, catid0, catid1, catid2);
                        }
                    }
                });
    }


    private void fetchSongs(final LoadCallback callback, final int serverVer, String dataUrl, final int catid0, final int catid1, final int catid2, final int cat, final String dataVersion) {
        new HttpRequest.Builder()
                .baseUrl("https://a.appserver.example/api/")
                .path(dataUrl + "?t=" + serverVer)
                .build()
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(Object cacheResult) {
                        handleResponse((String) cacheResult);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        loadFromDatabase(callback, catid0, catid1, catid2);
                    }

                    @Override
                    public void onFailure(String message) {
                        loadFromDatabase(callback, catid0, catid1, catid2);
                    }

                    public void handleResponse(String Result) {
                        try {
                            HomeDataBuffer buffer = new HomeDataBuffer();
                            // The decoded payload is wrapped as the value of a "data" field so it
                            // parses into AgeEntityParser.
                            String json = "{\"data\":" + StringUtils.decode(Result) + "}";
                            AgeEntityParser agedata = JsonParser.fromJson(json, AgeEntityParser.class);
                            List<AgeEntity> agelist = agedata.getData();
                            if (null != agelist && agelist.size() > 0) {
                                for (AgeEntity data : agelist) {
                                    List<SongEntity> list = data.getCat_contents();
                                    // Every entry is saved, even one whose catid matches none of
                                    // the three ids; such an entry just does not reach the buffer.
                                    List<SongEntity> songs = saveSongs(data, list, data.getCatid());
                                    // The three checks are independent, so if two of the ids are
                                    // equal the same list fills both fields.
                                    if (data.getCatid() == catid0) {
                                        buffer.setTopicList(songs);
                                    }
                                    if (data.getCatid() == catid1) {
                                        buffer.setHotList(songs);
                                    }
                                    if (data.getCatid() == catid2) {
                                        buffer.setNewList(songs);
                                    }
                                }
                            }
                            // 已完成时标记为有数据
                            PreferenceStore.getInstance().putInt(PrefKeys.updateFlagKey(cat), 1);
                            // Both writes happen only after the loop finishes; an exception
                            // earlier skips them and serves local data.
                            PreferenceStore.getInstance().putInt(dataVersion, serverVer);
                            callback.onSongsLoaded(buffer, buffer.getBannerList());
                        } catch (Exception e) {
                            loadFromDatabase(callback, catid0, catid1, catid2);
                        }
                    }
                });
    }

    private void loadFromDatabase(LoadCallback callback, int catid0, int catid1, int catid2) {
        List<SongEntity> topicList = querySongs(catid0);
        List<SongEntity> tophotlist = querySongs(catid1);
        List<SongEntity> newlist = querySongs(catid2);
        // One empty category makes the whole result empty.
        if (null != topicList && topicList.size() > 0 && null != tophotlist && tophotlist.size() > 0 && null != newlist && newlist.size() > 0) {
            HomeDataBuffer buffer = new HomeDataBuffer();
            buffer.setHotList(tophotlist);
            buffer.setTopicList(topicList);
            buffer.setNewList(newlist);
            callback.onSongsLoaded(buffer, buffer.getBannerList());
        } else {
            callback.onEmpty();
        }
    }

    private List<SongEntity> saveSongs(AgeEntity data, List<SongEntity> list, int catid) {
        List<SongEntity> dlist = new ArrayList<SongEntity>();
        // With a null or empty list nothing is deleted or saved, and the rows already stored for
        // catid are returned.
        int listcn = null != list ? list.size() : 0;
        if (null != list && listcn > 0) {
            for (SongEntity entity : list) {
                // Each row gets its catid, an md5 of its playurl and the fixed category, so
                // querySongs can find it.
                entity.setCatid(catid);
                String md5 = StringUtils.md5(entity.getPlayurl());
                entity.setMd5(md5);
                entity.setCategory(category);
                dlist.add(entity);
            }
            // Deleting first replaces the category's rows instead of adding to them; the delete
            // filters on catid alone, not on category.
            DataSupport.deleteAll(SongEntity.class, "catid = ?", "" + catid);
            DataSupport.saveAll(dlist);
        }
        // The rows are read back rather than returning dlist, so the result comes in
        // star-then-conid order from the table.
        return querySongs(catid);
    }

    private List<SongEntity> querySongs(int catid) {
        return DataSupport.where("category = ? and catid = ?", String.valueOf(category), catid + "")
                .order("star desc, conid desc").find(SongEntity.class);
    }
}
