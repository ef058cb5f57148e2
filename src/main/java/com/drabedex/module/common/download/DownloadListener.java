package com.drabedex.module.common.download;

/**
 * Status of a download, keyed by its URL. progress is a fraction from 0 to 1.
 */
public interface DownloadListener {

    void onStart(String url);

    void onProgress(String url, float progress);

    void onPause(String url);

    void onFinish(String url);
}
