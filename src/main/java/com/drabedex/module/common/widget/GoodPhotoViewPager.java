package com.drabedex.module.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable photos: a pointer-index error from a multi-touch gesture is ignored
 * instead of crashing.
 */
public class GoodPhotoViewPager extends ViewPager {

    public GoodPhotoViewPager(Context context) {
        super(context);
    }

    public GoodPhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
