/*
 * Loads the three-page picture-book list for a fixed root category and serves it from the local
 * LitePal database. load compares the server's list version with a stored version and either
 * downloads through loadLists or shows local data through showLocal. loadLists replaces each age
 * row and its songs one category at a time, saves the version, then rebuilds the page data with
 * buildLocalData, which is also the source for showLocal. Every answer to the view comes from
 * buildLocalData, so views see only what the queries return in their filter and sort order.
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
import com.drabedex.module.pictrueBook.mvp.PictureBookContract;
import com.drabedex.module.pictrueBook.mvp.bean.PictureBookData;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 绘本列表：比对版本后从接口或本地数据库取数
 */
public class PictureBookRepository implements PictureBookContract {
    @Override
    public void load(final PictureBookView view) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.baseUrl("https://content.example/api/")
                .path("ver/" + 2374)
                .build()
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(Object body) {
                        parse((String) body);
                    }

                    @Override
                    public void onError(int code, String error) {
                        showLocal(view);
                    }

                    @Override
                    public void onFailure(String msg) {
                        showLocal(view);
                    }

                    public void parse(String str) {
                        PreferenceStore store = PreferenceStore.getInstance();
                        // One global version key is used here, unlike the per-category keys in
                        // AgeListRepository.
                        int local = store.getInt("picture_list_ver",0);
                        int remoteVer = 0; // remote version
                        try {
                            String listVer = JsonParser.fromJson(StringUtils.decode(str), ClientVersion.class).getList_ver();
                            remoteVer = StringUtils.toInt(listVer);
                        } catch (Exception ignored) {
                        }
                        // Same rules as AgeListRepository, but local emptiness means no songs for
                        // page one; buildLocalData may run up to three times here, each time
                        // querying the database again.
                        if (remoteVer > local && remoteVer != 0
                                || local == 0 && remoteVer == 0
                                || buildLocalData() == null || buildLocalData().getChildSongData() == null
                                || buildLocalData().getChildSongData().size() == 0
                                ) {
                            loadLists(view, remoteVer);
                        } else {
                            showLocal(view);
                        }
                    }

                });
    }

    /**
     * An empty or null first page leads to showEmpty even if pages two or three have songs.
     */
    private void showLocal(final PictureBookView view) {
        PictureBookData data = buildLocalData();
        if (null == data || null == data.getChildSongData() || data.getChildSongData().size() == 0) {
            view.showEmpty();
        } else {
            view.showData(data);
        }
    }

    /**
     * Example with four child ages ordered by orders desc: the first gives page one, the second
     * page two, and the third and fourth both write page three, so the fourth's songs remain. A
     * child with no songs leaves its page null, so an empty first child makes the screen show
     * empty.
     */
    private PictureBookData buildLocalData() {
        PictureBookData pbd = new PictureBookData();
        List<AgeEntity> ageEntities = queryAges(2374);
        if (ageEntities != null && ageEntities.size() > 0) {
            // set cat picture
            pbd.setPic_s(ageEntities.get(0).getCatpic());
        }
        List<AgeEntity> ages = queryChildAges(2374);
        if (ages != null && ages.size() > 0) {
            for (int i = 0, len = ages.size(); i < len; i++) {
                List<SongEntity> songs = querySongs(ages.get(i).getCatid());
                if (songs != null && songs.size() > 0) {
                    if (i == 0) {
                        pbd.setChildSongData(songs);
                    } else if (i == 1) {
                        pbd.setPageTwoData(songs);
                    } else {
                        pbd.setPageThreeData(songs);
                    }
                }
            }
        } else {
            // Without child categories, the root category's own songs fill page one.
            List<SongEntity> songs = querySongs(2374);
            if (songs != null && songs.size() > 0) {
                pbd.setChildSongData(songs);
            }
        }
        return pbd;
    }

    private void loadLists(final PictureBookView view, final int remoteVersion) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.baseUrl("https://content.example/api/")
                .path("lists/" + 2374 + "?t=" + remoteVersion)
                .build()
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(Object body) {
                        parse((String) body);
                    }

                    @Override
                    public void onError(int code, String error) {
                        showLocal(view);
                    }

                    @Override
                    public void onFailure(String msg) {
                        showLocal(view);
                    }

                    public void parse(String data) {
                        // The decoded body is a bare JSON array, wrapped as {"data": ...} so it
                        // maps onto AgeEntityParser's data list.
                        AgeEntityParser ageSet = JsonParser.fromJson("{\"data\":" + StringUtils.decode(data) + "}", AgeEntityParser.class);
                        List<AgeEntity> ages = new ArrayList<>();
                        final List<AgeEntity> lists = ageSet.getData();
                        // Without data the version is left unchanged, so the next load downloads
                        // again.
                        if (lists == null) {
                            showLocal(view);
                            return;
                        }
                        ages.addAll(lists);
                        if (ages.size() > 0) {
                            for (int i = 0; i < ages.size(); i++) {
                                AgeEntity model = ages.get(i);
                                // Each age replaces only the stored row with its own catid, so
                                // categories missing from the response keep their old rows.
                                replaceAge(model);
                                List<SongEntity> mysongs = ages.get(i).getCat_contents();
                                // Songs are replaced only when the response lists some; an age
                                // arriving with none keeps its previous songs.
                                if (null != mysongs && mysongs.size() > 0) {
                                    int catid = ages.get(i).getCatid();
                                    replaceSongs(mysongs, catid);
                                }
                            }
                        }
                        // A remote version of 0 is stored as 1, so later checks with remote 0 fall
                        // back to local data while rows exist.
                        int savedVersion = remoteVersion == 0 ? 1 : remoteVersion;//版本为0时记为1
                        PreferenceStore.getInstance().putInt("picture_list_ver", savedVersion);
                        PreferenceStore.getInstance().putInt(PrefKeys.updateFlagKey(2374), 1);
                        //取数
                        view.showData(buildLocalData());
                    }
                });
    }

    private void replaceAge(AgeEntity entity) {
        DataSupport.deleteAll(AgeEntity.class, "catid = ?", "" + entity.getCatid()); // remove old record
        entity.save();
    }

    /**
     * Each song gets the age's catid and an md5 of its play URL, then the old songs of that catid
     * are deleted and the new ones saved; an empty or null list changes nothing.
     */
    private void replaceSongs(List<SongEntity> list, int catid) {
        List<SongEntity> songs = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (SongEntity entity : list) {
                entity.setCatid(catid);
                String md5 = StringUtils.md5(entity.getPlayurl());
                entity.setMd5(md5);
                songs.add(entity);
            }
            DataSupport.deleteAll(SongEntity.class, "catid = ?", "" + catid);
            DataSupport.saveAll(songs);
        }
    }

    /**
     * Only songs with category "0" are returned, highest star first.
     */
    private List<SongEntity> querySongs(int catid) {
        return DataSupport.where("category = ? and catid = ?", "0", "" + catid)
                .order("star desc")
                .find(SongEntity.class);
    }

    private List<AgeEntity> queryAges(int catid) {
        return DataSupport.where("catid = ?", "" + catid)
                .order("orders desc")
                .find(AgeEntity.class);
    }

    /**
     * Child ages are found by parentid and sorted by orders desc; buildLocalData maps them to
     * pages in this order.
     */
    private List<AgeEntity> queryChildAges(int parentid) {
        return DataSupport.where("parentid = ?", "" + parentid)
                .order("orders desc")
                .find(AgeEntity.class);
    }
}
