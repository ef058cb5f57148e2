// Stand-in for the Baidu mobads SDK's banner view: shows nothing. No ad service is reachable, so
// each load reports onAdFailed on the main looper, never onAdReady or onAdShow.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
    private AdViewListener listener;
    private boolean destroyed;

    public static void setAppSid(Context context, String appSid) {
    }

    public AdView(Context context, String placeId) {
        super(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onAdFailed("ad service not available");
                }
            }
        });
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
