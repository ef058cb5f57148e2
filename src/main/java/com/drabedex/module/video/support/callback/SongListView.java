package com.drabedex.module.video.support.callback;

/**
 * A listener of the video event registry: posts under its key reach handleResult.
 */
public interface SongListView {
    default Object handleResult(Object[] args) {
        return null;
    }
}
