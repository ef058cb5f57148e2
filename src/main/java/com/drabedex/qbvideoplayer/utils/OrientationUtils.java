package com.drabedex.qbvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.drabedex.qbvideoplayer.video.QbVideoPlayer;

/**
 * Turns a player's screen between portrait and landscape full screen. Enabled, the screen follows
 * the sensor; disabled, it stays where the last click put it.
 */
public class OrientationUtils {
    private final Activity activity;
    private final QbVideoPlayer player;
    private int screenType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public OrientationUtils(Activity activity, QbVideoPlayer player) {
        this.activity = activity;
        this.player = player;
    }

    public void setEnable(boolean enable) {
        activity.setRequestedOrientation(enable ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : screenType);
    }

    /** Landscape full screen from portrait, portrait from landscape. */
    public void resolveByClick() {
        boolean toLandscape = screenType != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        screenType = toLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        activity.setRequestedOrientation(screenType);
        player.setfullScreen(toLandscape);
    }

    public int getScreenType() {
        return screenType;
    }
}
