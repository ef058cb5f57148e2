// Stand-in for the feed-ad SDK's loader: load() fetches nothing and calls no listener method.
package com.drabedex.android.songs.proguard;

public class AdLoader {
    public void load() {
    }
}
