/*
 * Pairs the song presenter with its view, which shows a HomeDataBuffer and a list, shows empty, or
 * hides loading.
 */
package com.drabedex.module.like.songs;

import com.drabedex.module.common.base.BasePresenter2;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.like.home.model.HomeDataBuffer;

import java.util.List;

public interface LikeSongContract {

    interface LikePresenter {

    }

    interface LikeView extends BasePresenter2<LikePresenter> {

        void showSongs(HomeDataBuffer buffer, List<SongEntity> tophotlist);

        void showEmpty();

        void hideLoading();
    }

}
