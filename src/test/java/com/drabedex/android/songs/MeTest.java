package com.drabedex.android.songs;

import android.content.Intent;
import android.widget.EditText;

import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.me.R;
import com.drabedex.module.me.userCenter.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MeTest extends SandboxTest {

    private static LoginActivity login(String mobile, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("loginType", 1)).setup().get();
        ((EditText) a.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        a.findViewById(R.id.btn_login).performClick();
        runFor(1000);
        return a;
    }

    @Test
    public void loginStoresTheServersUser() {
        LoginActivity a = login("13800000002", "vip123");
        assertTrue(a.isFinishing());
        assertEquals("10002", UserManager.getUser().getUid());
        assertEquals("2", UserManager.getUser().getVip());
    }

    @Test
    public void wrongPasswordShowsTheRefusal() {
        LoginActivity a = login("13800000001", "nope");
        assertFalse(a.isFinishing());
        assertEquals("用户名或密码错误!", ShadowToast.getTextOfLatestToast());
        assertNull(UserManager.getUser());
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyRequest() {
        server.stop();
        login("13800000001", "");
        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
    }
}
