/*
 * Activity that inflates the pending-notification layout, finds its WebView and then, from
 * onCreate, calls loadPendingUrl, which loads a URL into the view only when the activity has an
 * intent and the URL is non-empty.
 */
package com.drabedex.module.common.banner;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebView;

import com.drabedex.module.common.R;

public class AdPendingActivity extends Activity {

    private static final String TAG = AdPendingActivity.class.getClass().getSimpleName();

    private WebView webView;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_pending);

        // The WebView must be assigned before loadPendingUrl runs, because that method
        // dereferences it.
        webView = (WebView) findViewById(R.id.wv_webview);

        loadPendingUrl();
    }

    private void loadPendingUrl() {
        if (getIntent() != null) {
            final String url = null;
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }
    }
}
