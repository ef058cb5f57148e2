/*
 * Reads the channel name from the app's manifest meta-data, and falls back to "unknown" when the
 * entry is missing or the lookup fails.
 */
package com.drabedex.module.common.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The distribution channel: meta-data UMENG_CHANNEL, else "unknown".
 */
public class ChannelUtils {

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, and a numeric entry comes
            // back as a number, hence String.valueOf.
            Object channel = info.metaData == null ? null : info.metaData.get("UMENG_CHANNEL");
            if (channel != null) {
                return String.valueOf(channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "unknown";
    }
}
