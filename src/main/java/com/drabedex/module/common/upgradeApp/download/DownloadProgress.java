package com.drabedex.module.common.upgradeApp.download;

/**
 * Progress of the app-upgrade download.
 */
public class DownloadProgress {

    public interface Listener {
        /** Percent done, 0 to 100. */
        void onProgress(long progress);
    }
}
