// Stand-in for the Tencent X5 WebChromeClient: the WebView stand-in calls it from Android's own
// android.webkit.WebChromeClient.
package com.tencent.smtt.sdk;

public class WebChromeClient {
    public void onProgressChanged(WebView view, int newProgress) {
    }
}
