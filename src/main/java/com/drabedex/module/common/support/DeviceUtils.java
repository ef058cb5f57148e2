package com.drabedex.module.common.support;

import android.content.Context;
import android.provider.Settings;

/**
 * Device and package facts.
 */
public class DeviceUtils {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The Android id of the device, "" when unknown. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** Key of the int pref that hides the Me tab's banner when not 0. */
    public static String getPrefKey() {
        return "me_banner_hidden";
    }
}
