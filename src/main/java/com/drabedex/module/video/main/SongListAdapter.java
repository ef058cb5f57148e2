package com.drabedex.module.video.main;

/**
 * The player's song list adapter. VideoActivity keeps a field of this type that nothing fills,
 * so only the calls it makes on it exist here.
 */
public class SongListAdapter {
    private int currentPosition;

    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    public void notifyDataSetChanged() {
    }

    public void pause() {
    }
}
