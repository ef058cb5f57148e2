/*
 * Callback contract for a home loader: onLoaded gets topic, hot and catid 3076 lists, otherwise
 * onEmpty is called.
 */
package com.drabedex.module.like.home;

import com.drabedex.module.common.bean.SongEntity;

import java.util.List;

public interface HomeDataSource {


    void load(HomeDataCallback callback);

    interface HomeDataCallback{
        void onLoaded(List<SongEntity> topic,List<SongEntity> hot,List<SongEntity> news);
        void onEmpty();
    }
}
