package com.drabedex.module.like.sixreap.data;

import com.drabedex.module.like.sixreap.data.model.SongGroup;

/**
 * Loads the songs of one category flag (1..5) from the server.
 */
public interface SongLoader {

    void load(SongLoadCallback callback, int flag);

    interface SongLoadCallback {
        void onLoaded(SongGroup group);

        void onFailed();
    }
}
