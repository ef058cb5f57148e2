package com.drabedex.module.common.util;

import android.util.Log;

/** Debug log lines under one tag. */
public class LogUtils {
    public static void d(String msg) {
        Log.d("songs", msg);
    }
}
