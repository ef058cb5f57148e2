/*
 * Lays a full-screen splash view over an activity's content view and removes it after a countdown,
 * a skip tap or an image tap. show adds the view and posts a Runnable that updates the skip label
 * each second and dismisses when the count reaches zero. The static current and link fields are
 * shared with updateSplashData, which can swap the picture while the splash shows and sets the
 * link an image tap reports. dismiss acts only while the view is still attached to root, so a
 * second dismiss of the same view does nothing.
 */
package com.drabedex.module.main.widget;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.module.common.image.ImageLoader2;
import com.drabedex.module.main.R;

/**
 * The splash picture laid over an activity for a few seconds, with a skip button that counts
 * down. A tap on the picture hands over its link.
 */
public class SplashView {

    public interface OnSplashListener {
        void onImageClick(String url);

        void onDismiss(boolean skip);
    }

    private static View current;
    private static String link;

    public static void show(final Activity activity, final int seconds, int drawableRes, final OnSplashListener listener) {
        final ViewGroup root = activity.findViewById(android.R.id.content);
        final View view = activity.getLayoutInflater().inflate(R.layout.view_splash, root, false);
        current = view;
        ImageView image = view.findViewById(R.id.iv_splash_image);
        image.setImageResource(drawableRes);
        final TextView skip = view.findViewById(R.id.tv_splash_skip);
        final Handler handler = new Handler();
        final Runnable tick = new Runnable() {
            // Seconds left. With seconds 3 the label reads 3, 2, 1 one second apart, and the
            // fourth run dismisses.
            int left = seconds;

            @Override
            public void run() {
                if (left <= 0) {
                    // An ended countdown reports skip as false, unlike the two tap paths, which
                    // pass true.
                    dismiss(root, view, listener, false);
                    return;
                }
                skip.setText("跳过 " + left--);
                handler.postDelayed(this, 1000);
            }
        };
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the pending tick first means no further countdown runs after the view
                // is gone.
                handler.removeCallbacks(tick);
                dismiss(root, view, listener, true);
            }
        });
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(tick);
                // current is cleared before the listener runs, so an updateSplashData call after
                // the tap no longer loads into this view.
                current = null;
                listener.onImageClick(link);
                // If the listener has finished the activity, the view is not removed and onDismiss
                // is not called.
                if (!activity.isFinishing()) {
                    dismiss(root, view, listener, true);
                }
            }
        });
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        handler.post(tick);
    }

    /** Shows the splash picture from the server and remembers where a tap leads. */
    public static void updateSplashData(Activity activity, String imageUrl, String jumpUrl) {
        link = jumpUrl;
        if (current != null) {
            ImageLoader2.load(activity, imageUrl, (ImageView) current.findViewById(R.id.iv_splash_image));
        }
    }

    private static void dismiss(ViewGroup root, View view, OnSplashListener listener, boolean skip) {
        if (view.getParent() == root) {
            root.removeView(view);
            current = null;
            listener.onDismiss(skip);
        }
    }
}
