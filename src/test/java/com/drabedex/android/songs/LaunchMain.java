package com.drabedex.android.songs;

import android.app.Activity;

import com.drabedex.module.main.MainActivity;
import com.drabedex.module.main.SplashActivity;
import com.drabedex.module.main.updateApp.UpdateAppActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app under Robolectric outside the test suite: the backend stand-in, the real
 * Application from the manifest, the launcher SplashActivity, then each screen the app hands over
 * to until the main screen, whose screenshot it writes. Robolectric only runs code through its
 * JUnit runner, so main() hands the nested class to JUnitCore.
 * Run: mvn -q test-compile exec:exec@launch   (PNG path: -Dlaunch.png=..., default target/launch.png)
 */
public class LaunchMain {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launch.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch extends SandboxTest {
        @Test
        public void launch() throws Exception {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            System.out.println("started " + splash.getLocalClassName() + " with the backend at " + server.baseUrl());
            runFor(3500);
            Activity update = next(UpdateAppActivity.class);
            System.out.println("first run: " + update.getLocalClassName());
            runFor(1500);
            MainActivity main = next(MainActivity.class);
            runFor(1000);
            File png = Screenshots.write(main, new File(System.getProperty("launch.png", "target/launch.png")));
            System.out.println("reached " + main.getComponentName().flattenToShortString()
                    + " in " + main.getApplication().getClass().getName() + "; screenshot " + png.getAbsolutePath());
        }
    }
}
