/*
 * Hosts the app's top-level fragments in a pager driven by a bottom navigation bar. onCreate
 * attaches the selection listener and then builds the pager from the fragments FragmentRegistry
 * holds, wrapped in a MainPagerAdapter. The listener only moves the pager with setCurrentItem.
 */
package com.drabedex.module.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;

import com.drabedex.module.common.base.BaseActivity;
import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.base.FragmentRegistry;
import com.drabedex.module.common.widget.NoScrollViewPager;

import java.util.List;

/**
 * 底部导航栏
 */
public class BottomNavigationActivity extends BaseActivity {

    /**
     * Returning true marks the tapped item as selected; an id not matched below returns false, and
     * the bar keeps its previous selection.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.navigation_home) {
                viewPager.setCurrentItem(0);
                return true;
            }
            if (itemId == R.id.navigation_dashboard) {
                viewPager.setCurrentItem(1);
                return true;
            }
            if (itemId == R.id.navigation_notifications) {
                viewPager.setCurrentItem(0);
                return true;
            }
            return false;
        }
    };

    private List<BaseFragment> fragments;
    private NoScrollViewPager viewPager;
    private MainPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_navigation);
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(navigationListener);

        // Runs after the listener is attached; the listener reads viewPager only when an item is
        // selected.
        initViewPager();
    }

    private void initViewPager() {
        fragments = FragmentRegistry.getInstance().getFragments();
        viewPager = (NoScrollViewPager) findViewById(R.id.container_pager);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        // Page changes are expected to come from the navigation listener; setPagerEnabled(false)
        // is applied before the adapter is attached.
        viewPager.setPagerEnabled(false);
        viewPager.setAdapter(pagerAdapter);
    }
}
