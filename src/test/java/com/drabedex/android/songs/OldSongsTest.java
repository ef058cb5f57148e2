/*
 * Exercises the download service, the song-data sync service and two video player screens, and
 * checks each one through the EventBus events it posts. Each test registers an Events subscriber
 * before it runs and unregisters it afterwards, so `seen` collects one string per event.
 * Background work moves forward only when the main looper runs in fixed steps (runFor, waitFor,
 * runUntil), until enough events arrive or the time budget runs out. Robolectric only records the
 * service intents the app sends, so each one is captured from the shadow application and handed to
 * a freshly built DownloadService.
 */
package com.drabedex.android.songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.drabedex.android.songs.domain.BaseEvent;
import com.drabedex.android.songs.domain.FileModelEvent;
import com.drabedex.android.songs.domain.PlayListEntity;
import com.drabedex.android.songs.down.DownloadService;
import com.drabedex.android.songs.down.ServiceSongData;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.android.songs.common.CommonUtils;
import com.drabedex.module.main.updateApp.FileModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The older songs layer (com.drabedex.android.songs): its services and players, started by their intents. */
@RunWith(RobolectricTestRunner.class)
public class OldSongsTest extends SandboxTest {
    /**
     * The Robolectric application, used for system services, for the intents' context and for the
     * queue of started services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance for each test, so every test starts with an empty
     * subscriber list.
     */
    private final Events events = new Events();

    /**
     * It subscribes to BaseEvent, so EventBus delivers every subclass to onEvent, FileModelEvent
     * included.
     */
    public static class Events {
        final List<String> seen = new ArrayList<>();

        @Subscribe
        public void onEvent(BaseEvent e) {
            // Example: a FileModelEvent with tag 2, message ACTION_DOWNLOAD_BROAD_CAST, url
            // .../v101.mp4 and status 6 becomes "2:ACTION_DOWNLOAD_BROAD_CAST:.../v101.mp4:6"; any
            // other event stops after the message, as in "1:3".
            String s = e.getTag() + ":" + e.getMsg();
            if (e instanceof FileModelEvent) {
                FileModel m = ((FileModelEvent) e).getFileModel();
                s += ":" + m.getUrl() + ":" + m.getStatus();
            }
            seen.add(s);
        }
    }

    @Before
    public void listen() {
        // EventBus.getDefault() is shared by the whole process, so a subscriber left registered
        // would keep collecting events from later tests; the @After below removes it.
        EventBus.getDefault().register(events);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(events);
    }

