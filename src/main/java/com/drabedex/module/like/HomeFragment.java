/*
 * Hosts a four-page ViewPager with hand-styled tabs, and EventBus messages can switch its page.
 * The fragment registers with the default bus in onCreate and unregisters in onDestroy.
 * onViewCreated finds the tab strip and the pager, and onActivityCreated then builds the pages,
 * because setupTabs needs both views. The inner TabPagerAdapter adds each child fragment to the
 * child FragmentManager itself and moves the fragment's view into the pager. Tab selection
 * restyles the custom tab views and posts a quit-dialog message on the same bus.
 */
package com.drabedex.module.like;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.bean.MessageEvent;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.like.fragment.AllSongsFragment;
import com.drabedex.module.like.fragment.AnimationSongsFragment;
import com.drabedex.module.like.fragment.BabyLookSongFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment {

    /**
     * Order must match the fragments added in setupTabs: the adapter returns these as page titles,
     * the tabs are built from them, and updateTabStyle compares the selected tab's text against
     * them.
     */
    private String[] tabTitles = {"儿歌", "动画", "学习", "全部"};
    /**
     * Filled only by setupTabs, which clears it first; the adapter holds this same list, so its
     * size is the page count.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Written by onEvent before moving the pager; every non-null message resets it to 0 first,
     * even one that matches no page.
     */
    private int selectedIndex;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //绑定eventbus
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ARouter.getInstance().inject(this);
        tabLayout = view.findViewById(R.id.tab);
        viewPager = view.findViewById(R.id.viewpager);

    }

    /**
     * Inflates one custom tab view and fills its text from tabTitles; position must be below
     * tabTitles.length (4) or the array lookup throws.
     */
    private View createTabView(int position) {//定义自定义Tab布局
        View v = LayoutInflater.from(getContext()).inflate(R.layout.tab_item, null);
        TextView tv = (TextView) v.findViewById(R.id.tab_item_textview);
        tv.setText(tabTitles[position]);
        return v;
    }

    /**
     * @param tab
     * @param selected 描述：更新Tab样式
     */
    private void updateTabStyle(TabLayout.Tab tab, boolean selected) {
        // Requires that the tab already has a custom view, which setupTabs sets before the first
        // call; otherwise getCustomView() is null and the lookup throws.
        if (selected) {
            //选中加粗
            TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tab_item_textview);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setTextColor(getResources().getColor(R.color.tab_item_textview_seleceted));
            textView.setText(tab.getText());
            // Only the first tab, 儿歌, asks for the quit dialog; selecting any of the other three
            // posts noShowQuitDialog instead. This fragment also subscribes to MessageEvent, so
            // these posts reach onEvent too, where they match no page and only reset
            // selectedIndex.
            if (tab.getText().equals("动画") || tab.getText().equals("学习") || tab.getText().equals("全部")) {
                EventBus.getDefault().post(new MessageEvent("noShowQuitDialog"));
            } else {
                EventBus.getDefault().post(new MessageEvent("ShowQuitDialog"));
            }

        } else {
            // Deselection restores normal weight and colour and sends no bus message.
            TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tab_item_textview);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            textView.setTextColor(getResources().getColor(R.color.tab_item_textview_normal));
            textView.setText(tab.getText());
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so viewPager and tabLayout are already found when setupTabs
        // uses them.
        setupTabs();
    }

    /**
     * Delivered on the main thread because the handler calls setCurrentItem on the pager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // Only the texts "0", "1" and "3" move the pager; each sets selectedIndex from that same
        // text before setCurrentItem. A message with any other text, such as this fragment's own
        // quit-dialog posts, changes nothing else.
        if (event.getMsg() != null) {
            selectedIndex = 0;
            // setCurrentItem alone shows the page. Notifying the adapter as well would make the
            // TabLayout rebuild its tabs without their custom views.
            if (event.getMsg().equals("1")) {
                selectedIndex = StringUtils.toInt("1");
                viewPager.setCurrentItem(selectedIndex);
            } else if (event.getMsg().equals("3")) {
                selectedIndex = StringUtils.toInt("3");
                viewPager.setCurrentItem(selectedIndex);
            } else if (event.getMsg().equals("0")) {
                selectedIndex = StringUtils.toInt("0");
                viewPager.setCurrentItem(selectedIndex);
            }
        }
    }

    private void setupTabs() {
        // Cleared first so that a repeated call does not append a second set of pages.
        fragments.clear();
        fragments.add(new BabyLookSongFragment());
        // The two AnimationSongsFragment pages differ only in the argument passed to newInstance.
        fragments.add(AnimationSongsFragment.newInstance(2));
        fragments.add(AnimationSongsFragment.newInstance(3));
        fragments.add(new AllSongsFragment());
        //ViewPager设置适配器
        TabPagerAdapter mTabPagerAdapter = new TabPagerAdapter(getChildFragmentManager(), viewPager, fragments, tabTitles);
        viewPager.setAdapter(mTabPagerAdapter);
        viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.size_5dp));
        //TabLayout加载ViewPager
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        //TabLayout指示器添加文本
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // getTabAt returns null for an index out of range, hence the check before the custom
            // view is set.
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null)
                tab.setCustomView(createTabView(i));
        }
        //设置Tab点击事件
        updateTabStyle(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()), true);
        // This listener is added only after the initial tab is already selected, so it never sees
        // that selection; the call just above styles that tab by hand.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabStyle(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabStyle(tab, false);
            }

            // Reselecting the current tab changes nothing.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Pages are the fragments' own root views, not a FragmentPagerAdapter: each fragment is added
     * to the child FragmentManager without a container, and its view is moved into and out of the
     * pager by hand. The adapter also listens to page changes so it can pause and resume the
     * fragments itself.
     */
    public class TabPagerAdapter extends PagerAdapter
            implements ViewPager.OnPageChangeListener {
        private FragmentManager fragmentManager;
        private ViewPager viewPager;
        private List<Fragment> fragments;
        private String[] titles;
        private PageChangeListener listener;
        /**
         * Index of the page treated as current; starts at 0, the page the pager shows first.
         */
        private int currentPosition = 0;

        public TabPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager,
                               List<Fragment> fragments, String[] titles) {
            this.fragments = fragments;
            this.fragmentManager = fragmentManager;
            this.viewPager = viewPager;
            this.titles = titles;
            this.viewPager.setAdapter(this);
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
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view. The fragment stays added, so instantiateItem can reattach
            // the same view later without a new transaction.
            container.removeView(fragments.get(position).getView());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = fragments.get(position);
            // executePendingTransactions runs the add at once, so the fragment has created its
            // view before getView() is read below; commitAllowingStateLoss lets the add go through
            // even after state has been saved.
            if (!fragment.isAdded()) { // 如果fragment还没有added
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(fragment, fragment.getClass().getSimpleName());
                ft.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
            // A view that still has a parent is already in the pager, and adding it a second time
            // would throw; getView() must be non-null at this point.
            if (fragment.getView().getParent() == null) {
                container.addView(fragment.getView()); // 为viewpager增加布局
            }
            // Returning the root view is what lets isViewFromObject match a page by identity.
            return fragment.getView();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (listener != null) {
                listener.pageScrolled(position, positionOffset, positionOffsetPixels);
            }

        }

        @Override
        public void onPageSelected(int position) {
            // Calls onPause and onResume directly, outside the FragmentManager, as a
            // page-visibility signal. The new page is resumed only if it has been added. For
            // example, swiping from page 0 to page 1 pauses fragments[0], resumes fragments[1],
            // and sets currentPosition to 1.
            fragments.get(currentPosition).onPause(); // 调用切换前Fragment的onPause()
            if (fragments.get(position).isAdded()) {
                fragments.get(position).onResume(); // 调用切换后Fragment的onResume()
            }
            currentPosition = position;
            if (listener != null) {
                listener.pageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (listener != null) {
                listener.scrollStateChanged(state);
            }

        }

        /**
         * No-op callbacks that the adapter forwards page events to when its listener field is set;
         * a subclass overrides only the events it needs.
         */
        public class PageChangeListener {
            public void pageScrolled(int position, float positionOffset,
                                     int positionOffsetPixels) {
            }

            public void pageSelected(int position) {
            }

            public void scrollStateChanged(int state) {
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate; without it the bus would keep holding this fragment
        // and delivering events to it after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
