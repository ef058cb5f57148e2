/*
 * Loads one category of songs and reports the result to whichever view type it was built with.
 * loadSongs picks the source, and both sources end in deliver. deliver treats a null or empty list
 * as a failure and routes the outcome by the view's type.
 */
package com.drabedex.module.video.main;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.like.home.VideoListSource;
import com.drabedex.module.like.home2.VideoListRepository;
import com.drabedex.module.video.event.api.VideoListView;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Loads one category's songs for the video screens: from the local rows once the category's
 * update flag is 1, else through VideoListRepository. The view is a SongContractView (the
 * player), a VideoListView (the tab pages) or a VideoEventListener (VideoViewActivity).
 */
public class SongPresenterImpl implements SongContract.SongPresenter {
    private final Object view;
    private final VideoListSource repository = new VideoListRepository();

    public SongPresenterImpl(Object view) {
        this.view = view;
        // Only the player view and a VideoEventListener receive the presenter; a plain
        // VideoListView is not told of it.
        if (view instanceof SongContract.SongContractView) {
            ((SongContract.SongContractView) view).setPresenter(this);
        } else if (view instanceof VideoEventListener) {
            ((VideoEventListener) view).setPresenter(this);
        }
    }

    @Override
    public void loadSongs(int catid) {
        if (view instanceof VideoListView) {
            ((VideoListView) view).showLoading();
        }
        // The flag is read with default 0, so a category with no stored flag goes to the
        // repository; the local query orders rows by star descending, then conid descending.
        if (PreferenceStore.getInstance().getInt(PrefKeys.updateFlagKey(catid), 0) == 1) {
            deliver(DataSupport.where("catid = ?", String.valueOf(catid))
                    .order("star desc, conid desc").find(SongEntity.class));
        } else {
            // onEmpty is passed on as null, so deliver reports it the same way as an empty result.
            repository.load(catid, new VideoListSource.VideoListCallback() {
                @Override
                public void onLoaded(List<SongEntity> videos) {
                    deliver(videos);
                }

                @Override
                public void onEmpty() {
                    deliver(null);
                }
            });
        }
    }

    private void deliver(List<SongEntity> songs) {
        boolean ok = songs != null && songs.size() > 0;
        // The branches are exclusive and checked in this order, so a view of several types hears
        // only through the first; a VideoEventListener gets no call at all when the load fails.
        if (view instanceof SongContract.SongContractView) {
            SongContract.SongContractView v = (SongContract.SongContractView) view;
            if (ok) {
                v.onSongsLoaded(songs);
                v.onLoadSuccess();
            } else {
                v.onLoadFailed();
            }
        } else if (view instanceof VideoListView) {
            if (ok) {
                ((VideoListView) view).showSongs(songs);
            } else {
                ((VideoListView) view).showLoadFailed();
            }
        } else if (view instanceof VideoEventListener && ok) {
            ((VideoEventListener) view).onSongsLoaded(songs);
        }
    }
}
