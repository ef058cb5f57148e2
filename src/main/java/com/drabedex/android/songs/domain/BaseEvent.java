package com.drabedex.android.songs.domain;

/**
 * EventBus message of the songs layer: tag names the sender ("1" the data sync, "2" downloads),
 * msg what happened.
 */
public class BaseEvent {
    String tag;
    String msg;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
