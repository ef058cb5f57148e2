/*
 * Shows short or long toasts, by default on the application context stored in PrefKeys.
 */
package com.drabedex.module.common.support;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts on the application context.
 */
public class ToastUtils {

    public static void show(String msg) {
        // PrefKeys.setAppContext must have run first, because until then the context passed on is
        // null.
        show(msg, PrefKeys.getAppContext());
    }

    public static void show(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String msg) {
        Toast.makeText(PrefKeys.getAppContext(), msg, Toast.LENGTH_LONG).show();
    }
}
