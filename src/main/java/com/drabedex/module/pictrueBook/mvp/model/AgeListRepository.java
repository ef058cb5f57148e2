/*
 * Loads the age groups of a given category, each with its song list, and keeps a local copy in the
 * LitePal database. loadAgeList first asks the server for the category's list version and compares
 * it with the version stored in preferences. A newer version, a first run or an empty local table
 * triggers loadLists, which downloads, tags and stores the lists and returns them. Otherwise, and
 * after any network error, showLocal reads the stored rows. Each category keeps its own version
 * key and update flag.
 */
package com.drabedex.module.pictrueBook.mvp.model;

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
import com.drabedex.module.pictrueBook.mvp.AgeListContract;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Uses the same version check as the picture-book list, but for any category. Each categoryId
 * keeps its own version under "picture_listen_ver" plus the id.
 */
public class AgeListRepository implements AgeListContract {

    /**
     * The version request is asynchronous, so the result always arrives through the callback and
     * never as a return value.
     */
    public void loadAgeList(final int categoryId, final AgeListCallback callback) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.baseUrl("https://content.example/api/")
                .path("ver/" + categoryId)
                .build()
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(Object body) {
                        parse((String) body);
                    }

                    @Override
                    public void onError(int code, String error) {
                        showLocal(callback,categoryId);
                    }

                    @Override
                    public void onFailure(String msg) {
                        showLocal(callback,categoryId);
                    }

                    public void parse(String str) {
                        PreferenceStore store = PreferenceStore.getInstance();
                        // The default of 0 means no version has been stored yet for this category.
                        int local = store.getInt("picture_listen_ver" + categoryId,0);
                        int remoteVer = 0; // remote version
                        // If the body can't be decoded or parsed, remoteVer stays 0, so only the
                        // first-run and empty-table rules can still trigger a download.
                        try {
                            String listVer = JsonParser.fromJson(StringUtils.decode(str), ClientVersion.class).getList_ver();
                            remoteVer = StringUtils.toInt(listVer);
                        } catch (Exception ignored) {
                        }
                        // Example: local 3 and remote 5 download; local 3 and remote 0 download
                        // only if no age rows exist; local 0 and remote 0 download. After any
                        // successful download local is at least 1, so the second rule only applies
                        // before the first download.
                        if (remoteVer > local && remoteVer != 0
                                || local == 0 && remoteVer == 0
                                || null == queryAges(categoryId) || queryAges(categoryId).size() == 0) {
                            loadLists(categoryId,callback,remoteVer);
                        } else {
                            showLocal(callback,categoryId);
                        }
                    }

                });
    }

    /**
     * Only the first age's cat_contents decides emptiness; with any later ages holding songs while
     * the first has none, onEmpty is still called.
     */
    private void showLocal(AgeListCallback callback,int categoryId) {
        List<AgeEntity> ages = queryAges(categoryId);
        if (null == ages || ages.isEmpty() || null == ages.get(0).getCat_contents() || ages.get(0).getCat_contents().size() == 0) {
            callback.onEmpty();
        } else {
            callback.onLoaded(ages);
        }
    }

    /**
     * The remote version is sent as the t query parameter, so each new version requests a distinct
     * URL.
     */
    private void loadLists(final int categoryId, final AgeListCallback callback,final int remoteVersion) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.baseUrl("https://content.example/api/")
                .path("lists/" + categoryId + "?t=" + remoteVersion)
                .build()
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(Object body) {
                        parse((String) body);
                    }

                    @Override
                    public void onError(int code, String error) {
                        showLocal(callback,categoryId);
                    }

                    @Override
                    public void onFailure(String msg) {
                        showLocal(callback,categoryId);
                    }

                    public void parse(String data) {
                        // The decoded body is a bare JSON array, wrapped as {"data": ...} so it
                        // maps onto AgeEntityParser's data list.
                        AgeEntityParser ageSet = JsonParser.fromJson("{\"data\":" + StringUtils.decode(data) + "}", AgeEntityParser.class);
                        List<AgeEntity> ages = new ArrayList<>();
                        List<AgeEntity> all = new ArrayList<>();
                        // Without data the stored version is not updated, so the next call runs
                        // the download again.
                        if (ageSet.getData() == null) {
                            showLocal(callback,categoryId);
                            return;
                        }
                        ages.addAll(ageSet.getData());
                        List<SongEntity> catContents;

                        if (ages.size() > 0) {
                            for (int i = 0; i < ages.size(); i++) {
                                //每个age下设置songType
                                AgeEntity model = ages.get(i);
                                catContents = ages.get(i).getCat_contents();
                                List<SongEntity> src = new ArrayList<>();
                                // Each song is tagged with the requested categoryId as parentid,
                                // which replaceAges later uses to delete the old songs; an age
                                // without contents ends up with an empty list, not null.
                                if (null != catContents && catContents.size() > 0) {
                                    for (SongEntity child : catContents) {
                                        child.setParentid(categoryId);
                                        child.setSongType(1);
                                        // md5 of the play URL is stored on each song.
                                        String md5 = StringUtils.md5(child.getPlayurl());
                                        child.setMd5(md5);
                                        src.add(child);
                                    }
                                }
                                model.setCat_contents(src);
                                all.add(model);
                            }
                        }
                        // The old rows to replace are chosen by the requested categoryId.
                        replaceAges(all,categoryId);
                        // Storing 1 for a remote version of 0 ends the first-run rule: next time
                        // local 1 and remote 0 give no download unless the table is empty.
                        int savedVersion = remoteVersion == 0 ? 1 : remoteVersion;//版本为0时记为1
                        PreferenceStore.getInstance().putInt("picture_listen_ver" + categoryId, savedVersion);
                        // The update flag for this category is set to 1 after every successful
                        // download.
                        PreferenceStore.getInstance().putInt(PrefKeys.updateFlagKey(categoryId), 1);
                        // The callback gets the parsed objects directly rather than a fresh
                        // database query.
                        callback.onLoaded(all);
                    }
                });
    }

    private void replaceAges(List<AgeEntity> ages,int catid) {
        // Ages are replaced first. Then songs whose parentid equals catid are deleted and each
        // age's new songs are saved.
        DataSupport.deleteAll(AgeEntity.class, "catid = ?",""+catid); // remove old records
        DataSupport.saveAll(ages);
        List<AgeEntity> test = DataSupport.where("catid = ?",""+catid).find(AgeEntity.class);
        // Old songs are matched by parentid, the same value set on each new song in parse, so one
        // category's download never removes songs saved under another categoryId.
        DataSupport.deleteAll(SongEntity.class, "parentid = ?", "" + catid);
        for (int i=0;i<ages.size();i++){
            DataSupport.saveAll(ages.get(i).getCat_contents());
        }
    }

    /**
     * Rows come back in database order with no sort; showLocal and the download check depend on
     * this query.
     */
    private List<AgeEntity> queryAges(int catid) {
        return DataSupport.where("catid = ?", "" + catid)
                .find(AgeEntity.class);
    }
}
