package com.drabedex.module.like.songlist;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.like.home.model.HomeDataBuffer;

import java.util.List;

/**
 * Supplies the home song data and reports the result through a Callback.
 */
public interface SongListModel {
    interface Callback {
        /**
         * The song list argument may be null.
         */
        void onSuccess(HomeDataBuffer homeDataBuffer, List<SongEntity> songEntities);

        void onError();
    }


    void requestSongs(Callback callback, int recommentListVer, int hotCatId, int newCatId, int catid1,int catid2, int catid3, int catid4, int catid5, String url, String recomendvercodeKey, String reUrl);
}
