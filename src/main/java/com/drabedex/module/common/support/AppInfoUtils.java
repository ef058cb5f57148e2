package com.drabedex.module.common.support;

import android.content.Context;

/**
 * Facts about the installed app.
 */
public class AppInfoUtils {

    /** The version name, "" when unknown. */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
