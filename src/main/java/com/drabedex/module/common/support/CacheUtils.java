package com.drabedex.module.common.support;

import android.content.Context;

import java.io.File;

/** Where the player keeps the videos it caches while playing. */
public class CacheUtils {
    public static File getVideoCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "video-cache");
        dir.mkdirs();
        return dir;
    }
}
