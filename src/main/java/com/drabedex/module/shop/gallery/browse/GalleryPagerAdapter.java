/*
 * Feeds a ViewPager from a list of fragments filled in advance through addFragment. The page count
 * and the fragment at each position come straight from that list.
 */
package com.drabedex.module.shop.gallery.browse;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GalleryPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();

    public GalleryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }
    /**
     * Returns the live backing list, so changes made through it alter what the pager sees.
     */
    public List<Fragment> getFragments(){
        return fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
