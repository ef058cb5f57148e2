// Stand-in for the Baidu mobads SDK's splash ad: shows nothing. No ad service is reachable, so
// the load reports onAdFailed on the main looper, never onADLoaded or onAdPresent.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd {
    public static void setAppSid(Context context, String appSid) {
    }

    public SplashAd(Context context, ViewGroup container, final SplashAdListener listener, String placeId, boolean canClick) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed("ad service not available");
            }
        });
    }
}
