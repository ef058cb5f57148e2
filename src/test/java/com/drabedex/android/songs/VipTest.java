/*
 * Drives the songs app's VIP screen under Robolectric, using the server, runFor and next members
 * that VipTest gets from SandboxTest. The first test opens the VIP tab inside MainActivity and
 * checks its header pager and song list. It plays one row and checks that a misconfigured row is
 * refused, then logs in a VIP account through a separately built LoginActivity and resumes the
 * main screen to see the button and content change. The second test opens the same content as its
 * own activity through an ARouter path.
 */
package com.drabedex.android.songs;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.like.R;
import com.drabedex.module.like.ui.MainVipActivity;
import com.drabedex.module.main.MainActivity;
import com.drabedex.module.me.userCenter.login.LoginActivity;
import com.drabedex.module.me.userCenter.vipCenter.VipCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VipTest extends SandboxTest {

    /**
     * Measures and lays out the list at a fixed 1080 by 4000 size first, because
     * findViewHolderForAdapterPosition only finds holders for rows that have been laid out and
     * gives null otherwise; the tall height leaves room for the rows the tests click.
     */
    private static void clickRow(RecyclerView list, int adapterPosition) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(adapterPosition).itemView.performClick();
    }

    @Test
    public void vipTabShowsTheServersListsAndPlaysByCode() {
        // The controller is kept so that the same activity can be paused and resumed after the
        // login further down.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        main.findViewById(com.drabedex.module.main.R.id.play_lin).performClick();
        runFor(1500);
        assertEquals("开通VIP", ((TextView) main.findViewById(R.id.tv_btn_vip)).getText().toString());
        main.findViewById(R.id.tv_btn_vip).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call reads the
        // player's intent and not this one.
        assertEquals(VipCenterActivity.class.getName(), Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        RecyclerView list = main.findViewById(R.id.girls_recycler_view);
        assertEquals(1 + 8, list.getAdapter().getItemCount()); // pager header + 2213's songs
        ViewPager header = main.findViewById(R.id.looviewpager);
        assertEquals(4 * 1000, header.getAdapter().getCount()); // 2212's 4 songs, looped
        assertTrue(header.isShown() && header.getHeight() > 0); // at its layout's height on screen
        // Newest first: 221308 (code 6), 221307 (code 3), 221306 (code 4 with no "conid,catid" pair).
        clickRow(list, 2);
        runFor(500);
        assertEquals(1, server.hits(221307));
        Intent play = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(2, play.getIntExtra("type", 0)); // a single, by conid
        assertEquals(221307, play.getIntExtra("conid", 0));
        clickRow(list, 3);
        runFor(500);
        // The bad row ends in this toast without any request for its id, which is why its hit
        // count must stay zero.
        assertEquals("配置错误!(-1000)", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.hits(221306));

        // The login screen is built as a second activity with loginType 1 in its intent, and
        // driven by filling the phone and password fields and clicking the button.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("loginType", 1)).setup().get();
        ((EditText) login.findViewById(com.drabedex.module.me.R.id.et_mobile)).setText("13800000002");
        ((EditText) login.findViewById(com.drabedex.module.me.R.id.et_password)).setText("vip123");
        login.findViewById(com.drabedex.module.me.R.id.btn_login).performClick();
        runFor(1000);
        // The checks below run only after a pause and resume cycle of the main activity, and they
        // rely on it to bring in the logged-in VIP state.
        c.pause().resume();
        assertEquals("我的VIP", ((TextView) main.findViewById(R.id.tv_btn_vip)).getText().toString());
        assertEquals("乐乐 ", ((TextView) main.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void mainVipRouteShowsTheSameContentAsAnActivity() {
        ARouter.getInstance().build("/like/mainvip").navigation();
        MainVipActivity a = next(MainVipActivity.class);
        runFor(1500);
        assertEquals("VIP", ((TextView) a.findViewById(R.id.tv_toolbar_title)).getText().toString());
        assertEquals("开通VIP", ((TextView) a.findViewById(R.id.tv_btn_vip)).getText().toString());
        // This is the same 1 + 8 count as in the tab: the header plus the eight songs.
        assertEquals(1 + 8, ((RecyclerView) a.findViewById(R.id.girls_recycler_view)).getAdapter().getItemCount());
    }
}
