// Stand-in for the feed-ad SDK's listener interface (the stand-in never calls it).
package com.drabedex.android.songs.proguard;

import android.view.View;

public interface AdListener {
    void onAdLoaded(View view);

    void onAdViewCallback(AdViewCallback callback);

    void onAdFailed(int code, String msg);

    void onAdClicked();
}
