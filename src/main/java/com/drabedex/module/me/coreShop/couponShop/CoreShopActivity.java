/*
 * Lists coupon goods for the logged-in user and buys one on tap. onResume checks for a stored
 * user. Without one it sends the user to login and finishes; with one it calls load. load posts to
 * get_coupon_goods, fills the head text with the user's points and bought codes, and fills the
 * list with one row per good. A tap passes the good at that position to buy, which posts its goods
 * id to buy_coupon. On retcode "0", buy saves the returned user, shows the code and calls load
 * again so the points and list refresh.
 */
package com.drabedex.module.me.coreShop.couponShop;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drabedex.module.common.base.BaseBackActivity;
import com.drabedex.module.common.bean.GsonResult;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.http.HttpCallback;
import com.drabedex.module.common.http.JsonParser;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.ToastUtils;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.me.R;
import com.drabedex.module.me.data.UserApi;
import com.drabedex.module.me.data.bean.CouponGoodBuyEntity;
import com.drabedex.module.me.data.bean.CouponGoodEntity;
import com.drabedex.module.me.data.bean.GsonCouponGoodBuyResult;
import com.drabedex.module.me.data.bean.GsonCouponGoodResult;
import com.drabedex.module.me.userCenter.login.LoginActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 积分商城 (route /user/coreShop): coupons bought with the user's points; the codes bought show at
 * the top. Logged out, it opens the login screen instead.
 */
public class CoreShopActivity extends BaseBackActivity {

    TextView headText;
    ListView goodsList;
    /**
     * Replaced on each successful load. Row positions match this list's order, and the click
     * handler relies on that to pick the good.
     */
    List<CouponGoodEntity> goods = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_me_list;
    }

    @Override
    protected int getTitleResId() {
        return R.string.me_core_shop_title;
    }

    @Override
    protected void initView() {
        headText = (TextView) findViewById(R.id.tv_me_list_head);
        goodsList = (ListView) findViewById(R.id.lv_me_list);
        goodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                buy(goods.get(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserEntity user = UserManager.getUser();
        if (user == null) {
            ToastUtils.show("请先登录...");
            startActivity(new android.content.Intent(this, LoginActivity.class).putExtra("loginType", 1));
            finish();
            return;
        }
        // Runs on every resume, so the list reloads whenever the screen comes back to the front.
        load(user);
    }

    void load(UserEntity user) {
        // Points are taken from the user passed in, before the request is sent, so the head shows
        // the value held at call time.
        final String point = user.getPoint();
        UserApi.post("app/shop/get_coupon_goods", user.getUid(), user.getPassword(), null, new HttpCallback() {
            @Override
            public void onSuccess(Object body) {
                GsonCouponGoodResult result = JsonParser.fromJson(StringUtils.decode((String) body), GsonCouponGoodResult.class);
                // A missing result or data leaves the previous head and list on screen.
                if (result == null || result.getData() == null) {
                    return;
                }
                // A null goods list becomes empty, so the click handler and the row loop never see
                // null.
                goods = result.getData().getGoods() == null ? new ArrayList<CouponGoodEntity>() : result.getData().getGoods();
                StringBuilder head = new StringBuilder("我的积分：" + point);
                if (result.getData().getBuy_list() != null) {
                    for (CouponGoodBuyEntity c : result.getData().getBuy_list()) {
                        // Each bought code gets its own line under the points; two purchases add
                        // two 已兑换 lines.
                        head.append("\n已兑换：").append(c.getCode());
                    }
                }
                headText.setText(head);
                headText.setVisibility(View.VISIBLE);
                List<String> rows = new ArrayList<>();
                for (CouponGoodEntity g : goods) {
                    rows.add(g.getTitle() + "  " + g.getPoint() + "积分");
                }
                goodsList.setAdapter(new ArrayAdapter<>(CoreShopActivity.this, android.R.layout.simple_list_item_1, rows));
            }
        });
    }

    void buy(CouponGoodEntity good) {
        final UserEntity user = UserManager.getUser();
        if (user == null) {
            return;
        }
        UserApi.post("app/shop/buy_coupon", user.getUid(), user.getPassword(),
                Collections.<String, Object>singletonMap("goods_id", good.getGoods_id()), new HttpCallback() {
            @Override
            public void onSuccess(Object body) {
                String text = StringUtils.decode((String) body);
                // The same decoded text is parsed twice: once as the buy result and once as a
                // GsonResult to reach the returned user.
                GsonCouponGoodBuyResult result = JsonParser.fromJson(text, GsonCouponGoodBuyResult.class);
                if (result != null && "0".equals(result.getRetcode()) && result.getData() != null) {
                    GsonResult userResult = JsonParser.fromJson(text, GsonResult.class);
                    if (userResult.getData() != null && userResult.getData().getUser() != null) {
                        // Saves the returned user with LitePal's updateAll before load fetches the
                        // user again.
                        userResult.getData().getUser().updateAll();
                    }
                    ToastUtils.show("兑换成功：" + result.getData().getCode().getCode());
                    load(UserManager.getUser());
                } else if (result != null) {
                    // A failed purchase shows the server's message; a body that parses to null
                    // shows nothing.
                    ToastUtils.show(result.getMsg());
                }
            }
        });
    }
}
