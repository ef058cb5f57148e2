/*
 * Loads song lists for three category ids using a version URL, a data URL and a version key, and
 * answers through LoadCallback with either the data or an empty signal.
 */
package com.drabedex.module.like.songs;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.like.home.model.HomeDataBuffer;

import java.util.List;

public interface SongRepository {

    interface LoadCallback {
        void onSongsLoaded(HomeDataBuffer result, List<SongEntity> bannerList);

        void onEmpty();
    }

    void loadSongs(LoadCallback callback, int cat, int catid0, int catid1, int catid2, String clientVersionUrl, String dataVersion, String dataUrl);
}
