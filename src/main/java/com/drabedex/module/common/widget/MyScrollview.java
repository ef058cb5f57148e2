/*
 * Tells a listener when scrolling down reaches the bottom of the content.
 */
package com.drabedex.module.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener when it has been scrolled to the bottom.
 */
public class MyScrollview extends ScrollView {

    public interface OnScrollToBottomListener {
        void onScrollToBottom(boolean isScrollNeedLoad);
    }

    private OnScrollToBottomListener listener;

    public MyScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollToBottomLintener(OnScrollToBottomListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Fires only on downward scrolls once the visible bottom (t plus height) reaches the first
        // child's measured height. With a child of 2000 and a view of 800, it fires from t 1200.
        // It may fire again on each further scroll event at the bottom, and the flag passed is
        // always true.
        if (listener != null && getChildCount() > 0 && t > oldt
                && t + getHeight() >= getChildAt(0).getMeasuredHeight()) {
            listener.onScrollToBottom(true);
        }
    }
}
