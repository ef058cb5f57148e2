/*
 * One entry of a classification topic as read from JSON. It can be stored as a LitePal row and,
 * being Serializable, passed whole in an Intent extra. Only catid and parentid can be set
 * afterwards, and only as text; the content fields are read-only.
 */
package com.drabedex.module.common.bean;

import java.io.Serializable;
import org.litepal.crud.DataSupport;

/**
 * An entry of a classification topic.
 */
public class CatContentsBean extends DataSupport implements Serializable {

    private int conid;
    private String title;
    private String intro;
    private String pic_s;
    private String pic_b;
    private String playurl;
    private String playurl_h;
    /**
     * Strings here, while SongEntity holds catid and parentid as ints.
     */
    private String catid;
    private String parentid;
    private int star;

    public int getConid() {
        return conid;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getPic_s() {
        return pic_s;
    }

    public String getPic_b() {
        return pic_b;
    }

    public String getPlayurl() {
        return playurl;
    }

    public String getPlayurl_h() {
        return playurl_h;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }
}
