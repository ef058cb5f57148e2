package com.drabedex.module.common.widget.banner;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewPager that goes round: the adapter's pages repeat on both sides, and the pager starts in
 * the middle, so swiping (or turning) past the last page shows the first again.
 */
public class LoopViewPager extends ViewPager {

    private static final int ROUNDS = 1000;

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter == null ? null : new LoopAdapter(adapter));
        toMiddle();
    }

    /** Goes to the adapter's first page in the middle of the rounds. */
    void toMiddle() {
        LoopAdapter loop = (LoopAdapter) getAdapter();
        if (loop != null && loop.real.getCount() > 1) {
            setCurrentItem(loop.real.getCount() * ROUNDS / 2, false);
        }
    }

    /** The adapter position of the page shown. */
    int getRealItem() {
        LoopAdapter loop = (LoopAdapter) getAdapter();
        int count = loop == null ? 0 : loop.real.getCount();
        return count == 0 ? 0 : getCurrentItem() % count;
    }

    private static class LoopAdapter extends PagerAdapter {
        final PagerAdapter real;

        LoopAdapter(PagerAdapter real) {
            this.real = real;
            real.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            int count = real.getCount();
            return count > 1 ? count * ROUNDS : count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return real.instantiateItem(container, position % real.getCount());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            real.destroyItem(container, position % real.getCount(), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return real.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
