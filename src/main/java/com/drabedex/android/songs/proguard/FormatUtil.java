package com.drabedex.android.songs.proguard;

import java.util.Locale;

/** Sizes for the download progress text. */
public class FormatUtil {

    /** "done/total" in MB with one decimal, e.g. "1.5M/4.0M". */
    public static String formatProgressSize(long finished, long total) {
        return String.format(Locale.US, "%.1fM/%.1fM", finished / 1048576f, total / 1048576f);
    }
}
