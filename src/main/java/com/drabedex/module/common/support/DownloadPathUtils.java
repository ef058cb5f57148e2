package com.drabedex.module.common.support;

import android.content.Context;
import android.os.Environment;

import com.drabedex.module.common.bean.SettingDownPathEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The folders downloads may go to: the shared storage first, then the app's own external folder.
 */
public class DownloadPathUtils {

    public static List<SettingDownPathEntity> getSettingPaths(Context context) {
        List<SettingDownPathEntity> paths = new ArrayList<>();
        paths.add(new SettingDownPathEntity(new File(Environment.getExternalStorageDirectory(), "qinbao/mp4").getPath()));
        File own = context.getExternalFilesDir(null);
        if (own != null) {
            paths.add(new SettingDownPathEntity(new File(own, "qinbao/mp4").getPath()));
        }
        return paths;
    }

    /** The same folders as paths, where players look for downloaded files. */
    public static List<String> getDownloadPaths(Context context) {
        List<String> dirs = new ArrayList<>();
        for (SettingDownPathEntity path : getSettingPaths(context)) {
            dirs.add(path.getPath());
        }
        return dirs;
    }
}
