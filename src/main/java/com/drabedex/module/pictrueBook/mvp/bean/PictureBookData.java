/*
 * Carries the picture-book screen's data: one song list for each of up to three pages, plus the
 * category cover picture. PictureBookRepository fills it from the local database and passes it to
 * the view, and it is Serializable so it can travel in a Bundle.
 */
package com.drabedex.module.pictrueBook.mvp.bean;

import com.drabedex.module.common.bean.SongEntity;

import java.io.Serializable;
import java.util.List;

public class PictureBookData implements Serializable{
    /**
     * Songs of the first child category, or of the root category when it has no children; an empty
     * result is decided by this list alone.
     */
    List<SongEntity> childSongData;
    List<SongEntity> pageTwoData;
    /**
     * Holds the songs of the third child category; any later category overwrites it.
     */
    List<SongEntity> pageThreeData;
    private String pic_s;

    public void setPic_s(String pic_s) {
        this.pic_s = pic_s;
    }

    public List<SongEntity> getChildSongData() {
        return childSongData;
    }

    public void setChildSongData(List<SongEntity> childSongData) {
        this.childSongData = childSongData;
    }

    public void setPageThreeData(List<SongEntity> pageThreeData) {
        this.pageThreeData = pageThreeData;
    }

    public List<SongEntity> getPageTwoData() {
        return pageTwoData;
    }

    public void setPageTwoData(List<SongEntity> pageTwoData) {
        this.pageTwoData = pageTwoData;
    }
}
