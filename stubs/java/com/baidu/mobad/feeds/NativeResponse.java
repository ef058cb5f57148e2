// Stand-in for the Baidu mobads SDK's native ad item. The BaiduNative stand-in never delivers one.
package com.baidu.mobad.feeds;

import android.view.View;

public interface NativeResponse {
    interface AdInteractionListener {
        void onAdClick();

        void onAdUnionClick();

        void onADExposed();

        void onADStatusChanged();
    }

    void registerViewForInteraction(View view, AdInteractionListener listener);

    String getTitle();

    String getDesc();

    String getImageUrl();

    String getAdLogoUrl();

    String getBaiduLogoUrl();

    void handleClick(View view);
}
