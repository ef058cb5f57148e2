/*
 * Shows a tabbed screen whose four pages are a song page, two BabyLookAniFragment pages (built
 * with 2 and 3) and an "all" page, each paged in a ViewPager with a TabLayout. onCreate registers
 * a broadcast receiver, onViewCreated finds the views, onActivityCreated builds the pager, and
 * onDestroy unregisters the receiver. The nested adapter adds each page fragment to the child
 * manager on demand and uses the fragment's own view as the page object. Selecting a tab restyles
 * its custom view and broadcasts a type. Incoming broadcasts move the pager to a fixed page.
 */
package com.drabedex.module.like.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.like.R;

import java.util.ArrayList;
import java.util.List;

/**
 *  * 宝贝看看主页
 *
 */

public class BabyLookFragment extends BaseFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Order must match pageFragments, because tab i shows tabTitles[i] over page i. updateTabStyle
     * also compares against these literal titles.
     */
    private String[] tabTitles = {"儿歌", "动画", "学习", "全部"};
    private TabSwitchReceiver tabSwitchReceiver;
    private List<Fragment> pageFragments = new ArrayList<>();
    /**
     * Last page chosen by TabSwitchReceiver; only written here, never read back.
     */
    private int currentPage;

    /**
     * i must be within 0..3, the range of tabTitles; a larger tab count would throw
     * ArrayIndexOutOfBoundsException.
     */
    private View createTabView(int i) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.tab_item, null);
        TextView tv = view.findViewById(R.id.tab_item_textview);
        tv.setText(tabTitles[i]);
        return view;
    }

    private void initViewPager() {
        // pageFragments is a field that outlives the view. If onActivityCreated runs again for a
        // recreated view, the old pages are removed from the child manager and the list is
        // cleared, so exactly four pages stay.
        FragmentManager childManager = getChildFragmentManager();
        FragmentTransaction removeTransaction = childManager.beginTransaction();
        for (Fragment old : childManager.getFragments()) {
            removeTransaction.remove(old);
        }
        removeTransaction.commitAllowingStateLoss();
        // Forces the removals to finish now, so the new page fragments are not mixed with the old
        // ones in the child manager.
        childManager.executePendingTransactions();
        pageFragments.clear();
        pageFragments.add(new BabyLookSongFragment());
        pageFragments.add(BabyLookAniFragment.newInstance(2));
        pageFragments.add(BabyLookAniFragment.newInstance(3));
        pageFragments.add(new BabyLookAllFragment());
        // The adapter's constructor already sets itself on viewPager and registers itself as the
        // page-change listener.
        BabyLookFragment.TabPagerAdapter adapter = new BabyLookFragment.TabPagerAdapter(getChildFragmentManager(), viewPager, pageFragments, tabTitles);
        viewPager.setAdapter(adapter);
        viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.size_5dp));
        // setupWithViewPager builds one tab per adapter page from getPageTitle. Custom views are
        // therefore attached afterwards, to the tabs it created.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(createTabView(i));
            }
        }
        // The listener below is added after a tab is already selected and is not called for that
        // one, so it is styled here. This also sends the first exit_item broadcast, with type 0
        // for "儿歌".
        updateTabStyle(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()), true);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabStyle(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabStyle(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void registerTabReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.drabedex.action.broad.dhjx");
        filter.addAction("com.drabedex.action.broad.more");
        filter.addAction("com.drabedex.action.broad.babylook.exit_item_change");
        tabSwitchReceiver = new TabSwitchReceiver();
        // Registered on the activity in onCreate, before any view exists. It stays until
        // onDestroy, so it outlives view recreation.
        getActivity().registerReceiver(tabSwitchReceiver, filter);
    }

    private class TabSwitchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // dhjx moves to page 1 ("动画"), more to page 3 ("全部"), and exit_item_change back to
            // page 0. Any exception, such as a null viewPager when a broadcast arrives before
            // onViewCreated, is printed and swallowed.
            try {
                String action = intent.getAction();
                if ("com.drabedex.action.broad.dhjx".equals(action)) {
                    currentPage = StringUtils.toInt("1");
                    viewPager.setCurrentItem(currentPage);
                } else if ("com.drabedex.action.broad.more".equals(action)) {
                    currentPage = StringUtils.toInt("3");
                    viewPager.setCurrentItem(currentPage);
                } else if ("com.drabedex.action.broad.babylook.exit_item_change".equals(action)) {
                    currentPage = 0;
                    viewPager.setCurrentItem(currentPage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ARouter.getInstance().inject(this);
        tabLayout = view.findViewById(R.id.tab);
        viewPager = view.findViewById(R.id.viewpager);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated has assigned tabLayout and viewPager, which initViewPager
        // dereferences.
        initViewPager();
    }

    /**
     * Pages are the fragments' root views rather than the fragments, so isViewFromObject compares
     * by identity against the view returned from instantiateItem.
     */
    public class TabPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        private List<Fragment> fragments;
        private int selectedPosition = 0;
        private ViewPager viewPager;
        private FragmentManager fragmentManager;
        private String[] titles;
        private BabyLookFragment.TabPagerAdapter.PagerState pageListener;

        /**
         * 监听当前viewpager的状态
         */
        public class PagerState {

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            public void onPageSelected(int position) {

            }

            public void onPageScrollStateChanged(int state) {

            }
        }

        public TabPagerAdapter(FragmentManager fm, ViewPager viewpager,
                               List<Fragment> fragments, String[] titles) {
            this.fragments = fragments;
            this.fragmentManager = fm;
            this.viewPager = viewpager;
            this.titles = titles;

            viewPager.setAdapter(this);
            this.viewPager.setOnPageChangeListener(this);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is detached. The fragment stays added to the manager, so a later
            // instantiateItem reuses it and only re-attaches its view.
            container.removeView(fragments.get(position).getView());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment f = fragments.get(position);
            if (!f.isAdded()) {
                // The fragment is added without a container ID. executePendingTransactions runs
                // its onCreateView synchronously, so getView() is non-null below. The tag is the
                // simple class name, which means both BabyLookAniFragment pages get the same tag.
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(f, f.getClass().getSimpleName());
                ft.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
            // A view can have only one parent, and addView throws IllegalStateException if it
            // already has one. The check covers the case where the view is still attached from an
            // earlier instantiation.
            if (f.getView().getParent() == null) {
                container.addView(f.getView());
            }
            return f.getView();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (pageListener != null)
                pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            // The page-leave and page-enter hooks are called by hand. For example, going from page
            // 0 to page 3 calls onPause on fragments[0], calls onResume on fragments[3] if it is
            // added, and then sets selectedPosition to 3. selectedPosition starts at 0, matching
            // the pager's initial page.
            fragments.get(selectedPosition).onPause();
            if (fragments.get(position).isAdded()) {
                fragments.get(position).onResume();
            }
            selectedPosition = position;
            if (pageListener != null)
                pageListener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageListener != null)
                pageListener.onPageScrollStateChanged(state);
        }
    }


    /**
     * 设置tab样式
     */

    private void updateTabStyle(TabLayout.Tab tab, boolean selected) {
        // Expects a tab that has the custom view from createTabView; a null custom view throws
        // NullPointerException here.
        if (selected) {
            View view = tab.getCustomView();
            TextView tv = view.findViewById(R.id.tab_item_textview);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tv.setTextColor(getResources().getColor(R.color.tab_item_textview_seleceted));
            tv.setText(tab.getText());
            CharSequence title = tab.getText();
            // type_exit is 0 for "儿歌" and 1 for the other three titles. Renaming a title in
            // tabTitles without updating this comparison would change the type that is sent.
            int type = 0;
            if (title.equals("动画") || title.equals("学习") || title.equals("全部")) {
                type = 1;
            }
            Intent intent = new Intent();
            intent.setAction("com.drabedex.action.broad.babylook.exit_item");
            intent.putExtra("type_exit", type);
            getActivity().sendBroadcast(intent);

            Log.e("====tag==", "====type==" + type);
        } else {
            View view = tab.getCustomView();
            TextView tv = view.findViewById(R.id.tab_item_textview);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tv.setTextColor(getResources().getColor(R.color.tab_item_textview_normal));
            tv.setText(tab.getText());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregisterReceiver in onDestroy. The registration lasts for the whole
        // fragment lifetime, not the view's.
        registerTabReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(tabSwitchReceiver);
    }
}
