/*
 * Callback contract for loading the songs of one category id, delivered through onLoaded or ended
 * with onEmpty.
 */
package com.drabedex.module.like.home;

import com.drabedex.module.common.bean.SongEntity;

import java.util.List;

public interface VideoListSource {

    void load(int catid,VideoListCallback callback);

    interface VideoListCallback{
        void onLoaded(List<SongEntity> data);
        void onEmpty();
    }
}
