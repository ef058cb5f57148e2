/*
 * Pairs the like screen's view and presenter: the presenter loads or refreshes data, and the view
 * shows HomeData, shows an error or hides its loading state.
 */
package com.drabedex.module.like.main;

import com.drabedex.module.common.base.BasePresenter;
import com.drabedex.module.common.base.BasePresenter2;
import com.drabedex.module.like.home.model.HomeData;

public interface LikeContract {

    interface LikeView extends BasePresenter2<LikePresenter> {
        void showError();

        void hideLoading();

        void showSongs(HomeData data);
    }

    interface LikePresenter extends BasePresenter {
        void loadData();

        void refresh();
    }
}
