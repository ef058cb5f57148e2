/*
 * Holds the version reply: list version, app name, version, download URL, introduction and a set
 * of ad fields. There are no setters, so the fields are filled only by reflection, as Gson does.
 * Every field is a String, numeric-looking ones included.
 */
package com.drabedex.module.common.bean;

/**
 * Reply of ver/<id>: list version, app version and ad switches.
 */
public class ClientVersion {

    private String list_ver;
    private String softname;
    private String android_version;
    private String android_downurl;
    private String introduction;
    /**
     * Kept as text; a reader must parse it and cope with null or non-numeric values.
     */
    private String ads_interval;
    private String ads_baidu;
    private String ads_baidux;
    private String ads_qq;
    private String ads;
    private String ads_1;
    private String ads_2;
    private String ads_3;
    private String ads_kaiping;
    private String ads_kaiping_link;
    /**
     * Start and end of the ads_kaiping window, kept as the received text with no format check.
     */
    private String ads_kaiping_start_time;
    private String ads_kaiping_end_time;

    /**
     * Any getter returns null when its key was missing from the reply.
     */
    public String getList_ver() {
        return list_ver;
    }

    public String getSoftname() {
        return softname;
    }

    public String getAndroid_version() {
        return android_version;
    }

    public String getAndroid_downurl() {
        return android_downurl;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getAds_interval() {
        return ads_interval;
    }

    public String getAds_baidu() {
        return ads_baidu;
    }

    public String getAds_baidux() {
        return ads_baidux;
    }

    public String getAds_qq() {
        return ads_qq;
    }

    public String getAds() {
        return ads;
    }

    public String getAds_1() {
        return ads_1;
    }

    public String getAds_2() {
        return ads_2;
    }

    public String getAds_3() {
        return ads_3;
    }

    public String getAds_kaiping() {
        return ads_kaiping;
    }

    public String getAds_kaiping_link() {
        return ads_kaiping_link;
    }

    public String getAds_kaiping_start_time() {
        return ads_kaiping_start_time;
    }

    public String getAds_kaiping_end_time() {
        return ads_kaiping_end_time;
    }
}
