package com.drabedex.android.songs.download;

/** Steps of one download, called on the main thread. */
public interface DownloadListener {
    void onStart2();

    void onConnecting2();

    void onConnected2(long total, boolean isRangeSupport);

    void onProgress2(long finished, long total, int progress);

    void onCompleted2();

    void onPaused();

    void onCanceled();

    void onFailed2(DownloadException e);
}
