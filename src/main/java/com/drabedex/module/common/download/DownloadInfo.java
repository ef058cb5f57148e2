/*
 * Holds one download's source URL, target directory and file name, fixed at construction. Nothing
 * here joins, checks or creates them; the values are kept as passed, null included.
 */
package com.drabedex.module.common.download;

/**
 * One queued download: the URL and where its file goes.
 */
public class DownloadInfo {

    private String url;
    private String dirPath;
    private String fileName;

    public DownloadInfo(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getDirPath() {
        return dirPath;
    }

    public String getFileName() {
        return fileName;
    }
}
