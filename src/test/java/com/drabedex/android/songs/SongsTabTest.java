/*
 * Drives the main screen's songs tab under Robolectric. Each tab test builds MainActivity, clicks
 * into the tab holding a HomeFragment with a ViewPager of song pages, and lets runFor advance app
 * time so page loads finish before the lists and banners are checked. The page and pager helpers
 * find the child fragments and the pager. layout measures a view so a RecyclerView creates rows
 * that can be clicked. The base class's route and routed point an ARouter path at the Player
 * screen and return the Intent it received. Shared state the pages read includes the LitePal song
 * table, PreferenceStore and the "songs.server" system property.
 */
package com.drabedex.android.songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$dz;
import com.drabedex.module.common.banner.BannerAdConfig;
import com.drabedex.module.common.bean.CatContentsBean;
import com.drabedex.module.common.bean.MessageEvent;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.http.JsonParser;
import com.drabedex.module.common.support.ConfirmDialog;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.like.HomeFragment;
import com.drabedex.module.like.LikeWebActivity;
import com.drabedex.module.like.R;
import com.drabedex.module.like.fragment.AllSongsFragment;
import com.drabedex.module.like.fragment.AnimationSongsFragment;
import com.drabedex.module.like.fragment.BabyLookSongFragment;
import com.drabedex.module.like.widget.DzTntnActivity;
import com.drabedex.module.main.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SongsTabTest extends SandboxTest {

    /**
     * Kept as a field because openSongsTab returns only the HomeFragment, and the back-key test
     * still needs the activity to send key events to.
     */
    private MainActivity main;

    /** Opens the main screen's tab 1 and lets its first pages load. */
    private HomeFragment openSongsTab(boolean ads) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BannerAdConfig.getInstance().adSwitch = 0;
        if (ads) {
            // The ad switch as BannerAdConfig reads it (its pref key is stripped to ""): version 2,
            // switch on, slot and app ids set.
            PreferenceStore.getInstance().putString("", "2,12;sid,aid,sec,l,r;x");
        }
        // Clicking audio_lin selects the tab. The 2000 ms of app time give its first pages time to
        // fetch and render their lists before they are searched.
        main.findViewById(com.drabedex.module.main.R.id.audio_lin).performClick();
        runFor(2000);
        // Returns the first HomeFragment in the activity's fragment manager. If none is found, the
        // test fails with an AssertionError rather than a null.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) return (HomeFragment) f;
        }
        throw new AssertionError("tab 1 shows no HomeFragment");
    }

    /**
     * Counts only fragments of the given type, in the child manager's order. seen++ compares
     * before it increments, so index 0 is the first match and index 1 the second. For example,
     * AnimationSongsFragment with index 1 is the second page of that class.
     */
    private static <T extends Fragment> T page(HomeFragment home, Class<T> type, int index) {
        int seen = 0;
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && seen++ == index) return type.cast(f);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * setCurrentItem on this pager selects a page, and getCurrentItem shows which page an event or
     * key chose.
     */
    private static ViewPager pager(HomeFragment home) {
        return home.getView().findViewById(R.id.viewpager);
    }

    /** Test screen for routes whose screen is built elsewhere: the Intent started shows the path taken. */
    public static class Player extends Activity {}

    /**
     * Lays out at an exact width of 1080 and at most 5000 tall. A RecyclerView that has not been
     * laid out has no child rows, so getChildAt would return null without this step.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    @Test
    public void songsPageShowsBannerGridAndPagedSongsAndReloads() throws Exception {
        // Ads are on here so the song list carries ad slots. The tab's first BabyLookSongFragment
        // is the songs page.
        BabyLookSongFragment songs = page(openSongsTab(true), BabyLookSongFragment.class, 0);
        View root = songs.getView();
        RecyclerView list = root.findViewById(R.id.rv_classic);
        // header + 12 songs of 3076 in pages of 6; every page but the last has an ad slot
        assertEquals(3, list.getAdapter().getItemCount());
        // The dots container is the banner view's second child, and the test expects 4 indicator
        // dots in it.
        ViewGroup dots = (ViewGroup) ((ViewGroup) root.findViewById(R.id.convenientBanner)).getChildAt(1);
        assertEquals(4, dots.getChildCount());
        assertEquals(5, ((RecyclerView) root.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // Rows must exist before their ad views are read. Row 1 is the first page of 6 and shows
        // ll_item_ad. Row 2 is the last page and hides it.
        layout(list);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.ll_item_ad).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.ll_item_ad).getVisibility());

        // Pull-to-refresh loads again: the list comes back from the server after the cache is gone.
        DataSupport.deleteAll(SongEntity.class, "catid = ?", "3076");
        // The list version pref is zeroed along with the cached rows for category 3076. The count
        // of 12 rows below then shows the refresh fetched the songs again and wrote them back to
        // the table.
        PreferenceStore.getInstance().putInt("home_all_list_ver1", 0);
        // SwipeRefreshLayout keeps its listener in the private field mListener. Reflection reads
        // that listener so onRefresh can be called directly instead of faking a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener refresh = (SwipeRefreshLayout.OnRefreshListener) listener.get(root.findViewById(R.id.swipeLayout));
        refresh.onRefresh();
        runFor(1500);
        assertEquals(12, DataSupport.where("catid = ?", "3076").count(SongEntity.class));

        // With no server and no cache the load fails and offers a retry, which loads again.
        DataSupport.deleteAll(SongEntity.class, "catid = ?", "3076");
        // The original server URL is saved so it can be restored before the retry. While this
        // localhost port is set, the load fails, and the retry button and failure message appear.
        String serverUrl = System.getProperty("songs.server");
        System.setProperty("songs.server", "http://127.0.0.1:1");
        refresh.onRefresh();
        runFor(1500);
        View retry = root.findViewById(R.id.btn_refresh);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals("加载失败...", ((TextView) root.findViewById(R.id.tv_message)).getText().toString());
        // The server and a zeroed version are both restored first, so the retry's load succeeds.
        // The button then hides and the list is back to a header plus two pages.
        System.setProperty("songs.server", serverUrl);
        PreferenceStore.getInstance().putInt("home_all_list_ver1", 0);
        retry.performClick();
        runFor(1500);
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void animationAndStudyPagesShowTheirGridsAndTapsTakeTheirRoutes() throws Exception {
        HomeFragment home = openSongsTab(false);
        // Selecting page 2 lets the second AnimationSongsFragment load. The test reads that
        // fragment as the study page.
        pager(home).setCurrentItem(2);
        runFor(1500);
        View study = page(home, AnimationSongsFragment.class, 1).getView();
        assertEquals(6, ((RecyclerView) study.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(8, ((RecyclerView) study.findViewById(R.id.rv_second)).getAdapter().getItemCount());

        // The first AnimationSongsFragment has 6 head tiles and 14 song rows. Both lists are laid
        // out so their rows can be clicked.
        View anim = page(home, AnimationSongsFragment.class, 0).getView();
        RecyclerView heads = anim.findViewById(R.id.recyclerView);
        RecyclerView songs = anim.findViewById(R.id.rv_second);
        assertEquals(6, heads.getAdapter().getItemCount());
        assertEquals(14, songs.getAdapter().getItemCount());
        layout(heads);
        layout(songs);
        // Routing "/video/play" to Player means each click below starts Player, and routed returns
        // the Intent with the extras the page sent.
        route("/video/play", Player.class);
        // tile: type code 3 plays category playurl_h
        heads.getChildAt(0).findViewById(R.id.good_iv).performClick();
        // The first tile asks for type 1 with catid 3440.
        Intent tile = routed(Player.class);
        assertEquals(1, tile.getIntExtra("type", 0));
        assertEquals(3440, tile.getIntExtra("catid", 0));
        // song: the page's list as a playlist
        songs.getChildAt(1).performClick();
        // A song row routes with type 3 and isCategoryData 3. The whole page list, 14 songs, goes
        // in videoBundle under "songList", and conid is the clicked row's entry, index 1 of that
        // list.
        Intent song = routed(Player.class);
        assertEquals(3, song.getIntExtra("type", 0));
        assertEquals(3, song.getIntExtra("isCategoryData", 0));
        List<?> playlist = (List<?>) song.getBundleExtra("videoBundle").getSerializable("songList");
        assertEquals(14, playlist.size());
        assertEquals(((SongEntity) playlist.get(1)).getConid(), song.getIntExtra("conid", 0));
    }

    @Test
    public void allPageShowsTopicsAndTheirTapsTakeTheirRoutes() throws Exception {
        HomeFragment home = openSongsTab(false);
        // Page 3 holds the AllSongsFragment. Its first topic carries 6 contents.
        pager(home).setCurrentItem(3);
        runFor(1500);
        RecyclerView topics = page(home, AllSongsFragment.class, 0).getView().findViewById(R.id.recyclerView);
        assertEquals(4, topics.getAdapter().getItemCount());
        layout(topics);
        View first = topics.getChildAt(0);
        assertEquals("热门推荐", ((TextView) first.findViewById(R.id.classification_topic_item_tv)).getText().toString());
        RecyclerView contents = first.findViewById(R.id.classification_topic_item_list);
        assertEquals(6, contents.getAdapter().getItemCount());
        layout(contents);

        // the dz table as its root (out of the build with the like table) would add it
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$dz());
        // Clicks on web-type contents must start LikeWebActivity so its loadURL extra can be read.
        route("/like/web", LikeWebActivity.class);
        // contents come newest first: 102795 .. 102790; 102794 has type code 2 (web page)
        contents.getChildAt(1).findViewById(R.id.classification_topic_item_bg).performClick();
        // Each navigation gets 500 ms of app time before its result is read.
        runFor(500);
        assertTrue(routed(LikeWebActivity.class).getStringExtra("loadURL").endsWith("/media/page.html"));
        // Child 5 is the oldest content, 102790. It opens DzTntnActivity, which receives the item
        // itself in "tntnBundle".
        contents.getChildAt(5).findViewById(R.id.classification_topic_item_bg).performClick();
        runFor(500);
        DzTntnActivity dz = next(DzTntnActivity.class);
        CatContentsBean item = (CatContentsBean) dz.getIntent().getBundleExtra("tntnBundle").getSerializable("item");
        assertEquals(102790, item.getConid());
    }

    @Test
    public void dzTntnShowsTheItemsSongsAndPlaysThem() throws Exception {
        // The dz group is registered here as well because this test opens "/dz/tntn" directly,
        // without going through the tab.
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$dz());
        // The item carries only a title and playurl_h. The stored pref key checked below is
        // "age_list_url_" plus 3440, so the screen uses playurl_h as the category id.
        CatContentsBean item = JsonParser.fromJson("{\"title\":\"精选专辑\",\"playurl_h\":\"3440\"}", CatContentsBean.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        ARouter.getInstance().build("/dz/tntn").withBundle("tntnBundle", bundle).navigation();
        DzTntnActivity dz = next(DzTntnActivity.class);
        runFor(1500);
        assertEquals("精选专辑", ((TextView) dz.findViewById(R.id.tv_toolbar_title)).getText().toString());
        assertTrue(PreferenceStore.getInstance().getStringOrNull("age_list_url_3440").endsWith("/media/cat3440.jpg"));
        RecyclerView list = dz.findViewById(R.id.recyclerView);
        assertEquals(8, list.getAdapter().getItemCount());
        layout(list);
        // Row titles are numbered from 1, so child 0 reads "1. " followed by the song title.
        assertEquals("1. 经典儿歌 8", ((TextView) list.getChildAt(0).findViewById(R.id.title_tv)).getText().toString());

        route("/video/play", Player.class);
        // Clicking child 2 plays conid 344006 with type 3, isCategoryData 1 and isLandscape 1.
        list.getChildAt(2).performClick();
        Intent play = routed(Player.class);
        assertEquals(3, play.getIntExtra("type", 0));
        assertEquals(1, play.getIntExtra("isCategoryData", 0));
        assertEquals(1, play.getIntExtra("isLandscape", 0));
        assertEquals(344006, play.getIntExtra("conid", 0));
    }

    @Test
    public void webPageLoadsItsUrlRetriesOfflineAndHandsWeixinPayToTheSystem() {
        String url = server.baseUrl() + "/media/page.html";
        LikeWebActivity web = Robolectric.buildActivity(LikeWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LikeWebActivity.class).putExtra("loadURL", url)).setup().get();
        // webView is a container, and the WebView itself is its first child.
        android.webkit.WebView view = (android.webkit.WebView) ((ViewGroup) web.findViewById(R.id.webView)).getChildAt(0);
        ShadowWebView shadow = Shadows.shadowOf(view);
        // Running the success callbacks lets the activity copy the page title into the toolbar
        // once 1100 ms have passed.
        shadow.performSuccessfulPageLoadClientCallbacks();
        runFor(1100);
        assertEquals(url, shadow.getLastLoadedUrl());
        assertEquals(view.getTitle(), ((TextView) web.findViewById(R.id.tv_toolbar_title)).getText().toString());

        // With no active network and progress stopped at 50, the bad-network view shows after 7500
        // ms of app time. Tapping it reloads exactly once.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadow.getWebChromeClient().onProgressChanged(view, 50);
        runFor(7500);
        View badNet = web.findViewById(R.id.tv_center_badnet);
        assertEquals(View.VISIBLE, badNet.getVisibility());
        badNet.performClick();
        assertEquals(1, shadow.getReloadInvocations());

        // Returning true means the WebView does not load a weixin: URL itself. The URL goes to the
        // system as an ACTION_VIEW Intent with the same data string.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=1"));
        Intent pay = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", pay.getDataString());
    }

    @Test
    public void mainScreenEventsSelectPagesAndBackLeavesOtherPagesFirst() {
        // Posting MessageEvent "3" or "1" switches the pager synchronously; the index is asserted
        // with no runFor in between.
        HomeFragment home = openSongsTab(false);
        EventBus.getDefault().post(new MessageEvent("3"));
        assertEquals(3, pager(home).getCurrentItem());
        EventBus.getDefault().post(new MessageEvent("1"));
        assertEquals(1, pager(home).getCurrentItem());
        // off 儿歌 the back key returns to it (noShowQuitDialog); on 儿歌 it asks to quit
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press moves the pager from page 1 to page 0. The second, on page 0, opens
        // the ConfirmDialog.
        assertEquals(0, pager(home).getCurrentItem());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
    }
}
