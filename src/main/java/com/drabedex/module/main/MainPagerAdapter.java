package com.drabedex.module.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.drabedex.module.common.base.BaseFragment;

import java.util.List;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    private List<BaseFragment> pages;

    public MainPagerAdapter(FragmentManager fm, List<BaseFragment> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the registered instances rather than new ones, so a position maps to the same
        // fragment object each time.
        // A tab FragmentRegistry holds as null (not built) gets an empty page; the pager cannot
        // take null.
        Fragment page = pages.get(position);
        return page != null ? page : new Fragment();
    }

    @Override
    public int getCount() {
        return pages != null ? pages.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {

        // Every page counts as gone, so notifyDataSetChanged recreates all of them.
        return POSITION_NONE;
    }
}
