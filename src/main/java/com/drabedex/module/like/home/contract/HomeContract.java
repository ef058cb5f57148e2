/*
 * Pairs the home view with its presenter: the view is handed its presenter through setPresenter,
 * and a presenter load ends either in hideLoading followed by showSongs, or in showEmpty.
 */
package com.drabedex.module.like.home.contract;

import com.drabedex.module.common.base.BasePresenter;
import com.drabedex.module.common.base.BasePresenter2;
import com.drabedex.module.common.bean.SongEntity;

import java.util.List;

public interface HomeContract {

    interface HomeViewContract extends BasePresenter2<HomePresenterContract> {

        /**
         * HomePresenter passes the topics first, then the hot list, then the catid 3076 list.
         */
        void showSongs(List<SongEntity> topicList,List<SongEntity> hotList,List<SongEntity> newsList);

        void showEmpty();

        void hideLoading();

    }

    interface HomePresenterContract extends BasePresenter {

        void loadData();

    }
}
