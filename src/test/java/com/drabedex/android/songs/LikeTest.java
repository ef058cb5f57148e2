package com.drabedex.android.songs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.like.R;
import com.drabedex.module.like.main.LikeActivity;
import com.drabedex.module.like.songanimatorstudy.LikeReapActivity;
import com.drabedex.module.like.ui.ClassificationActivity;
import com.drabedex.module.like.ui.MainVipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LikeTest extends SandboxTest {

    @Test
    public void likeActivityShowsItsListsOpensItsShortcutsAndReloadsForANewUser() {
        LikeActivity a = Robolectric.buildActivity(LikeActivity.class).setup().get();
        runFor(1500);
        RecyclerView list = a.findViewById(R.id.girls_recycler_view);
        assertEquals(1 + 10, list.getAdapter().getItemCount()); // header + 2172's songs
        assertNotNull(a.findViewById(R.id.iv_topic_6).getTag(R.id.topic_6)); // six topics of 2171

        a.findViewById(R.id.lin_sort_animator).performClick();
        LikeReapActivity reap = next(LikeReapActivity.class);
        assertEquals(2, reap.getIntent().getIntExtra("reap_flag", 0));
        a.findViewById(R.id.lin_vip).performClick();
        next(MainVipActivity.class);
        a.findViewById(R.id.lin_sort_category).performClick();
        next(ClassificationActivity.class);

        // The stored list shrinks to one song; the broadcast makes the screen read it again.
        DataSupport.deleteAll(SongEntity.class, "catid = ? and conid < ?", "2172", "217210");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("com.drabedex.module.NEW_USER_LOADING"));
        runFor(500);
        assertEquals(1 + 1, list.getAdapter().getItemCount());
    }
}
