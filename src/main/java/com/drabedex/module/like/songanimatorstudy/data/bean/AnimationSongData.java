package com.drabedex.module.like.songanimatorstudy.data.bean;

import com.drabedex.module.common.bean.SongEntity;

import java.util.List;

/**
 * One page of 动画 or 学习: the head grid's entries and the songs under it.
 */
public class AnimationSongData {

    List<SongEntity> headSongs;
    List<SongEntity> songs;

    public AnimationSongData(List<SongEntity> headSongs, List<SongEntity> songs) {
        this.headSongs = headSongs;
        this.songs = songs;
    }

    public List<SongEntity> getHeadSongs() {
        return headSongs;
    }

    public List<SongEntity> getSongs() {
        return songs;
    }
}
