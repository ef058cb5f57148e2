package com.drabedex.android.songs.internal.util;

/** Whole seconds of a media time, for the ad countdown. */
public class TimeUtils {

    public static int toSeconds(int ms) {
        return ms / 1000;
    }
}
