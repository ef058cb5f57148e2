/*
 * Covers app start and the MainActivity shell. The splash screen routes to the update screen on a
 * first run and straight to the main screen later. The tab bar shows and hides fragments tagged
 * "fragment1".."fragment4", and a recreated activity keeps the selected tab. The privacy dialog
 * stores consent or ends the process, and the back key and top-bar buttons lead to their screens.
 * Steps inside a test depend on state stored by earlier steps in that same test, such as the
 * first-run record and the consent value in PreferenceStore.
 */
package com.drabedex.android.songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.drabedex.module.common.support.ConfirmDialog;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.main.MainActivity;
import com.drabedex.module.main.R;
import com.drabedex.module.main.SplashActivity;
import com.drabedex.module.main.updateApp.UpdateAppActivity;
import com.drabedex.module.me.MeFragment;
import com.drabedex.module.me.userCenter.login.LoginActivity;
import com.drabedex.module.video.main.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends SandboxTest {

    @Test
    public void firstRunPassesTheUpdateScreenLaterStartsGoStraightToTheMainScreen() {
        // 3100 ms of app time carry the splash past its wait, so its next screen has been started.
        Robolectric.buildActivity(SplashActivity.class).setup();
        runFor(3100);
        assertTrue("with no analytics id the device id is 27 random digits", SplashActivity.deviceId.matches("[0-9]{27}"));
        // A first run passes through UpdateAppActivity, which starts MainActivity after a further
        // 1100 ms.
        next(UpdateAppActivity.class);
        runFor(1100);
        MainActivity main = next(MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.id_ly_bottombar).getVisibility());

        // This second launch in the same test goes straight to MainActivity, because the first run
        // has already been recorded.
        Robolectric.buildActivity(SplashActivity.class).setup();
        runFor(3100);
        next(MainActivity.class);
    }

    @Test
    public void tabBarSwitchesTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fragments = main.getSupportFragmentManager();
        // Show and hide are committed as transactions, so executePendingTransactions runs them
        // before any visibility is checked. The me tab also hides the top bar inc_top.
        main.findViewById(R.id.me_lin).performClick();
        fragments.executePendingTransactions();
        assertEquals(View.GONE, main.findViewById(R.id.inc_top).getVisibility());
        assertTrue(fragments.findFragmentByTag("fragment4") instanceof MeFragment);
        assertTrue(fragments.findFragmentByTag("fragment4").isVisible());
        assertTrue(fragments.findFragmentByTag("fragment1").isHidden());
        // Going back to the first tab hides fragment4, shows fragment1 and the top bar, and colors
        // the tab label with the selected color.
        main.findViewById(R.id.ainmation_lin).performClick();
        fragments.executePendingTransactions();
        assertTrue(fragments.findFragmentByTag("fragment1").isVisible());
        assertTrue(fragments.findFragmentByTag("fragment4").isHidden());
        assertEquals(View.VISIBLE, main.findViewById(R.id.inc_top).getVisibility());
        assertEquals(main.getResources().getColor(R.color.main_tab_txt_color_selected),
                ((TextView) main.findViewById(R.id.txt1)).getCurrentTextColor());
    }

    @Test
    public void aRecreatedMainScreenShowsTheTabItLeftOn() {
        // The controller is kept so recreate can be called on it. fragment2, the tab opened
        // through audio_lin, must be visible after the state is restored.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.get().findViewById(R.id.audio_lin).performClick();
        runFor(1500); // the tabs' lists have loaded
        screen.recreate();
        FragmentManager fragments = screen.get().getSupportFragmentManager();
        fragments.executePendingTransactions();
        assertTrue(fragments.findFragmentByTag("fragment2").isVisible());
    }

    @Test
    public void agreeingToThePrivacyDialogStoresTheConsent() {
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // btn_ty is the agree button. It closes the dialog and stores 100 under
        // "is_first_um_init".
        dialog.findViewById(R.id.btn_ty).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(100, PreferenceStore.getInstance().getIntOrZero("is_first_um_init"));

        // The second activity shows no new dialog: the latest AlertDialog is still the first one.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue("no second privacy dialog", ShadowAlertDialog.getLatestAlertDialog() == dialog);
    }

    @Test
    public void disagreeingEndsTheApp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The process exit is caught by a SecurityManager. Its checkExit records the status and
        // throws, so the test process survives. checkPermission allows everything else, and the
        // previous manager is restored in finally. status starts at -1, so reading 0 proves exit
        // was called with 0.
        SecurityManager before = System.getSecurityManager();
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            dialog.findViewById(R.id.btn_bty).performClick();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals(0, status[0]);
    }

    @Test
    public void backKeyAsksThenEndsTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The back key on the main screen opens a ConfirmDialog, and its OK button finishes the
        // activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog);
        assertEquals("确定退出吗？", ((TextView) dialog.findViewById(com.drabedex.module.common.R.id.tv_confirm_message)).getText().toString());
        dialog.findViewById(com.drabedex.module.common.R.id.tv_confirm_ok).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theTopBarsRoutesOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each button's route gets 500 ms of app time. iv_menu opens LoginActivity, and
        // iv_btn_play opens VideoActivity with type 0.
        main.findViewById(R.id.iv_menu).performClick();
        runFor(500);
        next(LoginActivity.class);
        main.findViewById(R.id.iv_btn_play).performClick();
        runFor(500);
        assertEquals(0, next(VideoActivity.class).getIntent().getIntExtra("type", -1));
    }
}
