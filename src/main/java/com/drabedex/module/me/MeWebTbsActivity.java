/*
 * Injects the routed title and URL, shows the title, and loads the URL in an X5 WebView with
 * JavaScript on. Back presses step through the web view's history before reaching the activity,
 * and the web view is destroyed along with the activity.
 */
package com.drabedex.module.me;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.base.BaseBackActivity;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Web page on the X5 web view (route /me/webTbs, extras "title" and "loadURL"), opened by the Me
 * tab's banner. The page's own title replaces the routed one once it has loaded.
 */
public class MeWebTbsActivity extends BaseBackActivity {

    @Autowired
    String title = "";
    @Autowired(name = "loadURL")
    String url = "";

    WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_me_web_tbs;
    }

    @Override
    public void initViews() {
        // Must run before title and url are read; without it both stay empty strings.
        ARouter.getInstance().inject(this);
        setToolbarTitle(title);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A page with an empty title keeps the routed one.
                if (!TextUtils.isEmpty(view.getTitle())) {
                    setToolbarTitle(view.getTitle());
                }
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity closes only once the web view has
        // no page to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }
}
