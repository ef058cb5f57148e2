/*
 * Serves the VIP centre's view by loading goods prices, the user's orders and a fresh copy of the
 * user, and passing each result to a view callback. The constructor registers the presenter with
 * the view. Requests that carry a user go through UserApi.post. The price list is fetched with
 * execute and no data, so it needs no login. Payment only shows a message.
 */
package com.drabedex.module.me.userCenter.vipCenter;

import android.content.Context;

import com.drabedex.module.common.bean.GsonResult;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.http.HttpCallback;
import com.drabedex.module.common.http.HttpRequest;
import com.drabedex.module.common.http.JsonParser;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.ToastUtils;
import com.drabedex.module.me.data.UserApi;
import com.drabedex.module.me.data.bean.GsonPayRecordResult;
import com.drabedex.module.me.data.bean.GsonVipGoodResult;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The VIP centre's server side: goods prices, the user's paid orders and the refreshed user.
 */
public class VipCenterPresenter implements VipCenterContract.VipPresenter {

    private final Context context;
    private final VipCenterContract.VipView view;

    public VipCenterPresenter(VipCenterActivity activity, Context context, VipCenterContract.VipView view) {
        this.context = context;
        this.view = view;
        // The presenter registers with the view in the constructor, so the view holds it before
        // any request can be made.
        view.setPresenter(this);
    }

    /** Nothing to load ahead: prices and orders are asked for by the screen. */
    public void start(boolean refresh) {
    }

    @Override
    public void updateUser(UserEntity user) {
        // onLoadStart is matched by onLoadEnd on both success and failure.
        view.onLoadStart();
        UserApi.post("user/get_userinfo/", user.getUid(), user.getPassword(), null, new HttpCallback() {
            @Override
            public void onSuccess(Object body) {
                view.onLoadEnd();
                GsonResult result = JsonParser.fromJson(StringUtils.decode((String) body), GsonResult.class);
                if (result != null && "0".equals(result.getRetcode()) && result.getData() != null) {
                    // The user inside data is passed on even if null; only retcode "0" and a
                    // present data object are checked.
                    view.onUserLoaded(result.getData().getUser());
                }
            }

            @Override
            public void onFailure(String msg) {
                view.onLoadEnd();
            }
        });
    }

    @Override
    public void queryOrders(String uid, String pwd) {
        UserApi.post("app/shop/get_orders", uid, pwd, null, new HttpCallback() {
            @Override
            public void onSuccess(Object body) {
                GsonPayRecordResult result = JsonParser.fromJson(StringUtils.decode((String) body), GsonPayRecordResult.class);
                if (result != null && "0".equals(result.getRetcode()) && result.getData() != null) {
                    // Orders load without any load callbacks; the view receives the buy list and
                    // the data's getT() value together.
                    view.onOrdersLoaded(result.getData().getBuy_list(), result.getData().getT());
                }
            }
        });
    }

    /**
     * WeChat pay needs a prepay order from a WeChat pay service, which no code here names and
     * which is not reachable; so nothing is paid and the order stays unpaid on the server.
     */
    @Override
    public void submitPayment(String uid, String password, String payChannel, double amount, int payType, String orderId) {
        // The API object is created only to ask whether WeChat is installed, and that answer picks
        // the toast.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        ToastUtils.show(api.isWXAppInstalled() ? "微信支付暂不可用" : "请先安装微信");
        // onLoadEnd is called so the view's load state closes, even though no request ran.
        view.onLoadEnd();
    }

    @Override
    public void loadPrices() {
        // No uid or password is sent. A body that does not parse, or a retcode other than "0",
        // leaves the view without prices.
        new HttpRequest.Builder().url("https://a.songhost.example/").path("app/shop/get_vip_goods").build().execute(new HttpCallback() {
            @Override
            public void onSuccess(Object body) {
                GsonVipGoodResult result = JsonParser.fromJson(StringUtils.decode((String) body), GsonVipGoodResult.class);
                if (result != null && "0".equals(result.getRetcode()) && result.getData() != null) {
                    view.onPricesLoaded(result.getData().getGoods());
                }
            }
        });
    }
}
