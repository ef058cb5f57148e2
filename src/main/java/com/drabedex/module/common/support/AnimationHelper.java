/*
 * Shrinks a view to 92% around its centre and back again, then leaves the action to the caller's
 * listener, which hears when the press ends.
 */
package com.drabedex.module.common.support;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Plays a short press animation on a view, then lets the listener act.
 */
public class AnimationHelper {

    public static void runWithAnimation(View view, Context context, Animation.AnimationListener listener) {
        ScaleAnimation press = new ScaleAnimation(1f, 0.92f, 1f, 0.92f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        press.setDuration(100);
        // One repeat in REVERSE mode plays the shrink backwards, so the press lasts 200 ms in all
        // and the view ends at full size.
        press.setRepeatCount(1);
        press.setRepeatMode(Animation.REVERSE);
        press.setAnimationListener(listener);
        view.startAnimation(press);
    }
}