    /** Runs the main looper until the condition holds, giving background threads a few seconds. */
    private static void waitFor(BooleanSupplier done) {
        // At most 300 rounds of runFor(100). The loop returns quietly if the condition never
        // holds, so callers must assert afterwards.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            runFor(100);
        }
    }

    private void runUntil(int count) {
        // Only the count matters: runUntil(2) returns as soon as any two events are in seen,
        // whatever they are.
        waitFor(() -> events.seen.size() >= count);
    }

    /** Wi-Fi, as the players' network gate wants; the server's list of three videos. */
    private Intent playlist(Class<?> player, int pos) {
        // The shadow connectivity manager reports a connected Wi-Fi network, so the players'
        // network check passes.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        List<FileModel> files = new ArrayList<>();
        // Builds three items with conid 101 to 103, each with a video at /media/v<conid>.mp4 and a
        // cover at /media/s<conid>.jpg. The index in "pos" counts from zero, so pos 1 is v102.mp4.
        for (int conid = 101; conid <= 103; conid++) {
            FileModel m = file(server.baseUrl() + "/media/v" + conid + ".mp4");
            m.setConid(conid);
            m.setImg(server.baseUrl() + "/media/s" + conid + ".jpg");
            files.add(m);
        }
        PlayListEntity list = new PlayListEntity();
        list.setFilelist(files);
        return new Intent(app, player).putExtra("playlist", list).putExtra("pos", pos);
    }

    private static FileModel file(String url) {
        FileModel m = new FileModel();
        m.setUrl(url);
        // The name is the text after the last slash, e.g. "v102.mp4", which the players show as
        // the title.
        m.setName(url.substring(url.lastIndexOf('/') + 1));
        return m;
    }

    /** Hands the intent the app sent last to a DownloadService, as the system would. */
    private void deliver(Intent intent) {
        // Each call builds a new service instance and runs onCreate and then onStartCommand, with
        // flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    private void send(String action, String tag) {
        // The tag is the same url that was passed to sendDownloadIntent for that download.
        deliver(new Intent(app, DownloadService.class).setAction("com.drabedex.android.songs:" + action).putExtra("extra_tag", tag));
    }

    @Test
    public void downloadServiceDownloadsPausesAndCancels() {
        String a = "https://a.songhost.example/media/v101.mp4", b = "https://a.songhost.example/media/v102.mp4";
        // A finished file is named by the md5 of its url plus .mp4; a partial one ends in
        // .mp4.download, as checked further down.
        File dir = new File(Environment.getExternalStorageDirectory(), "qinbao/mp4");
        DownloadService.sendDownloadIntent(app, 0, a, file(a));
        // getNextStartedService takes the intent that sendDownloadIntent queued; without deliver
        // the service would never run.
        deliver(Shadows.shadowOf(app).getNextStartedService());
        // After two events, 500 ms more lets later events arrive before the last one is read: the
        // first carries status 1 and the last status 6.
        runUntil(2);
        runFor(500);
        assertTrue(new File(dir, StringUtils.md5(a) + ".mp4").length() > 0);
        assertEquals("2:ACTION_DOWNLOAD_BROAD_CAST:" + a + ":1", events.seen.get(0));
        assertEquals("2:ACTION_DOWNLOAD_BROAD_CAST:" + a + ":6", events.seen.get(events.seen.size() - 1));

        // The server is held while each action follows the start, so the action comes first.
        for (String action : new String[]{"action_pause", "action_pause_all"}) {
            events.seen.clear();
            synchronized (server) {
                DownloadService.sendDownloadIntent(app, 1, b, file(b));
                deliver(Shadows.shadowOf(app).getNextStartedService());
                send(action, b);
            }
            runUntil(2);
            // The assertion message names the action, so a failure shows which of the two pause
            // actions broke.
            assertEquals(action, "2:ACTION_DOWNLOAD_BROAD_CAST:" + b + ":4", events.seen.get(events.seen.size() - 1));
        }
        for (String action : new String[]{"action_cancel", "action_cancel_all"}) {
            events.seen.clear();
            synchronized (server) {
                DownloadService.sendDownloadIntent(app, 1, b, file(b));
                deliver(Shadows.shadowOf(app).getNextStartedService());
                send(action, b);
            }
            // A cancel posts no event to wait for, so the test runs a fixed second instead.
            runFor(1000);
            assertEquals(action, 1, events.seen.size()); // connecting only: a cancel posts nothing
            // No partial file remains after either cancel, and the check after the loop shows no
            // finished file was written.
            assertFalse(new File(dir, StringUtils.md5(b) + ".mp4.download").exists());
        }
        assertFalse(new File(dir, StringUtils.md5(b) + ".mp4").exists());
    }

    @Test
    public void serviceSongDataStoresTheVersionSettingsAndTheList() {
        // A single run posts one event, "1:3", which is tag 1 with message 3.
        Robolectric.buildService(ServiceSongData.class, new Intent(app, ServiceSongData.class)).create().startCommand(0, 1);
        runUntil(1);
        assertEquals("[1:3]", events.seen.toString());
        PreferenceStore prefs = PreferenceStore.getInstance();
        // The stored values are those from the server's response: list_ver 1, ads_interval 12, and
        // fun_hot missing or 0.
        assertEquals("1", prefs.getString("list_ver", ""));
        assertEquals("12", prefs.getString("ads_interval", ""));
        assertEquals(0, prefs.getIntOrZero("fun_hot"));
        // Opens the app's songs_data.db directly; try-with-resources closes the cursor and then
        // the database.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("songs_data.db").getPath(), null, 0);
             Cursor songs = db.rawQuery("SELECT catid FROM songs", null)) {
            assertEquals(1, songs.getCount()); // lists/3124: cat 3124 has no song, its child 2880 one
        }

        // A later sync with the same list_ver leaves the list as it is.
        Robolectric.buildService(ServiceSongData.class, new Intent(app, ServiceSongData.class)).create().startCommand(0, 1);
        // The second run posts "1:2" instead of "1:3", and seen keeps both events in order.
        runUntil(2);
        assertEquals("[1:3, 1:2]", events.seen.toString());
    }

    @Test
    public void videoViewPlayer1PlaysTheListThroughItsCacheWithNoPreRollAd() {
        // setup() takes the activity through create, start and resume; with pos 1 the first item
        // played is v102.mp4.
        VideoViewPlayer1 player = Robolectric.buildActivity(VideoViewPlayer1.class, playlist(VideoViewPlayer1.class, 1)).setup().get();
        VideoView video = player.findViewById(R.id.buffer);
        ShadowVideoView shadow = Shadows.shadowOf(video);
        TextView title = player.findViewById(R.id.title_tv);
        runFor(600); // no ad arrives from the ad source, so the item at "pos" plays
        assertEquals(View.GONE, player.findViewById(R.id.videoBanner).getVisibility());
        assertEquals("v102.mp4", title.getText().toString());
        // The path handed to the VideoView is the server url itself.
        assertEquals(server.baseUrl() + "/media/v102.mp4", shadow.getVideoPath());
        runUntil(1); // the cache proxy has the whole file: recorded as downloaded
        assertEquals("2:ACTION_DOWNLOAD_BROAD_CAST:" + server.baseUrl() + "/media/v102.mp4:6", events.seen.get(0));
        // hits(102) counts the requests for v102; a value of 1 means the video was fetched only
        // once.
        assertEquals(1, server.hits(102));

        player.findViewById(R.id.song_fav_img).performClick();
        // fileList index 1 is the item now playing; the favourite tap stores it, which UserManager
        // then reports.
        assertTrue(UserManager.isFavorite(CommonUtils.toSong(player.fileList.get(1))));

        // Calling the completion listener directly acts as the end of the clip; the player moves
        // on to v103.
        shadow.getOnCompletionListener().onCompletion(null);
        assertEquals("v103.mp4", title.getText().toString());

        // "Stop after 3": three more items end, then the screen closes instead of playing on.
        player.popupView.findViewById(R.id.rel3).performClick();
        shadow.getOnCompletionListener().onCompletion(null);
        shadow.getOnCompletionListener().onCompletion(null);
        // The path is saved before the third completion to show that the last one closes the
        // screen without loading another clip.
        String last = shadow.getVideoPath();
        shadow.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
        assertEquals(last, shadow.getVideoPath());
    }

    @Test
    public void videoViewPlayerPlaysTheListWithItsModesFavouriteAndShare() {
        VideoViewPlayer player = Robolectric.buildActivity(VideoViewPlayer.class, playlist(VideoViewPlayer.class, 1)).setup().get();
        // This player has its own videoPlayer widget, which supplies the title view and the
        // buttons used below.
        TextView title = player.videoPlayer.getTitleTextView();
        runFor(300);
        assertEquals("v102.mp4", title.getText().toString());
        runUntil(1); // the player's cache has the whole file: recorded as downloaded
        assertEquals("2:ACTION_DOWNLOAD_BROAD_CAST:" + server.baseUrl() + "/media/v102.mp4:6", events.seen.get(0));
        assertEquals(1, server.hits(102));

        player.videoPlayer.getSongFav().performClick();
        assertTrue(UserManager.isFavorite(CommonUtils.toSong(player.fileModels.get(1))));
        player.videoPlayer.getSongShare().performClick();
        // The share dialog waits until Glide has the cover. waitFor never fails, so the
        // assertNotNull that follows is the actual check.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null); // Glide has the cover
        assertNotNull("share dialog with the cover", ShadowAlertDialog.getLatestAlertDialog());

        runFor(1000); // the clip ends: the next one plays
        assertEquals("v103.mp4", title.getText().toString());
        // A click at position 0 of the side list jumps straight to v101.
        player.videoPlayer.getRightListView().performItemClick(null, 0, 0); // back to the first
        assertEquals("v101.mp4", title.getText().toString());

        player.popView.findViewById(R.id.rel2).performClick(); // single: the same clip again
        runFor(1200);
        assertEquals("v101.mp4", title.getText().toString());
        player.popView.findViewById(R.id.rel3).performClick(); // stop after 3
        runFor(2500);
        // The screen is still open 2500 ms after the choice and closed 1000 ms later; together
        // these bracket when the third item ends.
        assertFalse(player.isFinishing());
        runFor(1000);
        assertTrue(player.isFinishing());
    }
}
