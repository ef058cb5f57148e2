package com.drabedex.module.video.main;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.video.support.callback.SongListView;

import java.util.List;

/** A video screen or page that a SongPresenterImpl loads for and the registry may call. */
public interface VideoEventListener extends SongListView {
    void setPresenter(SongContract.SongPresenter presenter);

    default void onPlaybackStart() {
    }

    default void onPlaybackStop() {
    }

    default void onSongsLoaded(List<SongEntity> songs) {
    }
}
