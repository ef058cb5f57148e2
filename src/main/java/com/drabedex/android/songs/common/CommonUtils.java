package com.drabedex.android.songs.common;

import android.content.Context;
import android.os.Environment;

import com.drabedex.module.common.bean.SettingDownPathEntity;
import com.drabedex.module.common.support.DownloadPathUtils;
import com.drabedex.module.common.support.PreferenceStore;

import java.util.List;

/**
 * Helpers of the songs layer that have no counterpart in the main version. Its prefs go through
 * PreferenceStore at the call sites.
 */
public class CommonUtils {

    /**
     * The storage root the user chose in the settings (pref "settingDownPath" picks one of
     * DownloadPathUtils' folders, as the main DownloadManager reads it), or "" for the default.
     */
    public static String getStorageRoot(Context context) {
        List<SettingDownPathEntity> paths = DownloadPathUtils.getSettingPaths(context);
        if (PreferenceStore.getInstance().getInt("settingDownPath", 0) != 0 && paths.size() > 1) {
            return paths.get(1).getPath();
        }
        return "";
    }

    public static String getDefaultRoot() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** True when the stored root names a folder inside "qinbao" rather than the root itself. */
    public static boolean checkRoot(String root) {
        return root.contains("/qinbao");
    }

    /** Cuts a stored folder back to its ".../qinbao" part. */
    public static String resolveRoot(String root, Context context) {
        return root.substring(0, root.indexOf("/qinbao") + "/qinbao".length());
    }

    /** The old home screen's "hot" marks; no screen of this build shows them, so nothing is updated. */
    public static void updateHotFlags(Context context) {
    }

    /** See updateHotFlags. */
    public static void updateHotViews(Context context) {
    }

    /** The old home screen's new-download mark; no screen of this build shows it. */
    public static void markDownloaded(Context context, String flag) {
    }

    /** The old home screen's end-of-sync hook; no screen of this build waits for it. */
    public static void onDataSyncFinished(Context context) {
    }
}
