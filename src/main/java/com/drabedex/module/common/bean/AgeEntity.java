/*
 * One category as read from the category list JSON and stored as a LitePal row: its ids, name,
 * picture, VIP marker and songs. Only the song list and states can be set after reading. The other
 * fields are read-only, or have no accessor here at all.
 */
package com.drabedex.module.common.bean;

import java.util.List;
import org.litepal.crud.DataSupport;

/**
 * A category with its songs.
 */
public class AgeEntity extends DataSupport {

    private int catid;
    private int parentid;
    private String catname;
    private String catpic;
    private String vip_type;
    private int orders;
    /**
     * Null when the JSON has no cat_contents key.
     */
    private List<SongEntity> cat_contents;
    private int states; // kind set by the songs layer's ServiceSongData: 2, 3 or 0 by category

    public int getCatid() {
        return catid;
    }

    public int getParentid() {
        return parentid;
    }

    public String getCatname() {
        return catname;
    }

    public String getCatpic() {
        return catpic;
    }

    public String getVip_type() {
        return vip_type;
    }

    public List<SongEntity> getCat_contents() {
        return cat_contents;
    }

    public void setCat_contents(List<SongEntity> cat_contents) {
        this.cat_contents = cat_contents;
    }

    public void setStates(int states) {
        this.states = states;
    }
}
