/*
 * Declares a view that switches between loading, error and content states and receives a song
 * list. Its presenter adds nothing beyond BasePresenter.
 */
package com.drabedex.module.like.widget;

import com.drabedex.module.common.base.BasePresenter;
import com.drabedex.module.common.base.BasePresenter2;
import com.drabedex.module.common.bean.SongEntity;

import java.util.List;

public interface DzTntnContract {

    interface DzTntnView extends BasePresenter2<DzTntnPresenter> {

        void showLoading();

        void showError();

        void showContent();

        void showSongs(List<SongEntity> songs);
    }

    interface DzTntnPresenter extends BasePresenter {
    }
}
