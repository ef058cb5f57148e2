package com.drabedex.module.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * ImageView that can grow out of the rectangle the picture had on the screen before (its original
 * size and location), into its own place.
 */
public class SmoothImageView extends ImageView {

    private int originalWidth, originalHeight, originalX, originalY;

    public SmoothImageView(Context context) {
        super(context);
    }

    public SmoothImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOriginalInfo(int width, int height, int locationX, int locationY) {
        originalWidth = width;
        originalHeight = height;
        originalX = locationX;
        originalY = locationY;
    }

    /** Once laid out, animates from the original rectangle to the view's own bounds. */
    public void transformIn() {
        post(new Runnable() {
            @Override
            public void run() {
                if (getWidth() == 0 || getHeight() == 0) {
                    return;
                }
                int[] at = new int[2];
                getLocationOnScreen(at);
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(new ScaleAnimation((float) originalWidth / getWidth(), 1f, (float) originalHeight / getHeight(), 1f));
                set.addAnimation(new TranslateAnimation(originalX - at[0], 0, originalY - at[1], 0));
                set.setDuration(300);
                startAnimation(set);
            }
        });
    }
}
