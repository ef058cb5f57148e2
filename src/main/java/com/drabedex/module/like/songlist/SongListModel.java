/*
 * Declares the data source the song list presenter calls. requestSongs takes the same list id,
 * seven category ids and request strings, and reports back through Callback with the grouped songs
 * or an error.
 */
package com.drabedex.module.like.songlist;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.like.home.model.HomeDataBuffer;

import java.util.List;

public interface SongListModel {
    interface Callback {
        void onSuccess(HomeDataBuffer homeDataBuffer, List<SongEntity> songEntities);

        void onError();
    }


    void requestSongs(Callback callback, int listId, int topicCatId, int hotCatId, int firstCatId,int secondCatId, int thirdCatId, int fourthCatId, int fifthCatId, String url, String recomendvercodeKey, String reUrl);
}
