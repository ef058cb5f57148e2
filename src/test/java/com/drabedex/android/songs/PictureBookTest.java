/*
 * Drives the picture-book module through its screens: the catalogue, the multi-page book player,
 * the single-song episode player, and the route from the ad to login. Screens are reached through
 * ARouter routes or captured activity intents and built with Robolectric, and the audio services
 * they ask for are started by hand with startService. Playback is checked through
 * LocalBroadcastManager broadcasts, which record() turns into short strings in seen. The broadcast
 * manager keeps a static instance, so @After clears it by reflection, and receivers from one test
 * cannot hear the next.
 */
package com.drabedex.android.songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.play.MultiMusicService;
import com.drabedex.module.common.play.MusicService;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.main.MainActivity;
import com.drabedex.module.me.adv.RemoveAdvActivity;
import com.drabedex.module.me.userCenter.login.LoginActivity;
import com.drabedex.module.pictrueBook.PictureListActivity;
import com.drabedex.module.pictrueBook.R;
import com.drabedex.module.pictrueBook.multisongs.PicturePlayActivity;
import com.drabedex.module.pictrueBook.mvp.adapter.BookPagerAdapter;
import com.drabedex.module.pictrueBook.singlesong.SingleSongPlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PictureBookTest extends SandboxTest {

    /** The local broadcasts seen: action, and path or play code where there is one. */
    private final List<String> seen = new ArrayList<>();

    /** The support LocalBroadcastManager is a static of its own: drop it with the test's receivers and services. */
    @After
    public void dropBroadcastManager() throws Exception {
        // getDeclaredField throws if the support library has no such field, so the teardown fails
        // instead of silently keeping the old manager; setting it to null makes the next
        // getInstance build a new one.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private void record(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String a : actions) filter.addAction(a);
        // Each call registers a new receiver that is never unregistered; dropping the manager
        // after the test is what removes them.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Example: a path ending in /pg239001_2.mp3 records "action.playmusic
                // pg239001_2.mp3", no path but play=2 records "action.playorpausemp3 2", and with
                // neither only the action is kept, as with "action.nextsong".
                String path = intent.getStringExtra("path");
                seen.add(intent.getAction() + (path != null ? " " + path.substring(path.lastIndexOf('/') + 1)
                        : intent.hasExtra("play") ? " " + intent.getIntExtra("play", 0) : ""));
            }
        }, filter);
    }

    /** The screen a route or an intent started; ARouter passes its interceptors on a pool thread first. */
    private static <T extends Activity> T started(Class<T> screen) {
        // At most 40 rounds of 50 ms. peekNextStartedActivity leaves the intent in the queue, so
        // next(screen) can still take it.
        for (int t = 0; t < 40; t++) {
            runFor(50);
            Intent intent = Shadows.shadowOf(app()).peekNextStartedActivity();
            if (intent != null) return next(screen);
        }
        throw new AssertionError("no screen started");
    }

    /** Starts the audio service the screen asked for, as the system would. */
    private static void startService(Class<? extends android.app.Service> type) {
        // Takes the queued service intent and checks that it names the expected service and
        // carries the action "play".
        Intent intent = Shadows.shadowOf(app()).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals("play", intent.getAction());
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static PictureListActivity openCatalogue() {
        ARouter.getInstance().build("/pictrue/book").withString("pic_b", "").navigation();
        PictureListActivity a = started(PictureListActivity.class);
        // 1.5 s of looper time lets the catalogue load its tabs before callers read them.
        runFor(1500);
        return a;
    }

    /** The grid of the catalogue's tab i. */
    private static RecyclerView grid(PictureListActivity a, int i) {
        ViewPager pager = a.findViewById(R.id.viewpager_song_list);
        // The fragment must already have a view, or getView() returns null; so grid only works
        // once the catalogue has loaded.
        return ((BookPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.lv_video);
    }

    private static void assertTabs(PictureListActivity a) {
        TabLayout tabs = a.findViewById(R.id.tablayout_song_list);
        assertEquals(3, tabs.getTabCount());
        // Titles are checked in tab order, so tab i must have title i.
        String[] titles = {"精选绘本", "人气绘本", "推荐绘本"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_item_textview)).getText());
            // Category 2376 holds 12 books tagged 0, 1, 2 in turn: four a tab.
            assertEquals(4, grid(a, i).getAdapter().getItemCount());
        }
    }

    /** Runs the looper until the condition holds (at most 8 s of app time). */
    private static void await(java.util.function.BooleanSupplier condition) {
        // t counts looper milliseconds in steps of 100, so there are at most 80 rounds; the
        // assertion afterwards makes a timeout fail.
        for (int t = 0; t < 8000 && !condition.getAsBoolean(); t += 100) {
            runFor(100);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    @Test
    public void catalogueShowsItsThreeTabsFromTheServerAndLaterFromTheDatabase() {
        PictureListActivity a = openCatalogue();
        // This layout is visible once the catalogue has loaded.
        assertEquals(View.VISIBLE, a.findViewById(R.id.like_reap_down_layout).getVisibility());
        assertTabs(a);
        // A tab hides the page it leaves.
        ((TabLayout) a.findViewById(R.id.tablayout_song_list)).getTabAt(1).select();
        runFor(500);
        ViewPager pager = a.findViewById(R.id.viewpager_song_list);
        assertTrue(((BookPagerAdapter) pager.getAdapter()).getItem(0).isHidden());

        // With the server stopped, the second catalogue can only get its three tabs of four books
        // from what the first load stored.
        server.stop();
        assertTabs(openCatalogue());
    }

    @Test
    public void failedLoadOffersARetryThatLoads() {
        // The server is down from the start, so the first load fails and the retry message
        // appears.
        server.stop();
        PictureListActivity a = openCatalogue();
        assertEquals("加载失败，点击刷新...", text(a, R.id.tv_message));

        // The new server's url is put into songs.server before the retry so the app can reach it;
        // reassigning server keeps later calls on the running instance.
        server = BackendServer.start(0);
        System.setProperty("songs.server", server.baseUrl());
        a.findViewById(R.id.tv_message).performClick();
        runFor(1500);
        assertEquals(View.GONE, a.findViewById(R.id.lin_msg).getVisibility());
        assertEquals(3, ((TabLayout) a.findViewById(R.id.tablayout_song_list)).getTabCount());
    }

    private static void swipe(View v, float fromX, float toX) {
        // Down, move and up share the down time t and are 50 ms apart at y 100; going from 600 to
        // 100 is a leftward swipe.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void bookPlaysPageByPageAndGoesOnToTheNextBook() {
        record("action.playmusic", "action.playorpausemp3", "action.nextsong");
        PictureListActivity list = openCatalogue();
        // Taps the cover of the first book in tab 0; the screen's intent is then taken from the
        // started-activity queue.
        grid(list, 0).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.picture_list_item_img).performClick();
        Intent open = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(PicturePlayActivity.class.getName(), open.getComponent().getClassName());
        // Robolectric does not launch activities by itself, so the captured intent is built into
        // the screen here.
        ActivityController<PicturePlayActivity> screen = Robolectric.buildActivity(PicturePlayActivity.class, open).setup();
        PicturePlayActivity book = screen.get();
        runFor(1000);
        // The first book of tab 精选绘本 is catalogue 2390: four pages, page 1's audio starts the service.
        assertEquals("1/4", text(book, R.id.multi_song_page_tv));
        assertTrue("a guest gets the ad with its close button", book.findViewById(R.id.item_del_img).hasOnClickListeners());
        startService(MultiMusicService.class);

        // Auto mode: each page's audio (1 s) ends, the page turns and the next page's audio plays.
        runFor(1100);
        assertEquals("2/4", text(book, R.id.multi_song_page_tv));
        // 2200 ms covers two more page sounds, from 2/4 to 4/4.
        runFor(2200);
        assertEquals("4/4", text(book, R.id.multi_song_page_tv));
        // Each turn first posts nextsong and then playmusic with the next page's file.
        assertEquals("[action.nextsong, action.playmusic pg239001_2.mp3, action.nextsong, action.playmusic pg239001_3.mp3,"
                + " action.nextsong, action.playmusic pg239001_4.mp3]", seen.toString());
        // After the last page the next book of the tab (2393) follows.
        seen.clear();
        // await, not a fixed run, because the next book must load first; pg239301_1 is that book's
        // first page.
        await(() -> seen.contains("action.playmusic pg239301_1.mp3"));
        assertEquals("已是最后一页，即将进入下一首", ShadowToast.getTextOfLatestToast());

        runFor(200);

        // Unplugged headphones pause the book, the play button plays on.
        seen.clear();
        // The noisy broadcast goes through the application to the screen, which posts play code 2;
        // the play button then posts 1.
        app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        runFor(100);
        book.findViewById(R.id.multi_song_play_img).performClick();
        runFor(100);
        assertEquals("[action.playorpausemp3 2, action.playorpausemp3 1]", seen.toString());

        // A swipe turns the page by hand and plays that page.
        seen.clear();
        swipe(book.findViewById(R.id.flip_view), 600, 100);
        assertEquals("2/4", text(book, R.id.multi_song_page_tv));
        runFor(200);
        assertEquals("action.playmusic pg239301_2.mp3", seen.get(0));
        seen.clear();
        app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY)); // unplugged after a hand turn: pause
        runFor(100);
        assertEquals("[action.playorpausemp3 2]", seen.toString());

        // Leaving saves the page and stops the service.
        screen.pause().stop().destroy();
        // The saved value is 1 while the counter read 2/4 before leaving.
        assertEquals(1, app().getSharedPreferences("music", Context.MODE_PRIVATE).getInt("playmusic_current_position", 0));
        // getNextStoppedService takes the stop request that the screen sent while being destroyed.
        assertEquals(MultiMusicService.class.getName(), Shadows.shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    /** Opens book i of the catalogue's first tab and returns its page counter once loaded. */
    private static String openBook(PictureListActivity list, int i) {
        // Each call destroys its screen, so the next call starts from a fresh one.
        grid(list, 0).findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.picture_list_item_img).performClick();
        ActivityController<PicturePlayActivity> screen = Robolectric.buildActivity(PicturePlayActivity.class,
                Shadows.shadowOf(app()).getNextStartedActivity()).setup();
        runFor(1000);
        String pages = text(screen.get(), R.id.multi_song_page_tv);
        screen.pause().stop().destroy();
        return pages;
    }

    @Test
    public void aBookIsFetchedAgainWhenItsOwnListVersionGrows() {
        PictureListActivity list = openCatalogue();
        assertEquals("1/4", openBook(list, 0)); // book 2390 at list version 1
        server.setListVersion(2393, 5);
        openBook(list, 1); // book 2393 at version 5
        // Changes the page count in the server's copy of book 2390 to "3" and then raises that
        // book's list version, so the reopened book reports three pages.
        server.cat(2390).getAsJsonArray("cat_contents").get(0).getAsJsonObject().addProperty("pic_bh", "3");
        server.setListVersion(2390, 2);
        assertEquals("1/3", openBook(list, 0));
    }

    private static SingleSongPlayActivity openSignBook() {
        // The spinning cover turns without end: frames come only as the test's clock moves.
        ShadowChoreographer.setPaused(true);
        // Catalogue 2380 with 3 episodes; the episode files are named ep238001_000N.
        ARouter.getInstance().build("/pictrue/signbook").withInt("catid", 2380).withString("catpic", "").withInt("songnum", 3).navigation();
        SingleSongPlayActivity a = started(SingleSongPlayActivity.class);
        runFor(1000);
        startService(MusicService.class);
        runFor(100);
        return a;
    }

    @Test
    public void signBookPlaysItsEpisodesInThePlayModeAndDownloadsOne() throws Exception {
        record("action.playmusic");
        // Built without an intent; only its privacy dialog is needed here.
        Robolectric.buildActivity(MainActivity.class).setup(); // first the privacy dialog, which every user agrees to
        ShadowAlertDialog.getLatestAlertDialog().findViewById(com.drabedex.module.main.R.id.btn_ty).performClick();
        SingleSongPlayActivity a = openSignBook();
        assertEquals("小熊故事第1集", text(a, R.id.single_song_title));

        // List mode: the end of episode 1 plays episode 2; next and previous move along the list.
        runFor(1000);
        assertEquals("小熊故事第2集", text(a, R.id.single_song_title));
        a.findViewById(R.id.single_song_img_next).performClick();
        runFor(100);
        Thread.sleep(500); // next and previous take one tap in 500 ms of wall time
        a.findViewById(R.id.single_song_img_last).performClick();
        runFor(300);
        // Each move posts a playmusic broadcast: the end of episode 1 gives 2, next gives 3, and
        // previous goes back to 2.
        assertEquals("[action.playmusic ep238001_0002.mp3, action.playmusic ep238001_0003.mp3, action.playmusic ep238001_0002.mp3]", seen.toString());

        // Single mode repeats the episode.
        a.findViewById(R.id.single_song_img_mode).performClick();
        // One tap on the mode button stores play mode 1.
        assertEquals(1, PreferenceStore.getInstance().getIntOrZero("playmode"));
        seen.clear();
        runFor(1000);
        // Another second: the same episode starts again instead of moving on.
        assertEquals("[action.playmusic ep238001_0002.mp3]", seen.toString());

        // Download: queued, fetched from the server, then marked downloaded.
        a.findViewById(R.id.single_song_img_download).performClick();
        runFor(100);
        assertEquals("已加入下载队列", ShadowToast.getTextOfLatestToast());
        // await until the downloaded icon shows, which happens only once the file has come from
        // the server.
        await(() -> a.findViewById(R.id.single_song_img_downloaded).getVisibility() == View.VISIBLE);
    }

    @Test
    public void signBookPlaysTheChosenSongOfAGivenList() {
        // Two songs that have only a title and a play url, served from /media/d1.mp3 and
        // /media/d2.mp3.
        ArrayList<SongEntity> songs = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            SongEntity s = new SongEntity();
            s.setTitle("下载的 " + i);
            s.setPlayurl(server.baseUrl() + "/media/d" + i + ".mp3");
            songs.add(s);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("singleSongList", songs);
        // currentSong "1" selects the second song (index 1), as the title and the service's path
        // show.
        ARouter.getInstance().build("/pictrue/signbook").withBundle("singleSongBundle", bundle).withString("currentSong", "1").navigation();
        SingleSongPlayActivity a = started(SingleSongPlayActivity.class);
        assertEquals("下载的 2", text(a, R.id.single_song_title));
        // The service intent carries the chosen song's url in its "path" extra.
        assertTrue(Shadows.shadowOf(app()).getNextStartedService().getStringExtra("path").endsWith("/media/d2.mp3"));
    }

    @Test
    public void theTenthEpisodeHasItsFourDigitFileName() {
        record("action.playmusic");
        ShadowChoreographer.setPaused(true);
        // With 11 episodes and 9.5 s of looper time, play goes on past episode 9, whose file name
        // has the four-digit form ep238001_0010 for episode 10.
        ARouter.getInstance().build("/pictrue/signbook").withInt("catid", 2380).withString("catpic", "").withInt("songnum", 11).navigation();
        started(SingleSongPlayActivity.class);
        runFor(1000);
        startService(MusicService.class);
        runFor(9500);
        assertTrue(seen.toString(), seen.contains("action.playmusic ep238001_0010.mp3"));
    }

    @Test
    public void unpluggedHeadphonesPauseThePlayer() {
        record("action.playorpausemp3");
        SingleSongPlayActivity a = openSignBook();
        app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        runFor(100);
        // Only the pause code 2 is posted after the noisy broadcast.
        assertEquals("[action.playorpausemp3 2]", seen.toString());
    }

    @Test
    public void closingTheAdSendsAGuestToLoginThenToRemoveAdsAndAVipSeesNoAd() {
        SingleSongPlayActivity a = openSignBook();
        // The player was opened without a signed-in user, so closing the ad leads to the login
        // screen.
        a.findViewById(R.id.item_del_img).performClick();
        LoginActivity login = started(LoginActivity.class);
        ((EditText) login.findViewById(com.drabedex.module.me.R.id.et_mobile)).setText("13800000002");
        ((EditText) login.findViewById(com.drabedex.module.me.R.id.et_password)).setText("vip123");
        // The login uses a VIP account from the test server; one second lets the login request
        // finish.
        login.findViewById(com.drabedex.module.me.R.id.btn_login).performClick();
        runFor(1000);
        // receiveResult hands RESULT_OK back to the player as if login had returned, which then
        // opens the ad-removal screen.
        Shadows.shadowOf(a).receiveResult(login.getIntent(), Activity.RESULT_OK, null);
        assertNotNull(started(RemoveAdvActivity.class));

        // The stored user is a VIP: a new player shows no ad to close.
        assertFalse(openSignBook().findViewById(R.id.item_del_img).hasOnClickListeners());
    }
}
