package com.drabedex.module.common.play;

import android.content.Intent;

/**
 * MusicService for the page-by-page picture books: the "play" start's progress is the page
 * number, so each page's file plays from its beginning. It does not announce a start with
 * action.play, which the book screen takes as a request to toggle play/pause.
 */
public class MultiMusicService extends MusicService {

    @Override
    protected int startPosition(Intent intent) {
        return 0;
    }

    @Override
    protected void onStarted() {
    }
}
