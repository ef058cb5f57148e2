package com.drabedex.module.like.vip;

import com.drabedex.module.common.base.BasePresenter;
import com.drabedex.module.common.base.BasePresenter2;
import com.drabedex.module.like.home.model.HomeDataBuffer;

/**
 * VIP tab: the view shows the topic pager and hot list; the presenter loads them.
 */
public interface VipContract {

    interface VipView extends BasePresenter2<VipPresenter> {
        void showData(HomeDataBuffer buffer);

        void showLoadError();

        void hideLoading();
    }

    interface VipPresenter extends BasePresenter {
        void loadData();
    }
}
