/*
 * Redeems a typed code for the signed-in user and shows the codes redeemed before. Both requests
 * go through UserApi.post with the stored user's uid and password. The button sends the trimmed
 * text to exchange. On success, exchange saves the returned user and calls loadRecords again so
 * the new code appears in the list. loadRecords also runs once when the screen opens.
 */
package com.drabedex.module.me.exchangeCode;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.drabedex.module.common.base.BaseBackActivity;
import com.drabedex.module.common.bean.GsonResult;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.http.HttpCallback;
import com.drabedex.module.common.http.JsonParser;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.TimeUtils;
import com.drabedex.module.common.support.ToastUtils;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.me.R;
import com.drabedex.module.me.data.UserApi;
import com.drabedex.module.me.data.bean.ExchangeCodeEntity;
import com.drabedex.module.me.data.bean.GsonExchangeCodeResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 兑换码: redeems a code on the server, which adds the goods' VIP time to the user; the stored
 * user is replaced by the one it returns. Below, the codes redeemed before.
 */
public class ExchangeCodeActivity extends BaseBackActivity {

    EditText codeEdit;
    ListView recordList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_exchange_code;
    }

    @Override
    protected int getTitleResId() {
        return R.string.me_exchange_title;
    }

    @Override
    protected void initView() {
        codeEdit = (EditText) findViewById(R.id.et_exchange_code);
        recordList = (ListView) findViewById(R.id.lv_me_list);
        ((Button) findViewById(R.id.btn_exchange)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exchange(codeEdit.getText().toString().trim());
            }
        });
        loadRecords();
    }

    void exchange(String code) {
        UserEntity user = UserManager.getUser();
        // Login is checked before the code, so a signed-out user with an empty field sees the
        // login message.
        if (user == null) {
            ToastUtils.show("请先登录...");
            return;
        }
        if (code.isEmpty()) {
            ToastUtils.show("请输入兑换码");
            return;
        }
        // The code is the only extra field, and UserApi.post merges it into the data next to uid
        // and password.
        UserApi.post("app/shop/exchange_code", user.getUid(), user.getPassword(), Collections.<String, Object>singletonMap("code", code), new HttpCallback() {
            @Override
            public void onSuccess(Object body) {
                // The body is decoded with StringUtils.decode before Gson parses it; a null result
                // is treated as a failure below.
                GsonResult result = JsonParser.fromJson(StringUtils.decode((String) body), GsonResult.class);
                // Success needs retcode "0" and a user inside data; any other answer falls to the
                // toast below, which shows the server's msg whenever the body parsed at all.
                if (result != null && "0".equals(result.getRetcode()) && result.getData() != null
                        && result.getData().getUser() != null) {
                    // LitePal's updateAll with no condition writes the returned user's values over
                    // the stored rows. Clearing the field afterwards keeps a second tap from
                    // resending the same code.
                    result.getData().getUser().updateAll();
                    ToastUtils.show("兑换成功");
                    codeEdit.setText("");
                    loadRecords();
                } else {
                    ToastUtils.show(result == null ? "兑换失败" : result.getMsg());
                }
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.show("网络错误，请稍后再试");
            }
        });
    }

    void loadRecords() {
        UserEntity user = UserManager.getUser();
        // When signed out, no request is made and the list is left as it is.
        if (user == null) {
            return;
        }
        UserApi.post("app/shop/get_exchange_list", user.getUid(), user.getPassword(), null, new HttpCallback() {
            @Override
            public void onSuccess(Object body) {
                GsonExchangeCodeResult result = JsonParser.fromJson(StringUtils.decode((String) body), GsonExchangeCodeResult.class);
                List<String> rows = new ArrayList<>();
                if (result != null && result.getData() != null && result.getData().getBuy_list() != null) {
                    for (ExchangeCodeEntity e : result.getData().getBuy_list()) {
                        // Each row holds the code, the goods title and the formatted create time,
                        // two spaces apart, e.g. "A1  T  date". A code without goods keeps an
                        // empty title between the separators.
                        rows.add(e.getCode() + "  " + (e.getGoods() == null ? "" : e.getGoods().getTitle())
                                + "  " + TimeUtils.formatDate(e.getCreate_at()));
                    }
                }
                // A new adapter is set on every answer, so an unparsed or empty answer leaves the
                // list empty.
                recordList.setAdapter(new ArrayAdapter<>(ExchangeCodeActivity.this, android.R.layout.simple_list_item_1, rows));
            }
        });
    }
}
