/*
 * Pairs the song list screen with its presenter. The presenter's loadSongs takes a list id, seven
 * category ids and three request strings; the view then gets either hideLoading followed by
 * showSongs with the grouped result, or showError.
 */
package com.drabedex.module.like.songlist;

import com.drabedex.module.common.base.BasePresenter2;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.like.home.model.HomeDataBuffer;

import java.util.List;

public interface SongListContract {
    interface View2 extends BasePresenter2<Presenter> {
        void hideLoading();

        void showSongs(HomeDataBuffer homeDataBuffer, List<SongEntity> songEntities);

        void showError();
    }


    interface Presenter {
        void loadSongs(int listId,int topicCatId, int hotCatId, int firstCatId, int secondCatId, int thirdCatId, int fourthCatId, int fifthCatId, String url, String recomendvercodeKey, String reUrl);

    }
}
