/*
 * Checks that BottomNavigationActivity shows one pager page per fragment in FragmentRegistry, that
 * the bottom bar moves the pager, and that the pager ignores touch. shown() asks the
 * FragmentStatePagerAdapter for the item at the current position. For a page that is already
 * built, instantiateItem returns the existing fragment, so this gives the fragment on screen
 * instead of a new one.
 */
package com.drabedex.android.songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.base.FragmentRegistry;
import com.drabedex.module.main.BottomNavigationActivity;
import com.drabedex.module.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OtherVersionsTest extends SandboxTest {

    private static Fragment shown(ViewPager pager) {
        return (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
    }

    @Test
    public void bottomNavigationShowsMainTabsAndSwitchesThem() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottomNavigationActivity.class);
        BottomNavigationActivity screen = Robolectric.buildActivity(BottomNavigationActivity.class, intent).setup().get();
        // One second of looper time lets the first tab load before the pager is read.
        runFor(1000);
        ViewPager pager = screen.findViewById(R.id.container_pager);
        BottomNavigationView navigation = screen.findViewById(R.id.navigation);
        List<BaseFragment> tabs = FragmentRegistry.getInstance().getFragments();
        // There is one page per registered fragment, in the registry's order, which the class
        // checks below rely on.
        assertEquals(tabs.size(), pager.getAdapter().getCount());

        assertSame(tabs.get(0).getClass(), shown(pager).getClass());
        assertTrue(shown(pager).isAdded());

        // The second tab; the pager also builds its neighbour, the unbuilt tab 2, as an empty page.
        navigation.setSelectedItemId(R.id.navigation_dashboard);
        runFor(500);
        assertEquals(1, pager.getCurrentItem());
        assertSame(tabs.get(1).getClass(), shown(pager).getClass());
        // isShown holds only if the view and all its ancestors are visible, so the selected page
        // is really on screen.
        assertTrue(shown(pager).getView().isShown());

        navigation.setSelectedItemId(R.id.navigation_home);
        runFor(200);
        // Choosing home moves the pager back to index 0.
        assertEquals(0, pager.getCurrentItem());
        // Swiping is off: the bottom bar alone changes pages.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 10, 0)));
    }
}
