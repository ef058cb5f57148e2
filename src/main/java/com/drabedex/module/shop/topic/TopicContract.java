/*
 * Pairs the topic screen with its loader: the presenter loads one category by id and reports back
 * through the view's product, error and loading callbacks.
 */
package com.drabedex.module.shop.topic;

import com.drabedex.module.common.base.BasePresenter;
import com.drabedex.module.common.base.BasePresenter2;
import com.drabedex.module.common.bean.SongEntity;

import java.util.List;

public interface TopicContract {

    interface View2 extends BasePresenter2<Presenter> {

        void showSongs(List<SongEntity> songs);

        void showError();

        void showLoading();
    }

    interface Presenter extends BasePresenter {
        void loadPage(int categoryId);
    }
}
