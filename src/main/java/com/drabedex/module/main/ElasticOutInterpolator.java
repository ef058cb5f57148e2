/*
 * Supplies an elastic ease-out curve and a helper that grows a view from half size with it;
 * bounceInView runs both scale axes together for one second.
 */
package com.drabedex.module.main;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

public class ElasticOutInterpolator implements Interpolator {
    private float period;

    public ElasticOutInterpolator(float period) {
        this.period = period;
    }

    @Override
    public float getInterpolation(float input) {
        // With period 0.4, input 0 gives 1·sin(−π/2)+1 = 0, and input 1 gives 2^−10·sin(4.5π)+1 ≈
        // 1.001 after oscillating around 1.
        return (float) (Math.pow(2, -10 * input) * Math.sin((input - period / 4) * (2 * Math.PI) / period) + 1);
    }

    public static void bounceInView(View view) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1f);
        final AnimatorSet as = new AnimatorSet();
        as.setDuration(1000);
        as.setInterpolator(new ElasticOutInterpolator(0.4f));
        as.playTogether(scaleX, scaleY);
        as.start();
    }

}
