/*
 * Serves a fixed list of fragments as tabs; FragmentPagerAdapter keeps each fragment it creates in
 * the FragmentManager.
 */
package com.drabedex.module.like.sixreap.data.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.like.sixreap.fragment.SongListFragment;

import java.util.List;

/**
 * The song tabs of LikePlayDownActivity; each tab is titled with its songs' category name.
 */
public class SongPagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> pages;

    public SongPagerAdapter(FragmentManager fm, List<BaseFragment> pages, int categoryFlag) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public BaseFragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Each page must be a SongListFragment, or this cast fails; the tab title is whatever its
        // getTitle returns.
        return ((SongListFragment) pages.get(position)).getTitle();
    }
}
