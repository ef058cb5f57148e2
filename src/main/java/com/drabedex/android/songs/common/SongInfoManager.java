package com.drabedex.android.songs.common;

import android.content.Context;

import com.drabedex.module.common.bean.SongEntity;

/**
 * Stand-in for the pre-roll ad source of VideoViewPlayer1: it serves no ad clip, so every item
 * plays without one.
 */
public class SongInfoManager {
    private static final SongInfoManager instance = new SongInfoManager();

    public static SongInfoManager getInstance() {
        return instance;
    }

    /** The ad song to play before an item; none here. */
    public SongEntity getAdSong(Context context) {
        return null;
    }

    /** The clip of an ad song; none here. */
    public String getAdPath(Context context, SongEntity song) {
        return "";
    }
}
