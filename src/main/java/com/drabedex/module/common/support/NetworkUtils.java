/*
 * Answers connectivity questions from the system's active network, read through the stored
 * application context.
 */
package com.drabedex.module.common.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtils {

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) PrefKeys.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager counts as no network, so both checks return false.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifi() {
        NetworkInfo info = activeNetwork();
        // Only a connected Wi-Fi link counts; mobile data or a disconnected Wi-Fi gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
