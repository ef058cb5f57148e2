package com.drabedex.module.like.sixreap;

import com.drabedex.module.common.base.BasePresenter;
import com.drabedex.module.common.base.BasePresenter2;
import com.drabedex.module.like.sixreap.data.model.SongGroup;

/**
 * Play/download screen of one category: the view shows the song tabs, the presenter loads them.
 */
public interface SixreapContract {

    interface SixreapView extends BasePresenter2<SixreapPresenter> {
        void showSongs(SongGroup group);

        void hideLoading();

        void showLoadFailed();
    }

    interface SixreapPresenter extends BasePresenter {
        void loadData(int flag);
    }
}
