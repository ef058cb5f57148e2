/*
 * Scroller that ignores the duration callers pass to either startScroll overload and always uses
 * scrollDuration, 800 by default, or zero when instant is true.
 */
package com.drabedex.module.common.widget.banner;

import android.content.Context;
import android.widget.Scroller;

public class BannerScroller extends Scroller {


    private int scrollDuration = 800;
    private boolean instant;

    public BannerScroller(Context context) {
        super(context);
    }


    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is discarded: a caller passing 250 still gets 800 unless
        // setScrollDuration changed it.
        super.startScroll(startX, startY, dx, dy, instant ? 0 : scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, instant ? 0 : scrollDuration);
    }

    public int getScrollDuration() {
        return scrollDuration;
    }

    /**
     * 设置滚动时间
     *
     * @param scrollDuration
     */
    public void setScrollDuration(int scrollDuration) {
        this.scrollDuration = scrollDuration;
    }
}
