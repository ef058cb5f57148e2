/*
 * Describes one media entry both as parsed from list JSON and as a LitePal row. DownSongEntity and
 * FavoriteEntity extend it, so downloads and favourites keep the same columns in tables of their
 * own. Many fields have setters so an entry can be filled or updated after reading, such as
 * status, progress, md5 or the play URLs. parentid, category, songType, catCount, down_time,
 * createDate and states can be set but not read through this class.
 */
package com.drabedex.module.common.bean;

import java.io.Serializable;
import org.litepal.crud.DataSupport;

/**
 * A song, video or picture-book entry: the list JSON and the LitePal table.
 */
public class SongEntity extends DataSupport implements Serializable {

    /**
     * Ids are ints here, while CatContentsBean keeps catid and parentid as strings, so moving
     * values between the two needs a conversion.
     */
    private int conid;
    private int catid;
    private int parentid;
    /**
     * Int fields start at 0 when the JSON lacks their key or nothing sets them, so 0 cannot be
     * told apart from absent.
     */
    private int status;
    private int progress;
    private int category;
    private int songType;
    private int playHits;
    private int bh;
    private int songAd;
    private int type;
    private int number;
    private int catCount;
    private int star;
    /**
     * String fields stay null when absent from the JSON; callers that show or compare them must
     * allow for null.
     */
    private String title;
    private String intro;
    private String pic_s;
    private String pic_b;
    /**
     * pic_bh and pic_sh sit beside pic_b and pic_s; pic_bh has a setter, pic_sh only a getter.
     */
    private String pic_bh;
    private String pic_sh;
    private String playurl;
    private String playurl_h;
    private String vip_type;
    /**
     * md5 has a setter, so it can be filled in after the entry was read.
     */
    private String md5;
    private String catName;
    /**
     * down_time and createDate are longs, wide enough for millisecond clock values that would
     * overflow an int.
     */
    private long down_time;
    private long createDate;
    private int states; // kind set by the songs layer's ServiceSongData: 2, 3 or 0 by category

    public int getConid() {
        return conid;
    }

    public void setConid(int conid) {
        this.conid = conid;
    }

    public int getCatid() {
        return catid;
    }

    public void setCatid(int catid) {
        this.catid = catid;
    }

    public void setParentid(int parentid) {
        this.parentid = parentid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setSongType(int songType) {
        this.songType = songType;
    }

    public int getPlayHits() {
        return playHits;
    }

    public void setPlayHits(int playHits) {
        this.playHits = playHits;
    }

    public int getBh() {
        return bh;
    }

    public void setBh(int bh) {
        this.bh = bh;
    }

    public int getSongAd() {
        return songAd;
    }

    public void setSongAd(int songAd) {
        this.songAd = songAd;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setCatCount(int catCount) {
        this.catCount = catCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public String getPic_s() {
        return pic_s;
    }

    public void setPic_s(String pic_s) {
        this.pic_s = pic_s;
    }

    public String getPic_b() {
        return pic_b;
    }

    public String getPic_bh() {
        return pic_bh;
    }

    public void setPic_bh(String pic_bh) {
        this.pic_bh = pic_bh;
    }

    public String getPic_sh() {
        return pic_sh;
    }

    public String getPlayurl() {
        return playurl;
    }

    public void setPlayurl(String playurl) {
        this.playurl = playurl;
    }

    public String getPlayurl_h() {
        return playurl_h;
    }

    public void setPlayurl_h(String playurl_h) {
        this.playurl_h = playurl_h;
    }

    public String getVip_type() {
        return vip_type;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public void setDown_time(long down_time) {
        this.down_time = down_time;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setStates(int states) {
        this.states = states;
    }
}
