package com.drabedex.module.common.util;

/**
 * Kind of a media URL as the lists treat it.
 */
public class MediaTypeUtils {

    /** 5 for audio (".mp3"), which the video lists do not play; 1 for anything else. */
    public static int getPlayCode(String url) {
        return url != null && url.toLowerCase().endsWith(".mp3") ? 5 : 1;
    }

    /** Milliseconds as "mm:ss". */
    public static String formatTime(int ms) {
        int seconds = ms / 1000;
        return String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
