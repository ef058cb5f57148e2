/*
 * Robolectric tests of LikeActivity and the screens reached from it. LikeActivity's lists, topics,
 * banner and shortcut buttons are checked, and the screen must reload its songs when the
 * NEW_USER_LOADING local broadcast arrives. LikeReapActivity and ClassificationActivity each show
 * their lists, and a tap inside a nested list opens VideoActivity. The row helper measures and
 * lays out a RecyclerView so that rows of nested lists exist before getChildAt is called.
 */
package com.drabedex.android.songs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.like.R;
import com.drabedex.module.like.main.LikeActivity;
import com.drabedex.module.like.songanimatorstudy.LikeReapActivity;
import com.drabedex.module.like.ui.ClassificationActivity;
import com.drabedex.module.like.ui.MainVipActivity;
import com.drabedex.module.video.main.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LikeTest extends SandboxTest {

    @Test
    public void likeActivityShowsItsListsOpensItsShortcutsAndReloadsForANewUser() {
        LikeActivity a = Robolectric.buildActivity(LikeActivity.class).setup().get();
        runFor(1500);
        RecyclerView list = a.findViewById(R.id.girls_recycler_view);
        assertEquals(1 + 10, list.getAdapter().getItemCount()); // header + 2172's songs
        assertNotNull(a.findViewById(R.id.iv_topic_6).getTag(R.id.topic_6)); // six topics of 2171
        assertTrue(((ViewGroup) a.findViewById(R.id.convenientBanner)).getChildAt(0).getHeight() > 0); // its pages

        a.findViewById(R.id.lin_sort_animator).performClick();
        LikeReapActivity reap = next(LikeReapActivity.class);
        // The sort-animator shortcut opens LikeReapActivity with reap_flag 2. The second test
        // builds it directly with flag 1.
        assertEquals(2, reap.getIntent().getIntExtra("reap_flag", 0));
        a.findViewById(R.id.lin_vip).performClick();
        next(MainVipActivity.class);
        a.findViewById(R.id.lin_sort_category).performClick();
        next(ClassificationActivity.class);

        // The stored list shrinks to one song; the broadcast makes the screen read it again.
        DataSupport.deleteAll(SongEntity.class, "catid = ? and conid < ?", "2172", "217210");
        // Deleting conids below 217210 in catid 2172 leaves one of its ten songs, so after the
        // reload the list is header + 1 = 2.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("com.drabedex.module.NEW_USER_LOADING"));
        runFor(500);
        assertEquals(1 + 1, list.getAdapter().getItemCount());
    }

    private static View row(RecyclerView list, int i) {
        // Measures at 1080 px wide and at most 5000 px tall, then lays out at that size. Without a
        // layout pass a RecyclerView has no child views, and getChildAt returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.getChildAt(i);
    }

    @Test
    public void reapAndClassificationScreensShowTheirListsAndPlayOnTap() {
        LikeReapActivity reap = Robolectric.buildActivity(LikeReapActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LikeReapActivity.class).putExtra("reap_flag", 1)).setup().get();
        runFor(1500);
        assertEquals("歌曲", ((TextView) reap.findViewById(R.id.tv_toolbar_title)).getText().toString());
        RecyclerView pages = reap.findViewById(R.id.rv_classic);
        assertEquals(1 + 2, pages.getAdapter().getItemCount()); // header + 3076's 12 songs in pages of 6
        // Row 1 is the first page of songs. Its nested item_list is laid out and its first song is
        // tapped.
        row((RecyclerView) row(pages, 1).findViewById(R.id.item_list), 0).performClick();
        next(VideoActivity.class);

        // Reached by its ARouter path, and next() picks up the started activity.
        ARouter.getInstance().build("/classification/main").navigation();
        ClassificationActivity classes = next(ClassificationActivity.class);
        runFor(1500);
        RecyclerView topics = classes.findViewById(R.id.recyclerView);
        // 4 topic rows are expected. The first is tapped through its nested list's first item
        // background.
        assertEquals(4, topics.getAdapter().getItemCount());
        // 热门推荐's newest content (102795) has type code 3: its category plays.
        row((RecyclerView) row(topics, 0).findViewById(R.id.classification_topic_item_list), 0)
                .findViewById(R.id.classification_topic_item_bg).performClick();
        runFor(500);
        next(VideoActivity.class);
    }
}
