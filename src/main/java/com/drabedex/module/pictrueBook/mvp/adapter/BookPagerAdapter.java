/*
 * Backs a ViewPager with a caller-supplied list of fragments, one per tab, and labels each tab
 * from a fixed title array.
 */
package com.drabedex.module.pictrueBook.mvp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.drabedex.module.common.base.BaseFragment;

import java.util.List;

public class BookPagerAdapter extends FragmentPagerAdapter {

    /**
     * Titles are indexed by page position, and getPageTitle reads this array directly, so the
     * adapter expects no more than three fragments.
     */
    private String[] titles = {"精选绘本","人气绘本","推荐绘本"};

    /**
     * May be null, in which case getCount reports zero pages; getItem indexes it without a null
     * check.
     */
    private List<BaseFragment> fragments;

    public BookPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return (fragments == null) ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /**
     * 每次刷新都把页面视为已变更
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
