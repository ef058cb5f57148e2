// Stand-in for the Umeng common SDK (UMConfigure): records nothing, sends nothing, has no device id.
package com.umeng.commonsdk;

import android.content.Context;

import com.umeng.socialize.utils.ContextUtil;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        ContextUtil.setContext(context);
    }

    public static void setLogEnabled(boolean enabled) {
    }

    /** No Umeng id is issued here, so there is none to give. */
    public static String getUMIDString(Context context) {
        return null;
    }
}
