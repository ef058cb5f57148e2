/*
 * Loads the songs of one category for a DzTntnView, either from the local database or from a
 * VideoListRepository, chosen by a per-category update flag in PreferenceStore. Loading starts
 * only through loadSongs, since start() does nothing. Both paths end in showSongs followed by
 * showContent for a non-empty list, and in showError otherwise.
 */
package com.drabedex.module.like.widget;

import android.util.Log;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.like.home.VideoListSource;
import com.drabedex.module.like.home2.VideoListRepository;

import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.crud.callback.FindMultiCallback;

public class SongListPresenter implements DzTntnContract.DzTntnPresenter {
    private VideoListSource repository;
    private DzTntnContract.DzTntnView view;

    public SongListPresenter(DzTntnContract.DzTntnView viewsView) {
        view = viewsView;
        view.setPresenter(this);
        repository = new VideoListRepository();
    }
    @Override
    public void start() {

    }

    private void loadFromRepository(int catid) {
        repository.load(catid, new VideoListSource.VideoListCallback() {

            @Override
            public void onLoaded(List<SongEntity> videos) {
                // An empty list from onLoaded is treated the same as onEmpty.
                if (videos != null && videos.size() > 0) {
                    view.showSongs(videos);
                    view.showContent();
                } else {
                    view.showError();
                }
            }

            @Override
            public void onEmpty() {
                view.showError();
            }
        });
    }

    private void queryLocalDb(final int catid) {
        Log.e("====", "====11====");
        Log.e("=======function===", "=======catid111==" + catid);
        // Runs asynchronously and filters on catid alone, ordering by star and then conid, both
        // descending; the callback does the view updates.
        DataSupport.where("catid = ?", String.valueOf(catid)).order("star desc, conid desc").findAsync(SongEntity.class).listen(new FindMultiCallback() {

            @Override
            public <T> void onFinish(List<T> t) {
                if (t != null && t.size() > 0) {
                    Log.e("=======function===", "=======catid222==" + catid);
                    // The cast holds because the query was made for SongEntity.class.
                    view.showSongs((List<SongEntity>) t);
                    view.showContent();
                } else {
                    view.showError();
                }
            }
        });
    }

    public void loadSongs(final int catid) {
        // Only a stored 1 selects the database; 0, which is also the default, or any other value
        // goes to the repository.
        int hasUpdate = PreferenceStore.getInstance().getInt(PrefKeys.updateFlagKey(catid), 0);
        Log.e("====app_update_data=", "=======module_video==" + hasUpdate);
        if (hasUpdate == 1) {
            queryLocalDb(catid);
        } else {
            loadFromRepository(catid);
        }
    }
}
