package com.drabedex.module.video.event.api;

import com.drabedex.module.common.bean.SongEntity;

import java.util.List;

/** A list page fed by SongPresenterImpl. */
public interface VideoListView {
    void showLoading();

    void showLoadFailed();

    void showSongs(List<SongEntity> songs);
}
