/*
 * Fetches a category's age groups and songs, keeping a LitePal copy that serves whenever the
 * server has nothing newer or cannot be reached. fetchSongs first asks the server for the list
 * version and compares it with the one stored in preferences; requestLists then downloads the full
 * list, tags each song with its group, replaces the stored rows, records the new version and
 * update flag, and returns the list. Every failure path ends in loadLocal, which reports the
 * stored rows or onEmpty.
 */
package com.drabedex.module.pictrueBook.multisongs.model.impl;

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
import com.drabedex.module.pictrueBook.multisongs.model.SongsModel;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SongsModelImpl implements SongsModel {

    @Override
    public void fetchSongs(final SongsModel.LoadCallback callback,final String catid) {
        new HttpRequest.Builder()
                .baseUrl("https://api.songbook.example/api/")
                .path("ver/" + catid)
                .build()
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        handleResponse((String) data);
                    }

                    public void handleResponse(String response) {
                        // Each catid keeps its own client version, so a download for one
                        // category leaves the others' versions as they were.
                        int clientVer = PreferenceStore.getInstance().getInt("picture_lists_ver" + catid, 0);
                        // Any failure to decode or parse, including a missing version object, is
                        // swallowed and leaves serverVer at 0.
                        int serverVer = 0;
                        try {
                            String json = StringUtils.decode(response);
                            ClientVersion version = JsonParser.fromJson(json, ClientVersion.class);
                            String verStr = version.getList_ver();
                            serverVer = StringUtils.toInt(verStr);
                        } catch (Exception e) {
                        }
                        // Download when the server is newer (client 3, server 5), when neither
                        // side has a version (0 and 0), or when no groups are stored; otherwise,
                        // say client 5 and server 5 with rows present, or a failed parse giving
                        // server 0 against client 5 with rows, the stored copy is used.
                        if ((serverVer != 0 && serverVer > clientVer) || (clientVer == 0 && serverVer == 0) || (queryAges(Integer.valueOf(catid)) == null || queryAges(Integer.valueOf(catid)).size() == 0)) {
                            requestLists(callback, serverVer,catid);
                        } else {
                            loadLocal(callback,catid);
                        }
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        // Without a version answer the stored copy is used, which reports onEmpty
                        // if nothing was saved yet.
                        loadLocal(callback,catid);
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        loadLocal(callback,catid);
                    }
                });
    }

    /**
     * 服务器有更新时请求列表
     */
    private void requestLists(final SongsModel.LoadCallback callback, final int version,final String catid) {
        new HttpRequest.Builder()
                .baseUrl("https://api.songbook.example/api/")
                .path("lists/" + catid + "?t=" + version)
                .build()
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        handleResponse((String) data);
                    }

                    public void handleResponse(String response) {

                        String json = StringUtils.decode(response);
                        // The decoded body becomes the value of a data field so AgeEntityParser
                        // can read it as its list.
                        json = "{\"data\":" + json + "}";

                        AgeEntityParser parser = JsonParser.fromJson(json, AgeEntityParser.class);
                        // An empty or missing list leaves the stored rows and version untouched.
                        if (parser.getData() == null || parser.getData().isEmpty()) {
                            loadLocal(callback,catid);
                            return;
                        }

                        List<AgeEntity> lists = new ArrayList<AgeEntity>();
                        lists.addAll(parser.getData());
                        if (lists.size() > 0) {
                            for (int i = 0; i < lists.size(); i++) {
                                AgeEntity age = lists.get(i);
                                List<SongEntity> datas = lists.get(i).getCat_contents();
                                List<SongEntity> songs = new ArrayList<SongEntity>();
                                if (datas != null && datas.size() > 0) {
                                    for (SongEntity d : datas) {
                                        // Setting parentid to the group's catid is what
                                        // querySongsByAge later matches on.
                                        d.setParentid(lists.get(i).getCatid());
                                        songs.add(d);
                                    }
                                }
                                // Every group gets a non-null song list, even if the server sent
                                // none, which saveAges relies on.
                                age.setCat_contents(songs);
                            }
                        }

                        // Rows are replaced under the first group's catid, not the requested
                        // catid.
                        saveAges(lists, parser.getData().get(0).getCatid());
                        //改变请求状态
                        PreferenceStore.getInstance().putInt(PrefKeys.updateFlagKey(2376), 1);
                        // Stored after the save; the next fetchSongs compares the server's version
                        // against this one.
                        PreferenceStore.getInstance().putInt("picture_lists_ver" + catid, version);
                        // The callback receives the downloaded lists directly, not a reread from
                        // the database.
                        callback.onLoaded(lists);
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        Log.e("44---","44");
                        loadLocal(callback,catid);
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        Log.e("55---","55");
                        loadLocal(callback,catid);
                    }
                });

    }

    /**
     * 读取本地数据
     */
    private void loadLocal(LoadCallback callback,String catid) {
        // Same local read as the presenter's loadLocal: groups by catid, then songs per group by
        // parentid, paired by index.
        List<AgeEntity> ages = queryAges(Integer.valueOf(catid));

        if (ages != null && ages.size() > 0) {
            List<List<SongEntity>> songsList = querySongsByAge(ages);
            for (int i = 0; i < ages.size(); i++) {
                ages.get(i).setCat_contents(songsList.get(i));
            }
            callback.onLoaded(ages);
        } else {
            Log.e("66---","66");
            callback.onEmpty();
        }
    }

    private void saveAges(List<AgeEntity> ages, int catid) {

        // Deleting the category's groups first keeps a re-download from adding duplicates.
        DataSupport.deleteAll(AgeEntity.class, "catid = ?", catid + "");
        DataSupport.saveAll(ages);

        for (int i = 0; i < ages.size(); i++) {
            for (int j = 0; j < ages.get(i).getCat_contents().size(); j++) {
                // Each song's md5 is the hash of its playurl, set before saving so it is stored
                // with the row.
                ages.get(i).getCat_contents().get(j).setMd5(StringUtils.md5(ages.get(i).getCat_contents().get(j).getPlayurl()));
            }
            // Old songs of this group are deleted before the new ones are saved, for the same
            // reason.
            DataSupport.deleteAll(SongEntity.class, "parentid = ?", ages.get(i).getCatid() + "");
            DataSupport.saveAll(ages.get(i).getCat_contents());
        }

    }

    private List<AgeEntity> queryAges(int catid) {
        return DataSupport
                .where("catid = ?", catid+"")
                .order("catid asc")
                .find(AgeEntity.class);
    }


    private List<List<SongEntity>> querySongsByAge(List<AgeEntity> ages) {
        List<List<SongEntity>> mSongsList=new ArrayList<>();
        // One query per group; entry i holds the songs whose parentid equals the catid of ages i.
        for (int i = 0; i < ages.size(); i++) {
            mSongsList.add(i, DataSupport
                    .where("parentid = ?", ages.get(i).getCatid()+"")
                    .find(SongEntity.class));
        }
        return mSongsList;
    }
}
