/*
 * Robolectric tests of the app's data paths against the backend server held in the inherited
 * server field. The version check and upgrade dialog are covered, along with shell command output,
 * the device free-time request, play-count reporting, stored song lists read by search and the
 * user's points. Each test calls a static entry point such as ServerSync, SplashActivity or
 * ShellRunner, then calls runFor so the request can finish. It then reads what landed in
 * PreferenceStore, the LitePal tables or a screen. Some tests stop the server and restart it on
 * the same port to check the offline path and the catch-up path.
 */
package com.drabedex.android.songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.common.support.ServerSync;
import com.drabedex.module.common.support.ShellRunner;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.main.MainActivity;
import com.drabedex.module.main.R;
import com.drabedex.module.main.SplashActivity;
import com.drabedex.module.main.search.SearchActivity;
import com.drabedex.module.video.main.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import stubserver.BackendServer;

/**
 * The server field and the runFor, routed and next helpers used throughout come from SandboxTest.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTest extends SandboxTest {

    /**
     * The Robolectric application, used to grant permissions, locate the external downloads
     * directory and read the activities the app started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void versionCheckStoresSettingsAndAForcedUpgradeDownloadsTheApk() {
        // The server offers version 3 with 2 as the least allowed version, and the assertions
        // below expect this build to treat that as a forced upgrade.
        server.setAppVersion("3", "2");
        PreferenceStore.getInstance().putInt("", 1); // privacy consent given
        Robolectric.buildActivity(MainActivity.class).setup();
        runFor(1000);
        // The first MainActivity only runs the check: the offered version is stored under
        // APP_download_ver and the flag under PrefKeys.updateFlagKey(3437) is set to 1.
        assertEquals(3, PreferenceStore.getInstance().getIntOrZero("APP_download_ver"));
        assertEquals(1, PreferenceStore.getInstance().getIntOrZero(PrefKeys.updateFlagKey(3437)));

        // Storage permissions are granted before the second launch so the forced dialog's download
        // can write the APK to external files.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The second MainActivity reads the stored settings, and the dialog it opens is the latest
        // one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("forced dialog has a progress bar", dialog.findViewById(R.id.progress_bar));
        dialog.findViewById(R.id.tv_btn_upgrade).performClick();
        runFor(2000);
        // The download is expected at <external files>/Download/<package name>.apk and must not be
        // empty.
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), app.getPackageName() + ".apk");
        assertTrue(apk.length() > 0);
        // Installing is the next started activity, an ACTION_VIEW intent whose data Uri is checked
        // for its scheme.
        Intent install = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("a file:// Uri may not leave the app", "content", install.getData().getScheme());
    }

    /** The dialog the main screen shows once the version check has stored what the server offers. */
    private AlertDialog upgradeDialog(String version, String leastAllowed) {
        // The order matters: the offer is set on the server, the check writes it to preferences,
        // runFor lets the reply arrive, and only then is MainActivity built to read it.
        server.setAppVersion(version, leastAllowed);
        PreferenceStore.getInstance().putInt("", 1); // privacy consent given
        ServerSync.checkAppVersion();
        runFor(1000);
        Robolectric.buildActivity(MainActivity.class).setup();
        // If MainActivity shows no dialog this is null, and the caller's findViewById throws.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aLatestVersionThatIsAlsoTheLeastAllowedForcesTheUpgrade() {
        // Latest 3 and least allowed 3: the dialog still has the progress bar that marks a forced
        // upgrade.
        assertNotNull(upgradeDialog("3", "3").findViewById(R.id.progress_bar));
    }

    /**
     * 300000 bytes on stderr is more than a pipe buffer usually holds, so the command can only
     * finish if stderr is drained while it runs. The timeout turns a hang into a failure.
     */
    @Test(timeout = 20000)
    public void aShellCommandWithMoreOutputThanAPipeHoldsEnds() {
        // head writes 300000 zero bytes, tr turns each into 'x', and the redirect sends them to
        // stderr. Only "done" goes to stdout.
        ShellRunner.CommandResult result = ShellRunner.execute("head -c 300000 /dev/zero | tr '\\0' x >&2; echo done", false);
        assertEquals(0, result.exitCode);
        // The expected stdout has no trailing newline from echo.
        assertEquals("done", result.stdout);
        assertEquals(300000, result.stderr.length());
    }

    @Test
    public void anOptionalUpgradeCanBeDeclined() {
        // Offered 2 with least allowed 1 is an optional upgrade, so the dialog has an OK button
        // that closes it.
        AlertDialog dialog = upgradeDialog("2", "1");
        dialog.findViewById(R.id.tv_btn_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deviceFreeTimeIsRead() {
        SplashActivity.requestDeviceFreeTime("device-1", app);
        runFor(1000);
        // Both static fields hold decimal strings. The server's answer for the device puts endTime
        // 86400 after currentTime.
        assertEquals(86400, Long.parseLong(SplashActivity.endTime) - Long.parseLong(SplashActivity.currentTime));
    }

    @Test
    public void playCountsReachTheServerOrWaitForIt() throws Exception {
        // With the server up, one report is one hit for song 95294.
        ServerSync.reportPlayCount(95294);
        runFor(500);
        assertEquals(1, server.hits(95294));

        // The port is kept so the restarted server listens where the app already sends requests.
        int port = server.port();
        server.stop();
        ServerSync.reportPlayCount(95294);
        runFor(500);
        // While the server is down, the play is kept under play_song_count_95294 with value 1
        // instead of being lost.
        assertEquals(1, PreferenceStore.getInstance().getIntOrZero("play_song_count_95294"));

        server = BackendServer.start(port);
        ServerSync.reportPlayCount(95294);
        runFor(1000);
        // The fresh server counts 2 for the song: the buffered play plus this one. The stored
        // count then goes back to 0.
        assertEquals(2, server.hits(95294));
        assertEquals(0, PreferenceStore.getInstance().getIntOrZero("play_song_count_95294"));
    }

    @Test
    public void storedListsStayReadableWithoutTheServer() {
        ServerSync.updateAgeSongs();
        ServerSync.updateVipGoods();
        runFor(1500);
        // After both updates, 4 rows with catid 3520 are stored. Search below must find them with
        // the server stopped.
        assertEquals(4, DataSupport.where("catid = ?", "3520").find(SongEntity.class).size());
        server.stop();

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE); // the player asks
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("VIP"); // 2880's song and 3520's goods
        ListView results = search.findViewById(R.id.lv_search);
        assertTrue(results.getAdapter().getCount() > 1);
        // Each pass taps result i, opens VideoActivity with the Intent that tap routed, waits for
        // a title and compares it with the tapped adapter item.
        for (int i = 1; i >= 0; i--) { // the tapped result is the song played
            results.performItemClick(null, i, i);
            VideoActivity player = Robolectric.buildActivity(VideoActivity.class, routed(VideoActivity.class)).setup().get();
            VideoTest.await(() -> !VideoTest.title(player).isEmpty());
            assertEquals(results.getAdapter().getItem(i), VideoTest.title(player));
        }
    }

    @Test
    public void userInfoAndPointsFollowTheServer() {
        // The local user starts with uid 10001, password 123456 and 0 points. The refresh replaces
        // the points with the server's 100.
        UserEntity user = new UserEntity();
        setField(user, "uid", "10001");
        setField(user, "password", "123456");
        setField(user, "point", "0");
        user.save();
        ServerSync.refreshUserInfo();
        runFor(1500);
        assertEquals("100", UserManager.getUser().getPoint());

        // The share reward takes the server's 100 to 140.
        ServerSync.rewardShareTask(UserManager.getUser());
        runFor(1500);
        assertEquals("140", UserManager.getUser().getPoint());

        // With a wrong password and 7 local points, neither the refresh nor the update of 40 may
        // change the points, so 7 remains.
        setField(user, "password", "wrong");
        setField(user, "point", "7");
        user.save();
        ServerSync.refreshUserInfo();
        ServerSync.updatePoints(UserManager.getUser(), "oper", "40");
        runFor(1500);
        assertEquals("7", UserManager.getUser().getPoint());
    }

    /** The beans have no setters for what only the server writes. */
    private static void setField(Object bean, String name, String value) {
        try {
            java.lang.reflect.Field f = bean.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(bean, value);
        } catch (ReflectiveOperationException e) {
            // A misspelt field name fails the test instead of being ignored.
            throw new AssertionError(e);
        }
    }
}
