/*
 * Shows a web page in a WebView whose title and URL come from ARouter extras, with a top progress
 * bar and an error panel that has a reload control. initViews injects the extras, looks up the
 * views and posts loadRunnable, which runs initWebView one second later to configure settings,
 * cookies and clients and load the URL. Progress callbacks drive the bar. Below 80 it follows the
 * page; at 80 or more it animates to 100 and fades out. A missing network or a load error hides
 * the WebView and runs the bar to 100 before showing the error panel. The progressDone flag stops
 * that final animation from restarting while it runs.
 */
package com.drabedex.module.me;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.base.BaseBackActivity;
import com.drabedex.module.common.support.NetworkUtils;
import com.drabedex.module.common.widget.HProgressBarLoading;

public class MeWebActivity extends BaseBackActivity {

    WebView webView;
    HProgressBarLoading progressBar;

    LinearLayout errorLayout;
    Button reloadButton;
    TextView badNetText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_me_web;
    }
    @Override
    protected int getTitleResId() {
        return R.string.me_web_title;
    }

    /**
     * Filled by ARouter.inject from extras named "title" and "loadURL". The empty defaults stay
     * when the caller passes none.
     */
    @Autowired
    String title = "";
    // The route and its callers pass the page as "loadURL".
    @Autowired(name = "loadURL")
    String url = "";

    /**
     * inject must run before setToolbarTitle(title) and before loadRunnable reads url; otherwise
     * both would still hold the empty defaults.
     */
    @Override
    public void initViews() {
        Log.e("======configViews==", "=====configViews====");
        ARouter.getInstance().inject(this);
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (HProgressBarLoading) findViewById(R.id.top_progress);
        errorLayout = (LinearLayout) findViewById(R.id.lin_msg);
        reloadButton = (Button) findViewById(R.id.btn_reset);
        badNetText = (TextView) findViewById(R.id.tv_center_badnet);
        setToolbarTitle(title);
        // WebView 延迟一秒再初始化并加载
        handler.postDelayed(loadRunnable, 1000);
    }

    @Override
    public void bindListeners() {
        // Undoes what showErrorProgress and showLoadResult(false) set, making the WebView visible
        // again before it reloads the current page.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorLayout.setVisibility(View.INVISIBLE);
                badNetText.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
            }
        });
    }
    /**
     * Runs once, from loadRunnable on the main thread, about a second after initViews.
     */
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // Available from API 21. Compatibility mode lets an HTTPS page load some HTTP
            // subresources instead of blocking all of them.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true); // 支持缩放
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setDatabaseEnabled(true); //为WebView开启JavaScript数据库

        // 支持通过JS打开新窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);

        settings.setDefaultTextEncodingName("utf-8");

        // Third-party cookies are enabled per WebView and only from API 21. File-scheme and
        // general cookie acceptance are set on the process-wide CookieManager.
        CookieManager cookieManager = CookieManager.getInstance();
        if(Build.VERSION.SDK_INT >= 21) {
            cookieManager.setAcceptThirdPartyCookies(webView,true);
        }
        CookieManager.setAcceptFileSchemeCookies(true);
        cookieManager.setAcceptCookie(true);
        cookieManager.acceptCookie();
        //设置WebChromeClient类
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Any progress callback made while the network reports unavailable starts the
                // error animation instead of updating the bar.
                final boolean isNet = NetworkUtils.isNetworkAvailable();
                Log.e("====isNet==", "======isNet==" + isNet);
                if (NetworkUtils.isNetworkAvailable()&&isNet) { //有网络连接
                    if (View.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    // From 80% the bar animates to 100 over 3000 ms and only then calls
                    // showLoadResult(true). progressDone is set right after the animation starts,
                    // so callbacks at 85, 95 and 100 start one animation, not three. onEnd clears
                    // it so a later reload can run the finishing animation again.
                    if (newProgress >= 80) {
                        if (progressDone) {
                            return;
                        }
                        progressBar.animateProgress(100, 3000, new HProgressBarLoading.OnEndListener() {
                            @Override
                            public void onEnd() {
                                showLoadResult(true);
                                progressDone = false;
                            }
                        });
                        progressDone = true;
                    } else {
                        progressBar.setNormalProgress(newProgress);
                    }
                } else {
                    showErrorProgress();
                }
            }
        });
        //WebViewClient就是帮助WebView处理各种通知、请求事件的
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("======payIntent==", "no activity for " + url, e);
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时不继续加载（默认实现会取消请求）
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Each reported load error runs the same two-stage animation that ends in the
                // error panel.
                showErrorProgress();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String webTitle = view.getTitle();
                // The page title replaces the extras title only when it is non-empty and does not
                // contain "kidsapp.example"; otherwise the toolbar keeps its current title.
                if (!TextUtils.isEmpty(webTitle) && !webTitle.contains("kidsapp.example")) {
                    setToolbarTitle(webTitle);
                }
            }
        });
        Log.e("======loadURL==", "=====" + url);
        webView.setDownloadListener(new ViewDownloadListener());
        webView.loadUrl(url);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history. With no history left it finishes through
        // close(), and the key is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.webView.canGoBack()) {
                this.webView.goBack();
                return true;
            }
            this.close();
        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the activity ends within the first second, removing loadRunnable keeps initWebView
        // from configuring and loading a WebView that is about to be destroyed.
        handler.removeCallbacks(loadRunnable);
        webView.removeAllViews();
        webView.destroy();
    }
    void close() {
        finish();
    }
    /**
     * On success the bad-network text and error panel are hidden; on failure they are shown. In
     * both cases the bar is set to 100 and faded out. The text is given the same reload behaviour
     * as reloadButton, set again on each call.
     */
    private void showLoadResult(boolean success) {
        progressBar.setNormalProgress(100);
        badNetText.setVisibility(success ? View.INVISIBLE : View.VISIBLE);
        errorLayout.setVisibility(success ? View.INVISIBLE : View.VISIBLE);

        badNetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorLayout.setVisibility(View.INVISIBLE);
                badNetText.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
            }
        });
        fadeOutProgress();
    }

    /**
     * The alpha animation only draws the fade. The listener sets the bar INVISIBLE at the end so
     * it stays hidden, and onProgressChanged shows it again on the next load.
     */
    private void fadeOutProgress() {
        AnimationSet set = createFadeAnimation(context);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        progressBar.startAnimation(set);
    }

    private AnimationSet createFadeAnimation(Context context) {
        AnimationSet set = new AnimationSet(context, null);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(1000);
        set.addAnimation(alphaAnimation);
        return set;
    }

    /**
     * Hides the WebView, then chains two bar animations, to 80 and then to 100, at 3500 ms each.
     * That is about seven seconds before showLoadResult(false) shows the error panel.
     */
    private void showErrorProgress() {
        webView.setVisibility(View.INVISIBLE);
        if (View.INVISIBLE == progressBar.getVisibility()) {
            progressBar.setVisibility(View.VISIBLE);
        }
        progressBar.animateProgress(80, 3500, new HProgressBarLoading.OnEndListener() {
            @Override
            public void onEnd() {
                progressBar.animateProgress(100, 3500, new HProgressBarLoading.OnEndListener() {
                    @Override
                    public void onEnd() {
                        showLoadResult(false);
                    }
                });
            }
        });

    }
    /**
     * The download URL is passed to any activity that can view it. The file is not fetched inside
     * this activity, and when no handler exists the failure is only logged.
     */
    private class ViewDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String ua, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            try {
                MeWebActivity.this.startActivity(i);
            } catch (ActivityNotFoundException e) {
                Log.e("======download==", "no activity for " + url, e);
            }
        }
    }
    /**
     * True from the start of the finishing animation in onProgressChanged until that animation's
     * onEnd.
     */
    private boolean progressDone = false;
    /**
     * Created during construction, so it is bound to the main thread's looper; loadRunnable
     * therefore runs on the UI thread, where WebView calls belong.
     */
    Handler handler = new Handler();
    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            initWebView();
        }
    };
}
