// Stand-in for the Umeng share SDK's ContextUtil: the context is the one given to UMShareAPI.get
// or UMConfigure.init; before either, there is none and the package name is null.
package com.umeng.socialize.utils;

import android.content.Context;

public class ContextUtil {
    private static Context context;

    public static void setContext(Context c) {
        if (c != null) {
            context = c.getApplicationContext();
        }
    }

    public static String getPackageName() {
        return context == null ? null : context.getPackageName();
    }
}
