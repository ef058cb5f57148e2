/*
 * Shows a web page whose address comes from the "loadURL" intent extra, in the Tencent SDK
 * WebView, with its own top progress bar and a tap-to-reload error view. initViews finds the views
 * and schedules initWebView one second later through a Handler; onDestroy cancels that task before
 * destroying the WebView. The chrome client drives the progress bar and, once progress reaches 80,
 * finishes it with an animation that ends in showLoadResult. Load errors and a missing network go
 * through showNetworkError, which animates the bar to full and then shows the error view.
 * Payment-scheme links and downloads are handed to other apps through ACTION_VIEW.
 */
package com.drabedex.module.like;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.base.BaseBackActivity;
import com.drabedex.module.common.support.NetworkUtils;
import com.drabedex.module.common.widget.HProgressBarLoading;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class LikeWebActivity extends BaseBackActivity {
    /**
     * Overwritten in initViews with the launching intent's loadURL extra, which is null if the
     * extra is absent; initWebView loads it as-is.
     */
    String url = "";
    /**
     * True while the closing animation started at progress 80 is running. It stops later progress
     * callbacks from starting that animation again and is cleared when the animation ends.
     */
    private boolean pageLoaded = false;
    WebView webView;
    HProgressBarLoading progressBar;
    TextView badNetView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_like_web;
    }

    @Override
    protected int getTitleResId() {
        return R.string.like_web_title;
    }

    @Override
    public void initViews() {
        Log.e("======configViews==", "=====configViews====");
        ARouter.getInstance().inject(this);
        url = getIntent().getStringExtra("loadURL");
        webView = (WebView) this.findViewById(R.id.webView);
        progressBar = (HProgressBarLoading) findViewById(R.id.top_progress);
        badNetView = (TextView) findViewById(R.id.tv_center_badnet);
        // Web setup waits 1000 ms after the views are found; onDestroy removes this task so it
        // cannot run once the activity is gone.
        handler.postDelayed(webInitTask, 1000);
    }

    Handler handler = new Handler();
    Runnable webInitTask = new Runnable() {
        @Override
        public void run() {
            initWebView();
        }
    };

    private void initWebView() {
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setPluginsEnabled(true);
        // Wide viewport with overview mode fits the page to the screen width; zoom works by
        // gesture while the on-screen zoom buttons stay hidden.
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setDisplayZoomControls(false);
        webSetting.setAllowFileAccess(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setDefaultTextEncodingName("utf-8");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // The network is checked on every progress update, and without one the page is
                // treated as failed even while the WebView is still loading.
                boolean isNet = NetworkUtils.isNetworkAvailable();
                Log.e("====isNet==", "======isNet==" + isNet);
                if (NetworkUtils.isNetworkAvailable() && isNet) {
                    // An earlier load may have faded the bar to INVISIBLE, so it is shown again
                    // here.
                    if (View.INVISIBLE == progressBar.getVisibility())
                        progressBar.setVisibility(View.VISIBLE);
                    // From 80 on, real progress is ignored and the bar animates to 100 over 3000
                    // ms. For example, callbacks at 85 and then 100 start only one animation,
                    // because pageLoaded is already true by the second.
                    if (progress >= 80) {
                        if (pageLoaded) return;
                        progressBar.animateProgress(100, 3000, new HProgressBarLoading.OnEndListener() {
                            @Override
                            public void onEnd() {
                                showLoadResult(true);
                                pageLoaded = false;
                            }
                        });

                        // Set just after starting the animation; onEnd clears it, so a reload can
                        // run the animation again.
                        pageLoaded = true;
                    } else {
                        progressBar.setNormalProgress(progress);
                    }
                } else {
                    showNetworkError();
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String WeiXinOpenUrl = url;
                // Links with this payment scheme go to whichever app handles them. Returning true
                // keeps the WebView from loading the scheme, also when no app is found and only a
                // log line is written.
                if (WeiXinOpenUrl.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(WeiXinOpenUrl));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("======payIntent==", "=====no activity for " + WeiXinOpenUrl);
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Every SSL error cancels the request, so a page with a certificate problem does
                // not load.
                sslErrorHandler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Every load error, whatever its code, leads to the same flow as a lost network.
                showNetworkError();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String titleText = view.getTitle();
                // A page with no title leaves the current toolbar title unchanged.
                if (!TextUtils.isEmpty(titleText)) {
                    setToolbarTitle(titleText);
                }
            }
        });
        Log.e("======loadURL==", "=====" + url);
        webView.setDownloadListener(new FileDownloadListener());
        webView.loadUrl(url);
    }

    private class FileDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            // Downloads are not saved here: the URL goes to another app through ACTION_VIEW, and a
            // missing handler is only logged.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e("======download==", "=====no activity for " + url);
            }
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps back through the WebView history and consumes the key. With no history
        // left, it finishes the activity and still passes the key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            finishPage();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending setup task is removed first, so initWebView cannot run against a destroyed
        // WebView.
        handler.removeCallbacks(webInitTask);
        webView.removeAllViews();
        webView.destroy();
    }

    void finishPage() {
        finish();
    }

    /**
     * is_success only decides whether the error view shows; either way the bar is set to 100 and
     * then faded out.
     */
    private void showLoadResult(boolean is_success) {
        progressBar.setNormalProgress(100);
        badNetView.setVisibility(is_success ? View.INVISIBLE : View.VISIBLE);

        // A tap hides the error view, shows the WebView again after showNetworkError hid it, and
        // reloads the page; each call replaces the previous listener.
        badNetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                badNetView.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
            }
        });
        hideProgressWithFade();
    }

    /**
     * After the fade the bar is set INVISIBLE, which is the state that onProgressChanged and
     * showNetworkError check before showing it again.
     */
    private void hideProgressWithFade() {
        AnimationSet animationSet = createFadeAnimation(context);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
        progressBar.startAnimation(animationSet);
    }

    /**
     * Holds a single 1000 ms fade from full to zero opacity; the end listener in
     * hideProgressWithFade hides the bar when it finishes.
     */
    private AnimationSet createFadeAnimation(Context ctx) {
        AnimationSet set = new AnimationSet(ctx, null);

        // fade
        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(1000);
        set.addAnimation(fadeOut);
        return set;
    }

    /**
     * Hides the page at once, then runs the bar to 80 and on to 100 over 3500 ms each, about 7
     * seconds in all, before showLoadResult(false) shows the error view.
     */
    private void showNetworkError() {
        webView.setVisibility(android.view.View.INVISIBLE);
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
}
