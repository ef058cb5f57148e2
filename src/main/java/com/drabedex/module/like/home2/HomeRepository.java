/*
 * Loads the home lists for id 3074 in two HTTP steps: a version request, then a list request when
 * the server version is newer, with the entries cached in LitePal per catid. Network errors,
 * exceptions and an up-to-date version all end in loadLocal, which reads the cache. After a
 * successful fetch it stores the list version and sets the update flag that HomePresenter reads.
 * category stays 0; it is stamped on cached rows and used as a filter by queryCategory.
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
import com.drabedex.module.common.support.TimeUtils;
import com.drabedex.module.like.home.HomeDataSource;
import com.drabedex.module.like.home.model.HomeDataBuffer;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class HomeRepository implements HomeDataSource{

    /**
     * Never reassigned here, so it is 0 both when cacheSongs stamps rows and when queryCategory
     * filters on it.
     */
    private int category = 0;

    public HomeRepository() {
    }

    @Override
    public void load(final HomeDataCallback callback) {
        new HttpRequest.
                Builder()
                .baseUrl("https://content.example/api/")
                .url("ver/3074?t="+ TimeUtils.now()).build()
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        handleResponse((String) object);
                    }
                    @Override
                    public void onError(String error) {
                        loadLocal(callback);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        loadLocal(callback);
                    }

                    public void handleResponse(String decryptResp){
                        // Version of the last fetched list, or 0 when none has been stored yet.
                        int serverVerLocal = PreferenceStore.getInstance().getInt("home_all_list_ver1" ,0);
                        try {
                            // Any exception while decoding, parsing or converting the version goes
                            // to the catch, and the cached data is used instead.
                            ClientVersion cv = JsonParser.fromJson(StringUtils.decode(decryptResp), ClientVersion.class);
                            int serverVer = StringUtils.toInt(cv.getList_ver());
                            Log.e("=====list_ver_server==",serverVerLocal+"=====home=="+serverVer);
                            // Fetch when the server is ahead or neither side has a version: local
                            // 3 and server 5 fetches, local 5 and server 5 uses the cache, local 0
                            // and server 0 fetches, local 4 and server 0 uses the cache.
                            if((serverVer!=0&&serverVer>serverVerLocal)||(serverVerLocal==0&&serverVer==0)){
                                fetchList(callback,serverVer);
                            }else {
                                loadLocal(callback);
                            }
                        }catch (Exception e){
                            loadLocal(callback);
                        }
                    }
                });
    }

    private void fetchList(final HomeDataCallback callback,final int listVer) {
        new HttpRequest.
                Builder()
                .baseUrl("https://content.example/api/")
                .url(""+"lists/"+"3074"+"?t="+listVer).build()
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        handleResponse((String) object);
                    }

                    @Override
                    public void onError(String error) {
                        loadLocal(callback);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        loadLocal(callback);
                    }

                    public void handleResponse(String decryptResp){
                        try {
                            final HomeDataBuffer buffer = new HomeDataBuffer();
                            // The decoded body is wrapped as the value of a data key so it parses
                            // into AgeEntityParser's data list.
                            final AgeEntityParser parser = JsonParser.fromJson("{\"data\":"+StringUtils.decode(decryptResp)+"}", AgeEntityParser.class);
                            Log.e("=======onSuccess==",parser.getData().size()+"");

                            List<AgeEntity> list = parser.getData();
                            if(list!=null&&list.size()>0) {
                                // Every entry is cached by cacheSongs, but only catids 3138, 3075
                                // and 3076 fill buffer slots for the callback.
                                for (AgeEntity age : list) {
                                    List<SongEntity> songs = age.getCat_contents();
                                    List<SongEntity> result = cacheSongs(age,songs,age.getCatid());
                                    if(age.getCatid()==3138){
                                        buffer.setTopicList(result);
                                    }
                                    if(age.getCatid()==3075){
                                        buffer.setHotList(result);
                                    }
                                    if(age.getCatid()==3076){
                                        buffer.setBannerList(result);
                                    }
                                }
                            }
                            PreferenceStore.getInstance().putInt(PrefKeys.updateFlagKey(3074), 1);
                            // The version is stored as received and becomes serverVerLocal for the
                            // next check in load; a received 0 therefore still meets the 0 and 0
                            // case there.
                            PreferenceStore.getInstance().putInt("home_all_list_ver1", listVer);
                            Log.e("=======onSuccess11==",buffer.getTopicList().size()+"");
                            Log.e("=======onSuccess22==",buffer.getHotList().size()+"");
                            Log.e("=======onSuccess33==",buffer.getBannerList().size()+"");
                            // The order passed on is topic, then hot, then the catid 3076 list
                            // held in the buffer's banner slot.
                            callback.onLoaded(buffer.getTopicList(),buffer.getHotList(),buffer.getBannerList());
                        }catch (Exception e){
                            loadLocal(callback);
                        }
                    }
                });
    }

    /**
     * 直接加载本地数据
     * @param callback
     */
    private void loadLocal(HomeDataCallback callback){
        // All three catids need cached rows; if any query returns null or an empty list, the whole
        // load reports onEmpty, whereas HomePresenter.loadFromDatabase accepts partial data.
        List<SongEntity> listTopic = queryCategory(3138);
        List<SongEntity> listHot = queryCategory(3075);
        List<SongEntity> listNew = queryCategory(3076);
        if (listTopic != null && listTopic.size() > 0&& listHot != null && listHot.size() > 0&& listNew != null && listNew.size() > 0) {
            HomeDataBuffer result = new HomeDataBuffer();
            result.setHotList(listHot);
            result.setTopicList(listTopic);
            result.setBannerList(listNew);
            callback.onLoaded(result.getTopicList(),result.getHotList(),result.getBannerList());
        }else {
            callback.onEmpty();
        }
    }

    /**
     * 缓存列表数据
     * @param songs
     * @return
     */
    private List<SongEntity> cacheSongs(AgeEntity age,List<SongEntity> songs,int keyId) {
        // Stamps each song with keyId, category and an md5 of its playurl, then replaces that
        // catid's cached rows. A null or empty list leaves the old rows in place. The returned
        // list always comes from a fresh query, so it is in stored sort order.
        List<SongEntity> caches = new ArrayList<>();
        if (songs != null && songs.size() > 0) {
            for (SongEntity entity : songs) {
                entity.setCatid(keyId);
                entity.setMd5(StringUtils.md5(entity.getPlayurl()));
                entity.setCategory(category);
                caches.add(entity);
            }
            // The delete runs before saveAll so the catid holds only this response's songs; it
            // matches on catid alone, so rows of that catid are removed whatever their category.
            DataSupport.deleteAll(SongEntity.class,"catid = ?", keyId+"");
            DataSupport.saveAll(caches);
        }
        return queryCategory(keyId);
    }

    /**
     * Sorted by star descending, then conid descending; both arguments are bound as strings.
     */
    private List<SongEntity> queryCategory(int catid) {
        return DataSupport
                .where("category = ? and catid = ?", String.valueOf(category), catid+"")
                .order("star desc, conid desc")
                .find(SongEntity.class);
    }
}
