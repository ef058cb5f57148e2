// Stand-in for the feed-ad SDK's view callback interface (the stand-in never hands one out).
package com.drabedex.android.songs.proguard;

import android.view.View;

public interface AdViewCallback {
    void show(View view);
}
