/*
 * Couples the VIP center screen and its presenter: the presenter loads prices, queries orders,
 * submits payments and refreshes the user, reporting each result through the matching view
 * callback. The view gets its presenter through setPresenter inherited via BasePresenter2.
 */
package com.drabedex.module.me.userCenter.vipCenter;

import com.drabedex.module.common.base.BasePresenter;
import com.drabedex.module.common.base.BasePresenter2;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.me.data.entity.GoodsPriceEntity;
import com.drabedex.module.me.data.entity.OrderEntity;

import java.util.List;

public interface VipCenterContract {

    interface VipPresenter extends BasePresenter {

        void updateUser(UserEntity user);
        void queryOrders(String uid,String pwd);
        void submitPayment(String uid, String password, String payChannel, double amount, int payType, String orderId);
        void loadPrices();
    }

    interface VipView extends BasePresenter2<VipPresenter> {

        void onUserLoaded(UserEntity user);
        void onOrdersLoaded(List<OrderEntity> orderList, String str);
        void onPayCompleted(UserEntity user);
        void onPricesLoaded(List<GoodsPriceEntity> pricesList);
        void onLoadStart();
        void onLoadEnd();
    }
}
