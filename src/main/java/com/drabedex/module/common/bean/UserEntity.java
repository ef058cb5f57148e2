/*
 * The user as read from a reply's user object and as a LitePal row, with every field held as a
 * String.
 */
package com.drabedex.module.common.bean;

import org.litepal.crud.DataSupport;

/**
 * The logged-in user (JSON "user" and LitePal table). Times are seconds.
 */
public class UserEntity extends DataSupport {

    private String uid;
    private String password;
    private String avater;
    private String baby_nikename;
    /**
     * setPoint is the only setter, so the points can be updated on a stored user while the other
     * fields stay as read.
     */
    private String point;
    private String vip;
    private String vip_time;
    private String vip_time2;

    public String getUid() {
        return uid;
    }

    public String getPassword() {
        return password;
    }

    public String getAvater() {
        return avater;
    }

    public String getBaby_nikename() {
        return baby_nikename;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getVip() {
        return vip;
    }

    public String getVip_time() {
        return vip_time;
    }

    public String getVip_time2() {
        return vip_time2;
    }
}
