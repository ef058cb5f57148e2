/*
 * Keeps one child view for the current page, taken from the adapter with the previous page view
 * passed back as convertView, and placed under any other children. Touch handling lets taps reach
 * the page until a horizontal move passes the touch slop; then it takes over the gesture and, on
 * release, moves one page according to the sign of the distance. The empty view, if set, is shown
 * only while the adapter has no pages.
 */
package com.drabedex.module.common.widget.flipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * Shows one page of a ListAdapter at a time. A swipe from right to left turns to the next page, the
 * other way to the previous one, and tells the OnFlipListener; a swipe past the first or last page
 * tells the OnOverFlipListener. flipTo shows a page without telling anyone.
 */
public class FlipView extends FrameLayout {

    public interface OnFlipListener {
        void onPageFlipped(FlipView v, int position, long id);
    }

    public interface OnOverFlipListener {
        void onOverFlip(FlipView v, OverFlipMode mode, boolean overFlippingPrevious, float overFlipDistance, float flipDistancePerPage);
    }

    private ListAdapter adapter;
    private View emptyView;
    private View pageView;
    private int current;
    private OnFlipListener flipListener;
    private OnOverFlipListener overFlipListener;
    private OverFlipMode overFlipMode = OverFlipMode.GLOW;
    private final int touchSlop;
    /**
     * X of the last ACTION_DOWN; both touch methods measure the swipe from it.
     */
    private float downX;
    private boolean dragging;

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        current = 0;
        // The old page view is dropped so the new adapter is not handed another adapter's view as
        // convertView.
        if (pageView != null) {
            removeView(pageView);
            pageView = null;
        }
        showPage();
    }

    public void flipTo(int page) {
        // Out-of-range pages and the page already shown are ignored, and no listener is told.
        if (page != current && page >= 0 && page < getCount()) {
            current = page;
            showPage();
        }
    }

    public void setOnFlipListener(OnFlipListener listener) {
        flipListener = listener;
    }

    public void setOnOverFlipListener(OnOverFlipListener listener) {
        overFlipListener = listener;
    }

    public void setOverFlipMode(OverFlipMode mode) {
        overFlipMode = mode;
    }

    /** Shown while the adapter has no page. */
    public void setEmptyView(View view) {
        emptyView = view;
        showPage();
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private void showPage() {
        View old = pageView;
        // The adapter may return the same view it was given; then that view stays in place and
        // only its contents change.
        pageView = getCount() > 0 ? adapter.getView(current, old, this) : null;
        if (old != pageView) {
            if (old != null) {
                removeView(old);
            }
            if (pageView != null) {
                // Index 0 keeps the page below the other children.
                addView(pageView, 0);
            }
        }
        if (emptyView != null) {
            emptyView.setVisibility(getCount() > 0 ? GONE : VISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            // Only horizontal movement counts; once it passes the slop, this returns true and the
            // rest of the gesture goes to onTouchEvent.
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(ev.getX() - downX) > touchSlop) {
            swiped(ev.getX() - downX);
        }
        // Returning true keeps the gesture coming here even when no child took the ACTION_DOWN.
        return true;
    }

    private void swiped(float dx) {
        // A negative dx means the finger moved left, which goes forward; for example, current 2
        // with dx -150 gives target 3.
        int target = dx < 0 ? current + 1 : current - 1;
        if (target >= 0 && target < getCount()) {
            current = target;
            showPage();
            if (flipListener != null) {
                flipListener.onPageFlipped(this, current, adapter.getItemId(current));
            }
        } else if (overFlipListener != null) {
            // Out of range: overFlippingPrevious is true past the first page, the distance is the
            // swipe length, and one page counts as the view's width.
            overFlipListener.onOverFlip(this, overFlipMode, target < 0, Math.abs(dx), getWidth());
        }
    }
}
