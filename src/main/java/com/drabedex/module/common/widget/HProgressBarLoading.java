/*
 * Draws a filled bar whose width is the progress percent of the view. The value is either set at
 * once with setNormalProgress or animated with animateProgress. Both share one animator field:
 * each new call cancels the running animation first, so only the latest target drives progress. A
 * cancelled animation never fires its end listener.
 */
package com.drabedex.module.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin horizontal bar showing a progress of 0..100, set at once or animated to a target.
 */
public class HProgressBarLoading extends View {

    public interface OnEndListener {
        void onEnd();
    }

    private final Paint paint = new Paint();
    /**
     * Read by onDraw and not clamped, so the caller keeps it within 0..100.
     */
    private int progress;
    private ValueAnimator animator;

    public HProgressBarLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#FF7F50"));
    }

    public void setNormalProgress(int value) {
        if (animator != null) {
            animator.cancel();
        }
        progress = value;
        invalidate();
    }

    /** Animates from the current progress to the target over ms, then calls the listener. */
    public void animateProgress(int to, int ms, final OnEndListener listener) {
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the current progress, so a bar at 40 animated to 100 over 600 ms moves 60
        // points, not 100.
        animator = ValueAnimator.ofInt(progress, to);
        animator.setDuration(ms);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                progress = (Integer) a.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Each animation gets its own flag. Android calls end right after cancel, and this
            // flag stops the listener from running after a cancel.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator a) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (!cancelled && listener != null) {
                    listener.onEnd();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // On a 300 px wide view at progress 40, the bar spans 300 * 40 / 100 = 120 px.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
