/*
 * Robolectric tests of the home tab, the fragment tagged "fragment1" inside MainActivity, and of
 * SecondHomeActivity, which a section header opens. startMain builds the main screen, waits for
 * its loads and empties the started-activity queue, so later routed or next calls see only what a
 * test's own click started. Routes whose real screens live elsewhere are pointed at the empty
 * nested activities with route(), and routed() returns the Intent so its extras can be checked.
 * The last test starts at the splash and passes through UpdateAppActivity to reach MainActivity,
 * reading free time and the ad switch on the way.
 */
package com.drabedex.android.songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.like.R;
import com.drabedex.module.like.SecondHomeActivity;
import com.drabedex.module.like.adapter2.AdTimeConfig;
import com.drabedex.module.main.MainActivity;
import com.drabedex.module.main.SplashActivity;
import com.drabedex.module.main.updateApp.UpdateAppActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;

import stubserver.BackendServer;

/** The home tab (MainActivity tab 0, AdTimeConfig) and the section screen SecondHomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends SandboxTest {

    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The loop below drains every queued started activity. Without it, an activity launched
        // during startup would be returned to the next routed or next call.
        runFor(1500);
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        return main;
    }

    private static Fragment home(MainActivity main) {
        // The home tab's fragment is found by the tag MainActivity gives it. The result is null if
        // that tag changes.
        return main.getSupportFragmentManager().findFragmentByTag("fragment1");
    }

    private static int count(View root, int id) {
        // Throws ClassCastException if the id is not a RecyclerView, and NullPointerException if
        // it has no adapter yet.
        return ((RecyclerView) root.findViewById(id)).getAdapter().getItemCount();
    }

    /** Test screens for routes whose screens are built elsewhere: the Intent started names the path taken. */
    public static class Player extends Activity {}
    public static class Book extends Activity {}
    public static class SignBook extends Activity {}

    @Test
    public void homeTabShowsTheServerSectionsCutToTheirCountsAndLaterFromTheDatabase() {
        server.stop(); // the first load fails; once the backend is up again, 刷新 loads
        View root = home(startMain()).getView();
        // With the server stopped, the first load shows the failure text in tv_message.
        assertEquals("加载失败...", ((TextView) root.findViewById(R.id.tv_message)).getText().toString());
        // The server restarts on the same port so the refresh reaches the address the app already
        // uses.
        server = BackendServer.start(server.port());
        root.findViewById(R.id.btn_refresh).performClick();
        runFor(1500);
        // Pass 0 checks the tab that was refreshed live. At its end the server is stopped, so pass
        // 1's new MainActivity can only fill the sections from the database.
        for (int run = 0; run < 2; run++) {
            if (run == 1) root = home(startMain()).getView();
            ViewGroup banner = root.findViewById(R.id.convenientBanner);
            // The banner's second child holds 4 children, one for each of the 4 banner pages
            // clicked in bannerTapFollowsItsTypeCode.
            assertEquals(4, ((ViewGroup) banner.getChildAt(1)).getChildCount());
            // every section has 8 songs and the count "6"; the hot section's first song is the big picture
            assertEquals(6, count(root, R.id.rv_classic));
            // The hot list shows 5, not 6: its first song goes to the big picture, so 6 − 1 = 5
            // tiles remain.
            assertEquals(5, count(root, R.id.rv_hot));
            assertTrue(((TextView) root.findViewById(R.id.tv_title)).getText().toString().startsWith("热门儿歌"));
            assertEquals(6, count(root, R.id.rv_anim));
            assertEquals(6, count(root, R.id.rv_newer));
            assertEquals(6, count(root, R.id.rv_parenting));
            if (run == 0) {
                root.findViewById(R.id.btn_refresh).performClick(); // a second load keeps one spacing per list
                runFor(1500);
                // After two loads, rv_classic still has a single item decoration, so reloading
                // does not stack spacings.
                assertEquals(1, ((RecyclerView) root.findViewById(R.id.rv_classic)).getItemDecorationCount());
                server.stop();
            }
        }
    }

    @Test
    public void bannerTapFollowsItsTypeCode() {
        View root = home(startMain()).getView();
        // banner 3438 from the highest conid: codes 5 (picture book), 7 (signbook), 6 (song), 3 (category)
        route("/pictrue/book", Book.class);
        route("/pictrue/signbook", SignBook.class);
        route("/video/play", Player.class);
        List<Class<? extends Activity>> screens = Arrays.asList(Book.class, SignBook.class, Player.class, Player.class);
        // The banner's first child is the ViewPager whose pages are clicked one by one.
        ViewPager pager = (ViewPager) ((ViewGroup) root.findViewById(R.id.convenientBanner)).getChildAt(0);
        Intent[] taken = new Intent[4];
        for (int page = 0; page < 4; page++) {
            for (int i = 0; i < pager.getChildCount(); i++) {
                // Only the page whose left edge equals the pager's scroll position is the one on
                // screen, so exactly that page is clicked.
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) pager.getChildAt(i).performClick();
            }
            // Pages 3 and 4 both route to Player.class, and routed picks up the Intent of this
            // page's click.
            taken[page] = routed(screens.get(page));
            // Without smooth scrolling the pager jumps straight to the next page, so the next
            // pass's scroll check finds it.
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
            runFor(100);
        }
        assertEquals("", taken[0].getStringExtra("pic_b"));
        // The signbook page carries its category 2380 and a song count of 10.
        assertEquals(2380, taken[1].getIntExtra("catid", 0));
        assertEquals(10, taken[1].getIntExtra("songnum", 0));
        // The song page opens the player with type 2 and content 343802. The category page below
        // uses type 1 and category 3440.
        assertEquals(2, taken[2].getIntExtra("type", 0));
        assertEquals(343802, taken[2].getIntExtra("conid", 0));
        assertEquals(1, taken[3].getIntExtra("type", 0));
        assertEquals(3440, taken[3].getIntExtra("catid", 0));
    }

    @Test
    public void songTileTapOpensThePlayerWithItsWholeSection() {
        RecyclerView classic = home(startMain()).getView().findViewById(R.id.rv_classic);
        route("/video/play", Player.class);
        // The tile at index 1 is tapped, so the conid sent must be that of songs[1].
        classic.getChildAt(1).performClick();
        Intent intent = routed(Player.class);
        assertEquals(3, intent.getIntExtra("type", 0));
        assertEquals(3, intent.getIntExtra("isCategoryData", 0));
        List<?> songs = (List<?>) intent.getBundleExtra("videoBundle").getSerializable("songList");
        // The player gets all 8 songs of the section, not only the 6 tiles shown.
        assertEquals(8, songs.size());
        assertEquals(((SongEntity) songs.get(1)).getConid(), intent.getIntExtra("conid", 0));
    }

    @Test
    public void sectionHeaderOpensItsListAndATapThereOpensThePlayer() {
        home(startMain()).getView().findViewById(R.id.rl_hot).performClick();
        SecondHomeActivity second = next(SecondHomeActivity.class);
        runFor(1000);
        assertEquals("热门儿歌", ((TextView) second.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView list = second.findViewById(R.id.rv_second_home);
        // The section list holds all 10 songs, and each row title is prefixed with its 1-based
        // position, as in "1. ".
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("1. 热门儿歌 10", ((TextView) list.getChildAt(0).findViewById(R.id.title_tv)).getText().toString());
        route("/video/play", Player.class);
        list.getChildAt(0).performClick();
        Intent intent = routed(Player.class);
        assertEquals(3, intent.getIntExtra("type", 0));
        // The first row's conid is 343510, opened with type 3, the same type a home tile uses.
        assertEquals(343510, intent.getIntExtra("conid", 0));
    }

    @Test
    public void animationAndMoreLinksLeaveTheMainScreenOnTheHomeTab() {
        MainActivity main = startMain();
        View root = home(main).getView();
        root.findViewById(R.id.tv_two_anim).performClick();
        root.findViewById(R.id.tv_two_more).performClick();
        runFor(500);
        // MainActivity compares the messages with "" (stripped literals), so neither switches tabs
        assertFalse(home(main).isHidden());
        // txt1 still has the selected tab colour, which means tab 0 is still current.
        assertEquals(main.getResources().getColor(com.drabedex.module.main.R.color.main_tab_txt_color_selected),
                ((TextView) main.findViewById(com.drabedex.module.main.R.id.txt1)).getCurrentTextColor());
    }

    @Test
    public void freeTimeFromTheSplashIsKeptWhileTheAdSwitchAndVipDecideTheAdRows() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash runs for 3.1 s before handing over to UpdateAppActivity, which hands over to
        // MainActivity after about 1.1 s.
        runFor(3100);
        next(UpdateAppActivity.class);
        runFor(1100);
        MainActivity main = next(MainActivity.class);
        runFor(1500);
        // AdTimeConfig holds the same end time the splash read, with currentTime before it.
        assertEquals(SplashActivity.endTime, AdTimeConfig.endTime);
        assertTrue(Long.parseLong(AdTimeConfig.currentTime) < Long.parseLong(AdTimeConfig.endTime));
        // ad config (its pref key is a stripped ""): switch on, a slot and an app id; version 2 is not this app's
        PreferenceStore.getInstance().putString("", "2,12,slot,key;a,b,c,d,e;x");
        View root = home(main).getView();
        // Pass 0 runs without a stored user. Before pass 1 a VIP user is saved, and the same
        // header tap must then give a list with no ad row.
        for (int vip = 0; vip < 2; vip++) {
            root.findViewById(R.id.rl_parenting).performClick();
            SecondHomeActivity second = next(SecondHomeActivity.class);
            runFor(1000);
            RecyclerView list = second.findViewById(R.id.rv_second_home);
            // 10 songs, with an ad row at index 6 for a user without VIP
            assertEquals(vip == 0 ? 11 : 10, list.getAdapter().getItemCount());
            // Index 6 has view type 1, the ad row, only in the 11-item list. In the 10-item list
            // it is a song of type 0.
            assertEquals(vip == 0 ? 1 : 0, list.getAdapter().getItemViewType(6));
            // Gson fills fields that have no setters. The user is saved at the end of pass 0, so
            // only pass 1 sees VIP.
            new Gson().fromJson("{\"uid\":\"10002\",\"vip\":\"2\",\"vip_time\":\"4102444800\"}", UserEntity.class).save();
        }
    }
}
