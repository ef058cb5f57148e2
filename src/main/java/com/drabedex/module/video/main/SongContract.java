/*
 * Pairs the player view with its presenter: the view receives the presenter through setPresenter
 * and hears each loadSongs result through the three callbacks.
 */
package com.drabedex.module.video.main;

import com.drabedex.module.common.bean.SongEntity;

import java.util.List;

public interface SongContract {
    interface SongContractView {
        void setPresenter(SongPresenter presenter);

        void onSongsLoaded(List<SongEntity> songs);

        void onLoadFailed();

        void onLoadSuccess();
    }

    interface SongPresenter {
        void loadSongs(int catid);
    }
}
