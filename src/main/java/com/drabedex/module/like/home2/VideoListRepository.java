/*
 * Per-category loader: load asks ver/ plus the catid for a list version, and when the server's is
 * newer it fetches lists/ plus the catid and replaces that catid's rows in the LitePal SongEntity
 * table; otherwise it serves the cached rows. The version, the update flag and the catpic URL are
 * kept in PreferenceStore under keys built from the requested catid. Every failure path falls back
 * to loadLocal, which reports onEmpty only when the catid has no cached rows.
 */
package com.drabedex.module.like.home2;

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
import com.drabedex.module.like.home.VideoListSource;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class VideoListRepository implements VideoListSource {

    @Override
    public void load(final int catid, final VideoListCallback callback) {
        new HttpRequest.
                Builder()
                .baseUrl("https://content.example/api/")
                .url("ver/" + String.valueOf(catid)).build()
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        handleResponse((String) object);
                    }

                    @Override
                    public void onError(String error) {
                        loadLocal(catid,callback);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        loadLocal(catid,callback);
                    }

                    public void handleResponse(String decryptResp){
                        // The key includes the catid, so each category keeps its own last fetched
                        // version.
                        int serverVerLocal = PreferenceStore.getInstance().getInt("video_list_ver" + String.valueOf(catid),0);
                        int serverVer = 0;
                        // A parse failure is swallowed and leaves serverVer at 0, so the decision
                        // below still runs: with nothing stored it fetches, otherwise it uses the
                        // cache.
                        try {
                            ClientVersion cv = JsonParser.fromJson(StringUtils
                                    .decode(decryptResp), ClientVersion.class);
                             serverVer = StringUtils.toInt(cv.getList_ver());
                        }catch (Exception e){
                        }
                        Log.e("============",serverVerLocal+"=="+"list_ver_server=="+serverVer);
                        // Examples: local 0 and server 0 fetches, local 1 and server 0 uses the
                        // cache, local 2 and server 3 fetches, local 3 and server 3 uses the
                        // cache.
                        if((serverVer!=0&&serverVer> serverVerLocal)||(serverVerLocal==0&&serverVer==0)){
                            fetchList(catid,callback,serverVer);
                        }else {
                            loadLocal(catid,callback);
                        }
                    }
                });

    }

    /**
     * 加载服务器列表
     * @param callback
     * @param catid
     */
    private void fetchList(final int catid, final VideoListCallback callback,final int listVer) {
        new HttpRequest
                .Builder()
                .baseUrl("https://content.example/api/")
                .url(""+"lists/"+String.valueOf(catid)+"?t="+listVer)
                .build()
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        handleResponse((String) object);
                    }

                    @Override
                    public void onError(String error) {
                        Log.e("====","====1====");
                        loadLocal(catid,callback);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        loadLocal(catid,callback);
                    }

                    public void handleResponse(String decryptResp){
                        try {
                            List<SongEntity> result = null;
                            final AgeEntityParser parser = JsonParser
                                    .fromJson("{\"data\":"+StringUtils.decode(decryptResp)+"}", AgeEntityParser.class);
                            List<AgeEntity> list = parser.getData();
                            // A response with no entries falls back to the cache and leaves the
                            // stored version and flag unchanged.
                            if (list != null && list.size() > 0) {
                                for (AgeEntity age : list) {
                                    // The key uses the requested catid, so when there are several
                                    // entries the last entry's catpic is the one kept.
                                    PreferenceStore.getInstance().putString("age_list_url_"+String.valueOf(catid),age.getCatpic());
                                    List<SongEntity> songs = age.getCat_contents();
                                    // Each entry replaces the rows of its own catid, and result
                                    // keeps only the last entry's list, so the callback gets the
                                    // songs of the last entry in the response.
                                    result = cacheList(songs,age.getCatid(),age.getCatname());
                                }
                                int serverVerNew = listVer;
                                // 0 is stored as 1 so the next check sees local 1 and server 0 and
                                // takes the cache, instead of meeting the 0 and 0 fetch case
                                // again.
                                if(serverVerNew==0){
                                    serverVerNew =1;
                                }
                                PreferenceStore.getInstance().putInt("video_list_ver" + String.valueOf(catid), serverVerNew);
                                // The PrefKeys.updateFlagKey(catid) flag is set to 1 only after a
                                // successful fetch.
                                PreferenceStore.getInstance().putInt(PrefKeys.updateFlagKey(catid), 1);
                                // result can be an empty list when the last entry had no songs;
                                // onLoaded is still called in that case, not onEmpty.
                                callback.onLoaded(result);
                            } else {
                                loadLocal(catid,callback);
                            }
                        }catch (Exception e){
                            loadLocal(catid,callback);
                        }
                    }
                });

    }

    /**
     * 直接加载本地数据
     * @param callback
     */
    private void loadLocal(int catid, VideoListCallback callback){
        // A null or empty query result maps to onEmpty; otherwise onLoaded gets the full sorted
        // list.
        List<SongEntity> list = queryByCatid(catid);
        if (list != null && list.size() > 0) {
            Log.e("====","====12====");
            callback.onLoaded(list);
        }else {
            Log.e("====","====14====");
            callback.onEmpty();
        }
    }

    /**
     * 缓存列表数据
     * @param songs
     * @return
     */
    private List<SongEntity> cacheList(List<SongEntity> songs,int catid,String catName) {
        // catCount is the size of this entry's song list, so every song in the entry gets the same
        // value; catName and an md5 of the playurl are stamped on each song as well.
        List<SongEntity> caches = new ArrayList<>();
        if (songs != null && songs.size() > 0) {
            int songSize = songs.size();
            for (SongEntity entity : songs) {
                entity.setCatid(catid);
                entity.setCatCount(songSize);
                entity.setCatName(catName);
                entity.setMd5(StringUtils.md5(entity.getPlayurl()));
                caches.add(entity);
            }
        }
        // Runs even when songs is null or empty, so such an entry clears the catid's cached rows
        // and the fresh query returns an empty list.
        DataSupport.deleteAll(SongEntity.class, "catid = ?", catid+"");
        DataSupport.saveAll(caches);
        return queryByCatid(catid);
    }

    /**
     * 查询分类的列表
     * @param catid
     * @return
     */
    private List<SongEntity> queryByCatid(int catid) {
        // Filters on catid alone, without the category condition HomeRepository uses; sorted by
        // star descending, then conid descending.
        return DataSupport
                .where("catid = ?", String.valueOf(catid))
                .order("star desc, conid desc")
                .find(SongEntity.class);
    }

}
