/*
 * Shows the play URL of the SongEntity passed as the "song" extra inside the SDK's WebView, and
 * loads it one second after the views are set up. A chrome client drives the top progress bar: it
 * follows real progress up to 80, then finishes with a timed animation. A load error instead runs
 * a slower simulated progress and then reveals a tap-to-reload message. Payment-scheme links and
 * downloads are handed to other apps through ACTION_VIEW intents. Back walks the page history
 * before closing, and onDestroy cancels the pending load and destroys the WebView.
 */
package com.drabedex.module.shop;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import com.drabedex.module.common.base.BaseBackActivity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.support.NetworkUtils;
import com.drabedex.module.common.widget.HProgressBarLoading;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class ShopWebActivity extends BaseBackActivity {
    WebView webView;
    HProgressBarLoading progressBar;
    TextView badNetView;

    /**
     * Read from the "song" intent extra in initViews; its play URL becomes url, the page the
     * WebView loads.
     */
    SongEntity song = null;
    String url = "";
    /**
     * True while the closing animation to 100 runs, so later progress reports of the same load do
     * not restart it; it is reset when that animation ends.
     */
    private boolean progressShown = false;
    @Override
    public int getLayoutId() {
        return R.layout.activity_shop_web;
    }

    @Override
    protected int getTitleResId() {
        return R.string.shop_web_title;
    }

    @Override
    public void initViews() {
        song = (SongEntity) getIntent().getSerializableExtra("song");
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (HProgressBarLoading) findViewById(R.id.top_progress);
        badNetView = (TextView) findViewById(R.id.tv_center_badnet);
        url = song.getPlayurl();
        // The first load is delayed one second through handler, and onDestroy removes this
        // runnable so it cannot run against a destroyed WebView.
        handler.postDelayed(initWebRunnable, 1000);
    }

    /**
     * Created during construction of the activity, so it posts to the thread that built it, and
     * the runnable touches the views there.
     */
    Handler handler = new Handler();
    Runnable initWebRunnable = new Runnable() {
        @Override
        public void run() {
            loadWebContent();
        }
    };

    private void loadWebContent() {
        WebSettings webSettings = webView.getSettings();
        //设置这个属性，才能执行Js代码
        webSettings.setJavaScriptEnabled(true);
        //设置本地缓存
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        //支持插件
        webSettings.setPluginsEnabled(true);
        // 设置适应Html5
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 设置可以支持缩放
        webSettings.setSupportZoom(true);
        // 设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setBuiltInZoomControls(true);
        // 隐藏原生的缩放控件android
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true); // 设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true); // 支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);
                // Progress reports are ignored while NetworkUtils reports no network, so offline
                // the bar is left exactly as it is.
                if (!NetworkUtils.isNetworkAvailable()) {
                    return;
                }
                // The fade at the end of each load leaves the bar INVISIBLE, so it is shown again
                // here on the next load or reload.
                if (View.INVISIBLE == progressBar.getVisibility()) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                // Below 80 the bar follows the real value; from 80 it animates to 100 over 3000 ms
                // once. E.g. reports 30, 60, 85, 100: the bar shows 30 and 60, 85 starts the
                // animation, and 100 returns early because progressShown is set.
                if (progress >= 80) {
                    if (progressShown) {
                        return;
                    }
                    // When the animation ends the page counts as loaded: the bad-network text is
                    // hidden and the bar fades out.
                    progressBar.animateProgress(100, 3000, new HProgressBarLoading.OnEndListener() {
                        @Override
                        public void onEnd() {
                            updateLoadState(true);
                            progressShown = false;
                        }
                    });
                    progressShown = true;
                } else {
                    progressBar.setNormalProgress(progress);
                }
            }
        });


        webView.setWebViewClient(new WebViewClient() {

            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);
                Log.e("=============onPageStarted===", "======url===" + view.getUrl());


            }

            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                Log.e("=============onPageFinished===", "======url===" + view.getUrl());

            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
                return super.shouldInterceptRequest(webView, s);
            }

            // 当用户在WebView上选择了一个请求资源的URL连接的时候，WebView会调用这个函数来决定这个URL是否加载到WebView中。
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Log.e("=============url===", "======url===" + url);
                //如果加载的url为微信支付格式
                if (url != null && url.length() > 0 && url.startsWith("weixin://wap/pay?")) {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url)); // url为微信支付返回的weixin的url
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Log.e("ShopWebActivity", "no app to open payment: " + url, e);
                    }
                    return true;
                }

                // Every other URL gets the default handling.
                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // cancel rejects the page whose certificate check failed, so that load stops.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                // Any load error hides the WebView and switches to the simulated error progress.
                showErrorProgress();
            }
        });
        // 下载请求交给外部应用打开
        webView.setDownloadListener(new DownloadHandler());
        webView.loadUrl(url);
    }

    @Override
    public void onDataLoaded() {

    }

    // 处理退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back goes through the page history first; at its start the screen is closed
                // through exitPage, and after the break the key still reaches super.onKeyDown.
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                } else {
                    exitPage();
                }
                break;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the delayed first load before the WebView is destroyed, so it cannot fire
        // afterwards.
        handler.removeCallbacks(initWebRunnable);
        webView.removeAllViews();
        webView.destroy();
    }

    void exitPage() {
        finish();
    }

    /**
     * Sets the bar to 100 and shows the bad-network text only when isOk is false. The click
     * listener is set on every call and replaces the last one; a tap hides the text, shows the
     * WebView again and reloads.
     */
    private void updateLoadState(boolean isOk) {
        progressBar.setNormalProgress(100);
        if (isOk) {
            badNetView.setVisibility(View.INVISIBLE);
        } else {
            badNetView.setVisibility(View.VISIBLE);
        }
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
     * Fades the bar out over one second and then makes it INVISIBLE, the state the progress
     * callback checks to show it again.
     */
    private void hideProgressWithFade() {
        AnimationSet animationSet = createFadeAnimation(context);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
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

        progressBar.startAnimation(animationSet);
    }

    private AnimationSet createFadeAnimation(Context context) {
        AnimationSet animationSet = new AnimationSet(context, null);

        // Runs from full opacity to none; when it ends the view would be drawn opaque again, which
        // is why the listener above hides it.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0);
        alphaAnimation.setDuration(1000);
        animationSet.addAnimation(alphaAnimation);
        return animationSet;
    }

    /**
     * Plays a simulated 7 s load: 3.5 s to 80, then 3.5 s to 100, and only then shows the
     * bad-network text through updateLoadState(false).
     */
    private void showErrorProgress() {
        webView.setVisibility(View.INVISIBLE);
        if (View.INVISIBLE == progressBar.getVisibility()) {
            progressBar.setVisibility(View.VISIBLE);
        }

        progressBar.animateProgress(80, 3_500, new HProgressBarLoading.OnEndListener() {
            @Override
            public void onEnd() {
                progressBar.animateProgress(100, 3_500, new HProgressBarLoading.OnEndListener() {
                    @Override
                    public void onEnd() {
                        updateLoadState(false);
                    }
                });
            }
        });
    }

    /**
     * If no app can handle the download URL, the ActivityNotFoundException is logged and the
     * download is dropped.
     */
    private class DownloadHandler implements DownloadListener {
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e("ShopWebActivity", "no app to open download: " + url, e);
            }
        }
    }
}
