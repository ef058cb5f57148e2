// Stand-in for the Tencent X5 SSL error handler; the WebView stand-in hands it on to
// android.webkit.SslErrorHandler.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
    void cancel();
}
