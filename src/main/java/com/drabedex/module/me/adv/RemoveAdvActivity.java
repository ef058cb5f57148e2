/*
 * Shows whether the user is ad-free and sets the label of a button that opens VipCenterActivity.
 * The state is recomputed in every onResume, so returning from the VIP centre reflects any change
 * in the stored user.
 */
package com.drabedex.module.me.adv;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drabedex.module.common.base.BaseBackActivity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.TimeUtils;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.me.R;
import com.drabedex.module.me.userCenter.vipCenter.VipCenterActivity;

/**
 * 免广告 (route /me/removeads): ads stay off while the user's VIP time runs, so this screen tells
 * the state and leads to the VIP centre. Callers re-read the user when it closes.
 */
public class RemoveAdvActivity extends BaseBackActivity {

    TextView stateText;
    Button vipButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_remove_adv;
    }

    @Override
    protected int getTitleResId() {
        return R.string.me_remove_ads_title;
    }

    @Override
    protected void initView() {
        stateText = (TextView) findViewById(R.id.tv_adv_state);
        vipButton = (Button) findViewById(R.id.btn_adv_vip);
        vipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RemoveAdvActivity.this, VipCenterActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserEntity user = UserManager.getUser();
        // Ad-free means vip parses to a non-zero number, or vip_time is at or after
        // TimeUtils.now() divided by 1000. For example, vip 0 with vip_time 100 still counts when
        // now()/1000 is 99. A null user is never ad-free.
        boolean adFree = user != null && (StringUtils.toInt(user.getVip()) != 0
                || StringUtils.toLong(user.getVip_time()) >= TimeUtils.now() / 1000);
        if (adFree) {
            // The date shown comes from vip_time2, a field separate from the vip_time used in the
            // check.
            stateText.setText("已免广告，有效期至：" + TimeUtils.formatDate(user.getVip_time2()));
            vipButton.setText("续费VIP");
        } else {
            stateText.setText("开通VIP会员即可免除广告");
            vipButton.setText("开通VIP");
        }
    }
}
