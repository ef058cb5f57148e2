/*
 * Declares the two roles of a song-list screen: a view that clears its songs, shows age groups or
 * shows an empty state, and its presenter.
 */
package com.drabedex.module.pictrueBook.multisongs;

import com.drabedex.module.common.base.BasePresenter;
import com.drabedex.module.common.base.BasePresenter2;
import com.drabedex.module.common.bean.AgeEntity;

import java.util.List;

public class SongsContract {
    interface SongsView extends BasePresenter2<SongsPresenter> {

        //没有数据显示异常
        void showEmpty();

        void showAges(List<AgeEntity> list);

        void clearSongs();
    }

    interface SongsPresenter extends BasePresenter {

    }
}
