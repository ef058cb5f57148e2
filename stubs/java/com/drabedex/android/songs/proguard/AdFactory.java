// Stand-in for the feed-ad SDK the songs player uses (obfuscated as proguard.AdFactory): it makes a
// loader that loads nothing, so no ad is ever delivered.
package com.drabedex.android.songs.proguard;

import android.app.Activity;

public class AdFactory {
    public static AdLoader create(Activity activity, String placementId, AdListener listener) {
        return new AdLoader();
    }
}
