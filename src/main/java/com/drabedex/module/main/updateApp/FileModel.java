/*
 * Holds one downloadable file's details (ids, name, image, url, progress, size and time strings)
 * plus an int status that drives two label lookups. The status is meant to be one of the eight
 * STATUS_ constants. getButtonText and getStatusText each map it to display text with a switch,
 * and both fall back to the not-downloaded label for any other value. Setters store values as
 * given, with no checks.
 */
package com.drabedex.module.main.updateApp;

import java.io.Serializable;

public class FileModel implements Serializable {
    String catName;
    int catid;
    int conid;
    String downloadPerSize;
    int fileid;
    String img;
    int isPaused;
    int isWait;
    String name;
    int progress;
    int states;
    /**
     * status is the only private field. The other fields are package-private, so classes in this
     * package can read them without the getters.
     */
    private int status;
    String updateTime;
    String url;
    /**
     * Codes run from 0 to 7. STATUS_NOT_DOWNLOAD (0) has no case of its own in either switch
     * below; it reaches the default branch.
     */
    public  static final  int STATUS_NOT_DOWNLOAD = 0;
    public  static final  int STATUS_CONNECTING = 1;
    public  static final  int STATUS_CONNECT_ERROR = 2;
    public  static final  int STATUS_DOWNLOADING = 3;
    public  static final  int STATUS_PAUSED = 4;
    public  static final  int STATUS_DOWNLOAD_ERROR = 5;
    public  static final  int STATUS_COMPLETE= 6;
    public  static final  int STATUS_WAITING = 7;
    /**
     * Returns the action label for the current status. Both error states give "Try Again". Any
     * value outside 1 to 7 gives "Download": for example, status 0 or 42 both return "Download".
     */
    public String getButtonText() {
        switch (status){
            case STATUS_CONNECTING:return "Cancel";
            case STATUS_CONNECT_ERROR:return "Try Again";
            case STATUS_PAUSED:return "Resume";
            case STATUS_DOWNLOADING:return "Pause";
            case STATUS_DOWNLOAD_ERROR:return "Try Again";
            case STATUS_COMPLETE:return "Install";
            case STATUS_WAITING:return "Waiting";
            default:return "Download";
        }
    }

    public String getCatName() {
        return this.catName;
    }

    public int getCatid() {
        return this.catid;
    }

    public int getConid() {
        return this.conid;
    }

    public String getDownloadPerSize() {
        return this.downloadPerSize;
    }

    public int getFileid() {
        return this.fileid;
    }

    public String getImg() {
        return this.img;
    }

    public int getIsPaused() {
        return this.isPaused;
    }

    public int getIsWait() {
        return this.isWait;
    }

    public String getName() {
        return this.name;
    }

    public int getProgress() {
        return this.progress;
    }

    public int getStates() {
        return this.states;
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * Returns the state label for the current status. Any value outside 1 to 7 gives "Not
     * Download", the same fallback rule as getButtonText.
     */
    public String getStatusText() {
        switch (status){
            case STATUS_CONNECTING:return "Connecting";
            case STATUS_CONNECT_ERROR:return "Connect Error";
            case STATUS_PAUSED:return "Pause";
            case STATUS_DOWNLOADING:return "Downloading";
            case STATUS_DOWNLOAD_ERROR:return "Download Error";
            case STATUS_COMPLETE:return "Complete";
            case STATUS_WAITING:return "Waiting";
            default:return "Not Download";
        }
    }

    public String getUpdateTime() {
        return this.updateTime;
    }

    public String getUrl() {
        return this.url;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public void setCatid(int catid) {
        this.catid = catid;
    }

    public void setConid(int conid) {
        this.conid = conid;
    }

    public void setDownloadPerSize(String downloadPerSize) {
        this.downloadPerSize = downloadPerSize;
    }

    public void setFileid(int fileid) {
        this.fileid = fileid;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIsPaused(int isPaused) {
        this.isPaused = isPaused;
    }

    public void setIsWait(int isWait) {
        this.isWait = isWait;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setStates(int states) {
        this.states = states;
    }

    /**
     * Accepts any int. A value that is not a STATUS_ constant makes both label methods return
     * their defaults.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
