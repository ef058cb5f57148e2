/*
 * Fills the profile views from the stored user once in initView; its logout button clears that
 * user and closes the screen.
 */
package com.drabedex.module.me.userCenter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.module.common.base.BaseBackActivity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.image.ImageLoader2;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.me.R;

/**
 * The signed-in user's profile (route /userCenter/userinfo): avatar, nickname, id and points, and
 * logout, which clears the stored user.
 */
public class UserInfoActivity extends BaseBackActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected int getTitleResId() {
        return R.string.me_user_info_title;
    }

    @Override
    protected void initView() {
        UserEntity user = UserManager.getUser();
        // With no stored user the screen closes before any view is touched.
        if (user == null) {
            finish();
            return;
        }
        // ic_sign_in is the placeholder handed to ImageLoader2 for the avatar.
        ImageLoader2.load(this, user.getAvater(), (ImageView) findViewById(R.id.iv_user_head), R.drawable.ic_sign_in);
        ((TextView) findViewById(R.id.tv_user_name)).setText(user.getBaby_nikename());
        ((TextView) findViewById(R.id.tv_user_id)).setText("ID：" + user.getUid());
        ((TextView) findViewById(R.id.tv_user_point)).setText("积分：" + user.getPoint());
        ((Button) findViewById(R.id.btn_logout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout runs before finish, so the user is already cleared by the time the
                // previous screen shows again.
                UserManager.logout();
                finish();
            }
        });
    }
}
