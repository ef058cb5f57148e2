/*
 * Sends the typed mobile number and password to user/login/. On success it stores the returned
 * user and closes with RESULT_OK. The request body is the JSON of both fields, encoded by
 * StringUtils.encode and sent as the data parameter, the same form UserApi uses. The login button
 * is disabled while a request is open, and each of the three callbacks enables it again.
 */
package com.drabedex.module.me.userCenter.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drabedex.module.common.base.BaseBackActivity;
import com.drabedex.module.common.bean.GsonResult;
import com.drabedex.module.common.http.HttpCallback;
import com.drabedex.module.common.http.HttpRequest;
import com.drabedex.module.common.http.JsonParser;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.ToastUtils;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.me.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Login with mobile number and password (route /userCenter/login). The user the server returns is
 * stored, so UserManager.getUser() gives it; callers read it back after this screen finishes.
 */
public class LoginActivity extends BaseBackActivity {

    EditText mobileEdit;
    EditText passwordEdit;
    Button loginButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected int getTitleResId() {
        return R.string.me_login_title;
    }

    @Override
    protected void initView() {
        mobileEdit = (EditText) findViewById(R.id.et_mobile);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the mobile number is trimmed; the password is sent exactly as typed, spaces
                // included.
                login(mobileEdit.getText().toString().trim(), passwordEdit.getText().toString());
            }
        });
    }

    void login(String mobile, String password) {
        // Empty fields stop here with a toast, and no request is sent.
        if (mobile.isEmpty() || password.isEmpty()) {
            ToastUtils.show("请输入手机号和密码");
            return;
        }
        // The button is disabled so repeated taps cannot send a second login while one is pending.
        loginButton.setEnabled(false);
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("password", password);
        String data = StringUtils.encode(new Gson().toJson(map));
        // The request is built directly here rather than through UserApi.post, which would add a
        // uid and password.
        new HttpRequest.Builder().url("https://a.songhost.example/").path("user/login/").param("data", data).build().post(new HttpCallback() {
            @Override
            public void onSuccess(Object body) {
                loginButton.setEnabled(true);
                GsonResult result = JsonParser.fromJson(StringUtils.decode((String) body), GsonResult.class);
                // Success needs retcode "0" and a user inside data; otherwise the server's msg is
                // shown if the body parsed.
                if (result != null && "0".equals(result.getRetcode()) && result.getData() != null
                        && result.getData().getUser() != null) {
                    UserManager.saveUser(result.getData().getUser());
                    ToastUtils.show("登录成功");
                    // RESULT_OK tells a caller that started this screen for a result that a user
                    // is now stored.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils.show(result == null ? "登录失败" : result.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Both error paths enable the button again, so the user can retry.
                loginButton.setEnabled(true);
                ToastUtils.show("登录失败");
            }

            @Override
            public void onFailure(String msg) {
                loginButton.setEnabled(true);
                ToastUtils.show("网络错误，请稍后再试");
            }
        });
    }
}
