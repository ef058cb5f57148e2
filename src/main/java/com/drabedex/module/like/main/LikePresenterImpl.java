/*
 * Loads the home song sections under parent 2169 for a LikeView. loadData checks a stored update
 * flag: when it is 1 the songs are read straight from the LitePal table. Otherwise refresh clears
 * the flag, fetches through ListRepository, caches the reply into the table and then reads it
 * back. loadLocalSongs splits the rows into four sections by catid and hands them to the view as
 * one HomeData. An empty table triggers another refresh and shows an error after repeated misses.
 */
package com.drabedex.module.like.main;

import android.util.Log;

import com.drabedex.module.common.bean.AgeEntity;
import com.drabedex.module.common.bean.AgeEntityParser;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.http.JsonParser;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.like.home.ListSource;
import com.drabedex.module.like.home.model.HomeData;
import com.drabedex.module.like.home2.ListRepository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.crud.callback.FindMultiCallback;

public class LikePresenterImpl implements LikeContract.LikePresenter {
    private LikeContract.LikeView view;
    private ListSource repository;
    /**
     * Rebuilt on every local read and passed to the view.
     */
    private HomeData songCache = null;
    /**
     * Counts empty local reads over the presenter's lifetime and is compared with 3 in
     * loadLocalSongs.
     */
    private int retryCount = 0;

    public LikePresenterImpl(LikeContract.LikeView view) {
        this.view = view;
        // Registers itself on the view during construction, so the view holds the presenter as
        // soon as construction ends.
        view.setPresenter(this);
        repository = new ListRepository();
    }

    /**
     * Parses the reply (a bare array wrapped as data), flattens each age group's songs through
     * assignCategory, and replaces the rows under parent 2169 only when at least one song was
     * parsed. An empty or unparsable reply therefore keeps the previous cache. Exceptions are
     * swallowed, and refresh rereads the table afterwards either way.
     */
    private void cacheSongs(String data) {
        try {
            String result = "";
            result = StringUtils.decode(data);
            result = "{\"data\":" + result + "}";
            AgeEntityParser agesList = JsonParser.fromJson(result, AgeEntityParser.class);
            List<AgeEntity> ages = agesList.getData();
            List<SongEntity> songs = new ArrayList<>();
            if (ages != null && ages.size() > 0) {
                for (Iterator<AgeEntity> iterator = ages.iterator(); iterator.hasNext(); ) {
                    AgeEntity age = iterator.next();
                    List<SongEntity> cells = assignCategory(age.getCat_contents(), age.getParentid(), age.getCatid(), age.getCatname());
                    if (cells != null && cells.size() > 0) {
                        songs.addAll(cells);
                    }
                }
                if (songs.size() > 0) {
                    DataSupport.deleteAll(SongEntity.class, "parentid = ?", "2169");
                    DataSupport.saveAll(songs);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Tags every song with its group's ids and name, records the group size and sets md5 from the
     * play URL. For a group of 12 songs, each song gets catCount 12. Null or empty input gives an
     * empty list.
     */
    private List<SongEntity> assignCategory(List<SongEntity> songs, int parentid, int catid, String catname) {
        List<SongEntity> list = new ArrayList<>();
        if (songs != null && songs.size() > 0) {
            int count = songs.size();
            for (Iterator<SongEntity> iterator = songs.iterator(); iterator.hasNext(); ) {
                SongEntity song = iterator.next();
                song.setParentid(parentid);
                song.setCatid(catid);
                song.setCatName(catname);
                song.setCatCount(count);
                String md5 = StringUtils.md5(song.getPlayurl());
                song.setMd5(md5);
                list.add(song);
            }
        }
        return list;
    }

    private void loadLocalSongs() {
        List<SongEntity> banner = new ArrayList<>(); // 2170
        List<SongEntity> component = new ArrayList<>(); // 2171
        List<SongEntity> hot = new ArrayList<>(); // 2172
        List<SongEntity> list = new ArrayList<>(); // 2174

        songCache = new HomeData();

        // The query is asynchronous; the callback captures the section lists declared above and
        // fills them.
        queryBySection(2169, new FindMultiCallback() {
            @Override
            public <T> void onFinish(List<T> dataList) {
                List<SongEntity> datas = (List<SongEntity>) dataList;
                if (dataList != null && datas.size() > 0) {
                    for (Iterator<SongEntity> iterator = datas.iterator(); iterator.hasNext(); ) {
                        SongEntity entity = iterator.next();

                        // Rows with any catid other than these four are ignored.
                        if (entity.getCatid() == 2170) {
                            banner.add(entity);
                        } else if (entity.getCatid() == 2171) {
                            component.add(entity);
                        } else if (entity.getCatid() == 2172) {
                            hot.add(entity);
                        } else if (entity.getCatid() == 2174) {
                            list.add(entity);
                        }
                    }
                    songCache.setTopicData(component);
                    songCache.setBannerData(banner);
                    songCache.setHotData(hot);
                    songCache.setHotNewData(list);

                    view.showSongs(songCache);
                    view.hideLoading();
                } else {
                    // The first and second empty results trigger refresh again, and the third
                    // shows the error. For example, retryCount going 0→1 refreshes, 1→2 refreshes,
                    // and 2→3 calls showError.
                    retryCount += 1;
                    if (retryCount < 3) {
                        refresh();
                    } else {
                        view.showError();
                    }
                }
            }
        });
    }

    private void queryBySection(int parent, FindMultiCallback callback) {
        DataSupport
                .where("parentid = ?", parent + "")
                .order("star desc, conid desc")
                .findAsync(SongEntity.class)
                .listen(callback);
    }

    void reloadSongs() {
        loadLocalSongs();
    }

    @Override
    public void refresh() {
        // Resetting the flag to 0 makes loadData take the network path again until the flag is set
        // to 1.
        PreferenceStore.getInstance().putInt(PrefKeys.updateFlagKey(2169), 0);
        repository.load(new ListSource.ListCallback() {
            @Override
            public void onLoaded(String data) {
                // An empty reply skips caching and simply rereads whatever the table holds.
                if (StringUtils.isEmpty(data)) {
                    reloadSongs();
                } else {
                    cacheSongs(data);
                    reloadSongs();
                }
            }

            @Override
            public void onEmpty() {
                reloadSongs();
            }
        });
    }

    @Override
    public void start() {
        loadData();
    }

    @Override
    public void loadData() {
        int updateFlag = PreferenceStore.getInstance().getInt(PrefKeys.updateFlagKey(2169), 0);
        Log.e("====app_update_data=", "=========" + updateFlag);
        if (updateFlag == 1) {
            reloadSongs();
        } else {
            refresh();
        }
    }
}
