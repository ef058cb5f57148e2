/*
 * Wraps a LoopViewPager and a LinearLayout of dots in a FrameLayout. setPages installs an adapter
 * whose pages come from holders made by the creator, and LoopViewPager's own adapter repeats them,
 * so pager positions are reduced modulo the list size for both the dots and the clicks. A Runnable
 * that reposts itself advances one page per interval while turning and looping are both on. Every
 * page change, new list or new dot picture redraws the dots.
 */
package com.drabedex.module.common.widget.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.util.List;

/**
 * A picture banner: pages made by a BannerHolderCreator from a list of URLs on a LoopViewPager,
 * a row of indicator dots, turning on a timer, and taps reported with the page's list position.
 */
public class ConvenientBanner extends FrameLayout {

    public enum PageIndicatorAlign {
        CENTER_HORIZONTAL
    }

    private final LoopViewPager viewPager;
    private final LinearLayout indicatorLayout;
    private BannerHolderCreator creator;
    /**
     * Kept by reference; after changing the list, call notifyDataSetChanged to rebuild the pages
     * and dots.
     */
    private List<String> pages;
    private int[] indicatorIds;
    private OnBannerItemClickListener onItemClickListener;
    private boolean canLoop;
    private boolean turning;
    private long turnInterval;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            // The chain ends without reposting when turning or looping is off or there are fewer
            // than two pages; after that only startTurning restarts it.
            if (turning && canLoop && pages != null && pages.size() > 1) {
                // Example: with 3 pages the pager starts at 1500, so the next turns go to 1501 and
                // 1502, shown as list positions 1 and 2.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                postDelayed(this, turnInterval);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new LoopViewPager(context);
        // Replaces ViewPager's private scroller by reflection; if the field cannot be found or
        // set, the trace is printed and the pager keeps its default scroller.
        try { // pages turn at the pace of BannerScroller
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(viewPager, new BannerScroller(context));
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        // Gravity.BOTTOM alone puts the dots at the bottom-left; setPageIndicatorAlign adds
        // horizontal centring.
        addView(indicatorLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the highlighted dot in step with every page change, whether from a swipe,
                // the timer or setCurrentItem.
                updateIndicator();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures the banner first, so its measured width and height are known for the
        // second pass on the pager.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The pager fills the banner, also when only the minimum height sets the banner's height.
        viewPager.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    public ConvenientBanner setPages(BannerHolderCreator creator, List<String> pages) {
        this.creator = creator;
        this.pages = pages;
        // A new adapter each time; LoopViewPager wraps it and jumps to the middle copy of the
        // first page.
        viewPager.setAdapter(new PageAdapter());
        updateIndicator();
        return this;
    }

    /** The dot pictures: [0] for the other pages, [1] for the page shown. */
    public ConvenientBanner setPageIndicator(int[] ids) {
        this.indicatorIds = ids;
        updateIndicator();
        return this;
    }

    /**
     * The single PageIndicatorAlign value maps to bottom-centre, and requestLayout applies the
     * changed gravity.
     */
    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        ((LayoutParams) indicatorLayout.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        indicatorLayout.requestLayout();
        return this;
    }

    public ConvenientBanner setOnItemClickListener(OnBannerItemClickListener listener) {
        this.onItemClickListener = listener;
        return this;
    }

    /** With looping off the banner does not turn by itself. */
    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    /** Turns to the next page every interval ms until stopTurning. */
    public void startTurning(long interval) {
        // Clearing first leaves a single pending turn, so calling this twice does not double the
        // pace.
        stopTurning();
        turning = true;
        turnInterval = interval;
        postDelayed(turnTask, interval);
    }

    public void stopTurning() {
        turning = false;
        // Both steps are needed: removeCallbacks drops the queued turn, and the false flag stops
        // any turn from reposting.
        removeCallbacks(turnTask);
    }

    /** Shows the list given to setPages again after it changed. */
    public void notifyDataSetChanged() {
        // The inner adapter's change reaches the pager through LoopAdapter's observer, and
        // POSITION_NONE rebuilds every page from the current list; toMiddle then returns to the
        // first page when there are at least two.
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.toMiddle();
        updateIndicator();
    }

    private void updateIndicator() {
        int count = pages == null ? 0 : pages.size();
        // Without dot pictures no dots are built; setPageIndicator calls this again once they
        // arrive.
        if (indicatorIds == null) {
            return;
        }
        // Dots are rebuilt only when the page count changed, so an ordinary page change just swaps
        // pictures.
        if (indicatorLayout.getChildCount() != count) {
            indicatorLayout.removeAllViews();
            for (int i = 0; i < count; i++) {
                ImageView dot = new ImageView(getContext());
                // 8 dp square; for example, at density 2 each dot is 16 px, with 8 px side margins
                // and 16 px above and below.
                int size = (int) (8 * getResources().getDisplayMetrics().density);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMargins(size / 2, size, size / 2, size);
                indicatorLayout.addView(dot, params);
            }
        }
        // Pager position modulo the count: pager item 1502 with 3 pages gives 2, so dot 2 gets
        // indicatorIds[1].
        int current = viewPager.getRealItem();
        for (int i = 0; i < count; i++) {
            ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(indicatorIds[i == current ? 1 : 0]);
        }
    }

    private class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages == null ? 0 : pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The creator must return BannerHolder instances; any other type fails this cast.
            BannerHolder holder = (BannerHolder) creator.createHolder();
            View view = holder.createView(getContext());
            // position is already the list index, because LoopViewPager's adapter reduces it
            // modulo the list size before calling here.
            holder.update(getContext(), position, pages.get(position));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // Reports the index captured when the page was made, so every repeated
                        // copy of a page reports the same list position.
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and recreate each page after a data change
            // instead of keeping it.
            return POSITION_NONE;
        }
    }
}
