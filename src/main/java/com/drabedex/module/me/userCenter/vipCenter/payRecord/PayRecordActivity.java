/*
 * Shows the signed-in user's purchase records as plain text rows. initView leaves at once when
 * there is no user; otherwise it posts one orders request with the user's uid and password. On
 * success it decodes and parses the body, builds one line per order and fills the list. The header
 * text doubles as the empty message and is visible only when no rows were built.
 */
package com.drabedex.module.me.userCenter.vipCenter.payRecord;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drabedex.module.common.base.BaseBackActivity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.http.HttpCallback;
import com.drabedex.module.common.http.JsonParser;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.TimeUtils;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.me.R;
import com.drabedex.module.me.data.UserApi;
import com.drabedex.module.me.data.bean.GsonPayRecordResult;
import com.drabedex.module.me.data.entity.OrderEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 购买记录 (login-gated, from the VIP centre): the user's paid VIP orders.
 */
public class PayRecordActivity extends BaseBackActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_me_list;
    }

    @Override
    protected int getTitleResId() {
        return R.string.me_pay_record_title;
    }

    @Override
    protected void initView() {
        final ListView list = (ListView) findViewById(R.id.lv_me_list);
        final TextView emptyText = (TextView) findViewById(R.id.tv_me_list_head);
        UserEntity user = UserManager.getUser();
        // Without a user there is nothing to ask for, so the screen closes before any request is
        // sent.
        if (user == null) {
            finish();
            return;
        }
        UserApi.post("app/shop/get_orders", user.getUid(), user.getPassword(), null, new HttpCallback() {
            @Override
            public void onSuccess(Object body) {
                GsonPayRecordResult result = JsonParser.fromJson(StringUtils.decode((String) body), GsonPayRecordResult.class);
                List<String> rows = new ArrayList<>();
                // A body that fails to parse, or has no data or no buy_list, leaves rows empty,
                // which shows the empty message instead of failing.
                if (result != null && result.getData() != null && result.getData().getBuy_list() != null) {
                    for (OrderEntity o : result.getData().getBuy_list()) {
                        // For an order titled A with price 30 this gives A, two spaces, ¥30, two
                        // spaces and the formatted create_at.
                        rows.add(o.getTitle() + "  ¥" + o.getPrice() + "  " + TimeUtils.formatDate(o.getCreate_at()));
                    }
                }
                list.setAdapter(new ArrayAdapter<>(PayRecordActivity.this, android.R.layout.simple_list_item_1, rows));
                emptyText.setText("暂无购买记录");
                emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
