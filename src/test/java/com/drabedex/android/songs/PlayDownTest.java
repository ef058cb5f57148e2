/*
 * Drives the play-and-download category screen under Robolectric against the backend server that
 * SandboxTest starts for each test. open starts the screen for a category flag and waits for the
 * server's answer, then the tests read the toolbar title and the tab bar. The first test checks
 * the tabs, that play-all starts the video screen with the tab's songs, that download-all stores
 * one row per song, and that flag 2 gives one tab with the bar hidden. The second test empties a
 * child category on the server and checks that the next child takes the first tab.
 */
package com.drabedex.android.songs;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.drabedex.module.common.bean.DownSongEntity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.like.R;
import com.drabedex.module.like.sixreap.LikePlayDownActivity;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlayDownTest extends SandboxTest {

    /**
     * Starts the screen with the category flag and a picture path in its Intent. It then runs the
     * main looper for 1.5 s so the category answer has arrived and the tabs are built before any
     * assertion reads them.
     */
    private static LikePlayDownActivity open(int flag) {
        LikePlayDownActivity a = Robolectric.buildActivity(LikePlayDownActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LikePlayDownActivity.class)
                        .putExtra("flag", flag).putExtra("pic_b", "/media/b1.jpg")).setup().get();
        runFor(1500);
        return a;
    }

    @Test
    public void playDownShowsTheTabsOfItsCategoryPlaysAllAndQueuesAllForDownload() {
        LikePlayDownActivity a = open(1);
        assertEquals("多吉多利", ((TextView) a.findViewById(R.id.tv_toolbar_title)).getText().toString());
        TabLayout tabs = a.findViewById(R.id.tablayout_song_list);
        assertEquals(3, tabs.getTabCount());
        assertEquals("多吉多利儿歌", tabs.getTabAt(0).getText().toString());

        a.findViewById(R.id.play_all).performClick();
        // Play-all starts the video screen, found by class name. The songs travel as a
        // Serializable list inside the videoBundle extra, and conid must equal the first song's
        // conid.
        Intent play = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.drabedex.module.video.main.VideoActivity", play.getComponent().getClassName());
        List<?> list = (List<?>) play.getBundleExtra("videoBundle").getSerializable("songList");
        assertEquals(8, list.size());
        assertEquals(((SongEntity) list.get(0)).getConid(), play.getIntExtra("conid", 0));

        a.findViewById(R.id.download_all).performClick();
        // Download-all stores one DownSongEntity per song under catid 2363, so the eight songs
        // just played give eight rows.
        assertEquals(8, DataSupport.where("catid = ?", "2363").count(DownSongEntity.class));

        // A category without children: its own songs in one tab, the tab bar hidden.
        LikePlayDownActivity single = open(2);
        assertEquals(1, ((TabLayout) single.findViewById(R.id.tablayout_song_list)).getTabCount());
        assertEquals(View.GONE, single.findViewById(R.id.rel_tablayout_3).getVisibility());
    }

    @Test
    public void aFirstChildWithoutSongsLeavesTheFirstTabToTheNext() {
        // Gives category 2363 an empty cat_contents array on the server, leaving that child no
        // songs for its tab.
        server.cat(2363).add("cat_contents", new JsonArray());
        for (int run = 0; run < 2; run++) { // from the server, then from the database
            TabLayout tabs = open(1).findViewById(R.id.tablayout_song_list);
            assertEquals("多吉多利动画", tabs.getTabAt(0).getText().toString());
        }
    }
}
