/*
 * Exercises the two player screens reached through the ARouter paths "/video/play" and
 * "/videoview/play", with song lists and media files served by the base class's test server.
 * Before each test the app gets storage permissions and an active, connected Wi-Fi network. A test
 * opens a screen, then uses await to step the looper until the title or player state changes,
 * which lets list loads, playback completions and timers run. The song and threeSongs helpers
 * build rows from JSON. Saved rows, favourites, the logged-in user, preference values and the
 * static AdTimeConfig fields are all state the screens read, so each is set before the screen is
 * opened.
 */
package com.drabedex.android.songs;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.drabedex.module.common.bean.MessageEvent;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.support.DownloadPathUtils;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.like.LikeWebActivity;
import com.drabedex.module.like.adapter2.AdTimeConfig;
import com.drabedex.module.main.MainActivity;
import com.drabedex.module.me.adv.RemoveAdvActivity;
import com.drabedex.module.me.userCenter.login.LoginActivity;
import com.drabedex.module.video.R;
import com.drabedex.module.video.main.VideoActivity;
import com.drabedex.module.video.main.VideoViewActivity;
import com.drabedex.module.video.main.hot.HotFragment;
import com.drabedex.qbvideoplayer.video.QbVideoPlayer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoTest extends SandboxTest {

    @Before
    public void onWifiWithStorage() {
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the looper until the condition holds (at most 8 s of app time). */
    static void await(BooleanSupplier condition) {
        // Steps 50 ms at a time for up to 8000 ms of app time, at most 160 steps. The final
        // assertTrue checks once more, so a timeout fails with "condition not reached" instead of
        // passing silently.
        for (int t = 0; t < 8000 && !condition.getAsBoolean(); t += 50) {
            runFor(50);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    static String title(VideoActivity a) {
        return ((TextView) a.findViewById(R.id.tv_song_title)).getText().toString();
    }

    static QbVideoPlayer player(VideoActivity a) {
        return (QbVideoPlayer) a.findViewById(R.id.video_player);
    }

    /**
     * Opens the player with the three route ints and returns the VideoActivity that navigation
     * started.
     */
    static VideoActivity play(int type, int catid, int conid) {
        ARouter.getInstance().build("/video/play").withInt("type", type).withInt("catid", catid).withInt("conid", conid).navigation();
        return next(VideoActivity.class);
    }

    /** A song row as the app's lists store it, from its JSON fields. */
    static SongEntity song(String json) {
        // Gson's fromJson(String) parses leniently, which accepts the unquoted keys and
        // single-quoted values these tests write.
        return new Gson().fromJson(json, SongEntity.class);
    }

    @Test
    public void type1LoadsTheCategoryAndPlaysFromTheGivenSong() {
        // Type 1 loads category 3434 and starts at conid 343403, so the title is that category's
        // third song and playback has begun.
        VideoActivity a = play(1, 3434, 343403);
        await(() -> !title(a).isEmpty());
        assertEquals("最新推荐 3", title(a));
        assertTrue(player(a).isPlaying());
    }

    @Test
    public void type2ShowsTheSeriesAndATappedEpisodePlays() {
        // What a list screen has stored: the series row and the series related to it.
        song("{conid:900001,catid:1,title:'小熊系列',playurl:'3',playurl_h:'3440',pic_b:'6',pic_bh:'3435',vip_type:'0'}").save();
        // The second row's catid equals the first row's pic_bh value, 3435. The related list then
        // counts a header row plus this row, 1 + 1.
        song("{conid:900002,catid:3435,title:'相关系列',playurl:'3',playurl_h:'3442',pic_b:'6',vip_type:'0'}").save();

        // In portrait (isLandscape 0) the list under the player shows.
        ARouter.getInstance().build("/video/play").withInt("type", 2).withInt("conid", 900001).withInt("isLandscape", 0).navigation();
        VideoActivity a = next(VideoActivity.class);
        await(() -> !title(a).isEmpty());
        // The header's episode count of 6 and the 6 grid items agree with the series row's pic_b
        // value.
        assertEquals("小熊系列（共6集）", ((TextView) a.findViewById(R.id.tv_title_count)).getText().toString());
        ListView related = (ListView) a.findViewById(R.id.lv_video);
        assertEquals(1 + 1, related.getCount());
        RecyclerView grid = (RecyclerView) a.findViewById(R.id.girls_recycler_view);
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals("经典儿歌 8", title(a));
        // Clicking position 0, the header row, leaves the title unchanged.
        related.performItemClick(related.getAdapter().getView(0, null, related), 0, 0); // the header row plays nothing
        assertEquals("经典儿歌 8", title(a));
        // The grid's rows appear asynchronously, so the test waits for at least three before
        // clicking child 2.
        await(() -> grid.getChildCount() > 2);
        grid.getChildAt(2).performClick();
        await(() -> title(a).equals("经典儿歌 6") && player(a).isPlaying());
    }

    @Test
    public void type3PlaysTheBundledListFromTheGivenSong() {
        // Type 3 plays the list passed in videoBundle. conid 343402 picks the second of the three
        // songs.
        Bundle bundle = threeSongs();
        ARouter.getInstance().build("/video/play").withInt("type", 3).withInt("conid", 343402)
                .withInt("isCategoryData", 1).withBundle("videoBundle", bundle).navigation();
        VideoActivity a = next(VideoActivity.class);
        await(() -> !title(a).isEmpty());
        assertEquals("歌 2", title(a));
        assertTrue(player(a).isPlaying());
    }

    @Test
    public void type3WithNothingStoredLoadsTheCategoryAndPlaysTheGivenSong() {
        // With no bundle and nothing saved, type 3 loads category 3434 itself and still starts at
        // the given conid.
        VideoActivity a = play(3, 3434, 343402);
        await(() -> !title(a).isEmpty());
        assertEquals("最新推荐 2", title(a));
        assertTrue(player(a).isPlaying());
    }

    @Test
    public void type6ShowsTheIntroBarWhoseButtonOpensTheWebPage() {
        // Type 6 shows the intro bar with the intro text. Its button later opens intro_url.
        ARouter.getInstance().build("/video/play").withInt("type", 6).withInt("catid", 3435)
                .withString("intro", "热门儿歌简介").withString("intro_url", server.baseUrl() + "/media/intro.html").navigation();
        VideoActivity a = next(VideoActivity.class);
        await(() -> !title(a).isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.linearlayout_tablayout_2).getVisibility());
        assertEquals("热门儿歌简介", ((TextView) a.findViewById(R.id.tv_intro)).getText().toString());
        // The like route table is not in the build yet; its /like/web entry is added as it stands.
        ARouter.getInstance().addRouteGroup(atlas -> atlas.put("/like/web",
                RouteMeta.build(RouteType.ACTIVITY, LikeWebActivity.class, "/like/web", "like", null, -1, Integer.MIN_VALUE)));
        // btn_go passes intro_url on unchanged as the web screen's loadURL.
        a.findViewById(R.id.btn_go).performClick();
        runFor(500);
        assertEquals(server.baseUrl() + "/media/intro.html", next(LikeWebActivity.class).getIntent().getStringExtra("loadURL"));
    }

    @Test
    public void type0FromThePlayButtonPlaysTheUsersFavourites() {
        // The favourite is added before the main screen is built, so type 0 from the play button
        // plays it first and shows linearlayout_tablayout_3.
        UserManager.addFavorite(song("{conid:344003,catid:3440,title:'经典儿歌 3',vip_type:'0',playurl:'"
                + server.baseUrl() + "/media/v344003.mp4'}"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(com.drabedex.module.main.R.id.iv_btn_play).performClick();
        VideoActivity a = next(VideoActivity.class);
        await(() -> !title(a).isEmpty());
        assertEquals("经典儿歌 3", title(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.linearlayout_tablayout_3).getVisibility());
        // A row of the Hot page (category 2191) plays that row.
        ((ViewPager) a.findViewById(R.id.viewpager_song_list)).setCurrentItem(0);
        // The loop keeps the last HotFragment found. Its list is copied to hotList because a
        // lambda may only capture an effectively final variable.
        ListView hot = null;
        for (Fragment page : a.getSupportFragmentManager().getFragments()) {
            if (page instanceof HotFragment) {
                hot = (ListView) page.getView().findViewById(R.id.lv_video);
            }
        }
        ListView hotList = hot;
        await(() -> hotList.getCount() > 2);
        // The click is made at position 2 with no view. The row is read back from the same
        // position, and the title must turn to that row's title, from category 2191.
        hotList.performItemClick(null, 2, 2);
        SongEntity row = (SongEntity) hotList.getItemAtPosition(2);
        await(() -> title(a).equals(row.getTitle()) && row.getCatid() == 2191);
    }

    @Test
    public void completionFollowsThePlayModeListLoopThenSingle() {
        // Completions in list mode go from song 2 to song 1 and then wrap to song 10. The first
        // songFav tap switches to single mode, so 2500 ms later song 10 is still on and playing.
        // The next tap moves on to random.
        VideoActivity a = play(1, 3434, 343402);
        await(() -> title(a).equals("最新推荐 2") && player(a).isPlaying());
        await(() -> title(a).equals("最新推荐 1"));
        await(() -> title(a).equals("最新推荐 10"));
        player(a).getSongFav().performClick();
        assertEquals("单曲播放", ShadowToast.getTextOfLatestToast());
        runFor(2500);
        assertEquals("最新推荐 10", title(a));
        assertTrue(player(a).isPlaying());
        player(a).getSongFav().performClick();
        assertEquals("随机播放", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullScreenGoesOnFromTheButtonAndOffInPortrait() {
        // In portrait the player starts small with songFav hidden. The full button sets isfull,
        // shows songFav and sets the height to -1, MATCH_PARENT. A configuration change in
        // portrait then leaves full screen and restores a positive height.
        ARouter.getInstance().build("/video/play").withInt("type", 1).withInt("catid", 3434).withInt("isLandscape", 0).navigation();
        VideoActivity a = next(VideoActivity.class);
        assertFalse(player(a).isfull);
        assertEquals(View.GONE, player(a).getSongFav().getVisibility());
        a.findViewById(R.id.iv_btn_full).performClick();
        assertTrue(player(a).isfull);
        assertEquals(View.VISIBLE, player(a).getSongFav().getVisibility());
        assertEquals(-1, player(a).getLayoutParams().height);
        a.onConfigurationChanged(a.getResources().getConfiguration());
        assertFalse(player(a).isfull);
        assertTrue(player(a).getLayoutParams().height > 0);
    }

    @Test
    public void sleepTimeOfThreeSongsStopsPlayback() {
        // The sleep setting is stored before the screen opens. Starting at song 10, playback stops
        // on song 8, the third song played counting the first.
        PreferenceStore.getInstance().putString("SETTING_SLEEP_TIME", "3首");
        VideoActivity a = play(1, 3434, 343410);
        await(() -> player(a).isPlaying());
        // The sleep button shows the current pattern text. After the stop message appears, 1500 ms
        // more pass before the player is checked.
        a.findViewById(R.id.iv_btn_sleep).performClick();
        TextView text = (TextView) a.findViewById(R.id.text_sleep_pattern);
        assertEquals("3首播放完后停止播放", text.getText().toString());
        await(() -> text.getText().toString().equals("停止播放，休息一下!"));
        runFor(1500);
        assertFalse(player(a).isPlaying());
        assertEquals("最新推荐 8", title(a));
    }

    @Test
    public void favouriteIsStoredAndShownAgain() {
        VideoActivity a = play(1, 3434, 343405);
        await(() -> title(a).equals("最新推荐 5"));
        // The favourite outlives the finished activity. The second screen shows the selected icon,
        // and tapping it removes the favourite, leaving a count of 0.
        a.findViewById(R.id.iv_btn_collection).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        a.finish();
        VideoActivity b = play(1, 3434, 343405);
        await(() -> title(b).equals("最新推荐 5"));
        ImageView icon = (ImageView) b.findViewById(R.id.iv_btn_collection);
        assertEquals(R.drawable.video_icon_collection_portrait_select, Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
        icon.performClick();
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(0, UserManager.getFavoriteCount());
    }

    @Test
    public void copyInTheShareDialogPutsTheLinkOnTheClipboard() {
        VideoActivity a = play(1, 3434, 343405);
        await(() -> title(a).equals("最新推荐 5"));
        // The share dialog's copy row puts the song's media URL on the clipboard and dismisses the
        // dialog.
        a.findViewById(R.id.iv_btn_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(com.drabedex.module.share.R.id.ll_copy).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(cm.getText().toString().endsWith(server.baseUrl() + "/media/v343405.mp4"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theDownloadPanelQueuesTheChosenSongAndTheManagerFetchesIt() {
        // Collects "extra_status_info" from every local broadcast sent on the download action. The
        // test waits for status 7, after which the file must be on disk.
        List<Integer> statuses = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getIntExtra("extra_status_info", -1));
            }
        }, new IntentFilter("com.aspsine.multithreaddownload.demo:action_download_broad_cast"));
        VideoActivity a = play(1, 3434, 343405);
        await(() -> title(a).equals("最新推荐 5"));
        // Single mode keeps playing (and caching) song 5 only; a fully cached song counts as downloaded.
        player(a).getSongFav().performClick();
        // The panel lists 10 songs. Position 4 is the song whose file, v343406.mp4, is checked
        // below. After one pick the count reads "(1)", and relative_download starts the queue.
        a.findViewById(R.id.iv_btn_download).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_pop_download).getVisibility());
        ListView list = (ListView) a.findViewById(R.id.recycle_video_downlaod);
        assertEquals(10, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
        assertEquals("(1)", ((TextView) a.findViewById(R.id.text_download_count)).getText().toString());
        a.findViewById(R.id.relative_download).performClick();

        String url = server.baseUrl() + "/media/v343406.mp4";
        // The downloaded file is named by the md5 of its URL plus ".mp4", in the first download
        // path. UserManager records it as downloaded under the same md5.
        File file = new File(DownloadPathUtils.getDownloadPaths(a).get(0), StringUtils.md5(url) + ".mp4");
        await(() -> statuses.contains(7));
        assertTrue(file.length() > 0);
        assertTrue(UserManager.isDownloaded(StringUtils.md5(url)));
    }

    @Test
    public void aGuestGetsTheBannerCycleAndItsCloseIconAsksForLogin() {
        VideoActivity a = play(1, 3434, 343405);
        // No user is saved, so the player is a guest's. Tapping the close icon shows the login
        // toast and opens LoginActivity.
        runFor(200);
        // The controller took the slots over: no ad arrives, so they stay hidden.
        assertEquals(View.INVISIBLE, player(a).getAdvLayout().getVisibility());
        player(a).getAdvDel().performClick();
        assertEquals("请先登录...", ShadowToast.getTextOfLatestToast());
        next(LoginActivity.class);
    }

    @Test
    public void theFullScreenBannerKeepsOneRefreshCycleWhenStartedAfterAResume() {
        VideoActivity a = play(1, 3434, 343405);
        runFor(200);
        // The "+land" qualifier and the configuration change put the screen in landscape before
        // pause and resume. In 25000 ms the banner logs one request at once and one each at 12 s
        // and 24 s, 3 in all.
        RuntimeEnvironment.setQualifiers("+land");
        a.onConfigurationChanged(a.getResources().getConfiguration()); // a resume now resumes the full-screen banner
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent("toFullScreen"));
        ShadowLog.clear();
        runFor(25000);
        long requests = ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("====initBanner==11==")).count();
        assertEquals("one request at once, then one each 12 s", 3, requests);
    }

    @Test
    public void forAUserTheBannerCloseIconOffersToRemoveAds() {
        // A saved user without VIP is sent to RemoveAdvActivity by the close icon.
        UserManager.saveUser(new Gson().fromJson("{uid:'10001',password:'123456',vip:'0',vip_time:'0'}", UserEntity.class));
        VideoActivity a = play(1, 3434, 343405);
        runFor(200);
        player(a).getAdvDel().performClick();
        runFor(200);
        next(RemoveAdvActivity.class);
    }

    @Test
    public void aVipUserGetsNoBannerController() {
        // For this VIP user the ad layout stays visible, and its close icon starts no activity at
        // all.
        UserManager.saveUser(new Gson().fromJson("{uid:'10002',password:'vip123',vip:'2',vip_time:'4102444800'}", UserEntity.class));
        VideoActivity a = play(1, 3434, 343405);
        runFor(200);
        assertEquals(View.VISIBLE, player(a).getAdvLayout().getVisibility());
        player(a).getAdvDel().performClick();
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void videoViewActivityPlaysTheListItIsGiven() {
        Bundle bundle = threeSongs();
        // VideoViewActivity starts the given conid from the bundle, setting the title and the
        // VideoView path. A completion on the last song wraps to song 1.
        ARouter.getInstance().build("/videoview/play").withInt("type", 3).withInt("conid", 343403)
                .withInt("isCategoryData", 1).withBundle("videoBundle", bundle).navigation();
        VideoViewActivity a = next(VideoViewActivity.class);
        TextView title = (TextView) a.findViewById(R.id.title);
        assertEquals("歌 3", title.getText().toString());
        ShadowVideoView video = Shadows.shadowOf((VideoView) a.findViewById(R.id.videoView));
        assertEquals(server.baseUrl() + "/media/v343403.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // The end of the last song wraps to the first.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals("歌 1", title.getText().toString());
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.qb_listview)).getAdapter().getItemCount());
    }

    @Test
    public void videoViewActivitySleepTimeOfThreeSongsStopsAfterTheThird() {
        // Starting at song 1, two completions reach song 3. The third completion shows the stop
        // message and leaves the path on song 3 instead of wrapping.
        PreferenceStore.getInstance().putString("SETTING_SLEEP_TIME", "3首");
        ARouter.getInstance().build("/videoview/play").withInt("type", 3).withInt("conid", 343401)
                .withInt("isCategoryData", 1).withBundle("videoBundle", threeSongs()).navigation();
        VideoViewActivity a = next(VideoViewActivity.class);
        // The test taps song_type_img before reading text_sleep_pattern.
        a.findViewById(R.id.song_type_img).performClick();
        TextView sleep = (TextView) a.findViewById(R.id.text_sleep_pattern);
        assertEquals("3首播放完后停止播放", sleep.getText().toString());
        ShadowVideoView video = Shadows.shadowOf((VideoView) a.findViewById(R.id.videoView));
        video.getOnCompletionListener().onCompletion(null);
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(server.baseUrl() + "/media/v343403.mp4", video.getVideoPath());
        video.getOnCompletionListener().onCompletion(null);
        assertEquals("停止播放，休息一下!", sleep.getText().toString());
        assertEquals(server.baseUrl() + "/media/v343403.mp4", video.getVideoPath());
    }

    @Test
    public void videoViewActivityWithNothingStoredOpensEmpty() {
        // Category 9999 has nothing saved and no bundle is passed, so the list opens with 0 items.
        ARouter.getInstance().build("/videoview/play").withInt("type", 3).withInt("catid", 9999).navigation();
        VideoViewActivity a = next(VideoViewActivity.class);
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.qb_listview)).getAdapter().getItemCount());
    }

    @Test
    public void inLandscapeTheBannerSlotsShowOnlyPastTheDeviceFreeTime() {
        VideoActivity a = play(1, 3434, 343405);
        runFor(200);
        RuntimeEnvironment.setQualifiers("+land");
        // The times are strings on static fields. With currentTime 100 below endTime 200 the slots
        // stay hidden; at 300 they show. Both fields are reset to null so later tests do not
        // inherit them.
        AdTimeConfig.currentTime = "100";
        AdTimeConfig.endTime = "200";
        a.onConfigurationChanged(a.getResources().getConfiguration());
        assertEquals(View.INVISIBLE, player(a).getAdvLayout().getVisibility());
        AdTimeConfig.currentTime = "300";
        a.onConfigurationChanged(a.getResources().getConfiguration());
        assertEquals(View.VISIBLE, player(a).getAdvLayout().getVisibility());
        AdTimeConfig.currentTime = AdTimeConfig.endTime = null;
    }

    /** A videoBundle of three songs the server serves (conids 343401..343403). */
    private Bundle threeSongs() {
        // Builds songs 343401..343403 in order, titled "歌 1".."歌 3", each with a media URL on the
        // test server.
        ArrayList<SongEntity> list = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            list.add(song("{conid:" + (343400 + i) + ",catid:3434,title:'歌 " + i + "',vip_type:'0',playurl:'"
                    + server.baseUrl() + "/media/v" + (343400 + i) + ".mp4'}"));
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("songList", list);
        return bundle;
    }
}
