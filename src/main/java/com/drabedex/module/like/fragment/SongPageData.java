/*
 * Holds one page of songs with an integer state, which defaults to 0. Both are plain fields
 * exposed through unchecked getters and setters.
 */
package com.drabedex.module.like.fragment;

import com.drabedex.module.common.bean.SongEntity;

import java.util.List;

public class SongPageData {
    private int state = 0;
    List<SongEntity> songs;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public List<SongEntity> getSongs() {
        return songs;
    }

    public void setSongs(List<SongEntity> songs) {
        this.songs = songs;
    }
}
