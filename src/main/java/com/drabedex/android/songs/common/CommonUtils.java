package com.drabedex.android.songs.common;

import android.content.Context;
import android.os.Environment;

import com.drabedex.module.common.bean.SettingDownPathEntity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.support.DownloadPathUtils;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.TimeUtils;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.main.updateApp.FileModel;

import java.io.File;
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

    /** The file as the main version's song, for its favourites and history (UserManager). */
    public static SongEntity toSong(FileModel model) {
        SongEntity song = new SongEntity();
        song.setConid(model.getConid());
        song.setCatid(model.getCatid());
        song.setTitle(model.getName());
        song.setPic_s(model.getImg());
        song.setPlayurl(model.getUrl());
        return song;
    }

    /** Saves the played file in the history, newest first by its createDate. */
    public static void addPlayHistory(Context context, FileModel model) {
        SongEntity song = toSong(model);
        song.setCreateDate(TimeUtils.now());
        UserManager.saveHistory(song);
    }

    /** The downloaded copy of the file, where DownloadService puts it, or "" when there is none. */
    public static String getLocalPath(FileModel model, Context context) {
        String root = getStorageRoot(context);
        if (root.length() == 0) {
            root = getDefaultRoot();
        } else if (checkRoot(root)) {
            root = resolveRoot(root, context).replace("/qinbao", "");
        }
        File file = new File(root, "qinbao/mp4/" + StringUtils.md5(model.getUrl()) + ".mp4");
        return file.exists() ? file.getPath() : "";
    }

    /** Whether the file was last played from the network with its cache not yet complete. */
    public static boolean isStreaming(Context context, FileModel model) {
        return PreferenceStore.getInstance().getIntOrZero(streamKey(model)) != 0;
    }

    public static void markStreaming(FileModel model, Context context) {
        PreferenceStore.getInstance().putInt(streamKey(model), 1);
    }

    public static void clearStreaming(FileModel model, Context context) {
        PreferenceStore.getInstance().putInt(streamKey(model), 0);
    }

    private static String streamKey(FileModel model) {
        return "streaming_" + StringUtils.md5(model.getUrl());
    }
}
