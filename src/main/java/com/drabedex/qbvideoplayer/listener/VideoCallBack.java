/*
 * QbVideoPlayer calls these as its MediaPlayer changes state; videoShare alone has a default and
 * may be left out.
 */
package com.drabedex.qbvideoplayer.listener;

/** State changes of a QbVideoPlayer. */
public interface VideoCallBack {
    void videoNormal();

    void videoPrepareing();

    void videoPlaying();

    void videoPause();

    void videoError();

    void videoAutoComplete();

    void videoBufferingStart();

    default void videoShare() {
    }
}
