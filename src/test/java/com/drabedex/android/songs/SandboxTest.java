package com.drabedex.android.songs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.BackendServer;

/**
 * Base of the tests: the backend stand-in on a free port with songs.server pointing at it, and
 * helpers that let the main looper and the app's background threads run. Robolectric reuses one
 * class loader for all test classes with the same config, so ARouter's statics outlive a test:
 * they are reset after each test.
 */
public abstract class SandboxTest {
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        // Robolectric plays no media: tell its MediaPlayer that every source is a 1 s clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        server = BackendServer.start(0);
        System.setProperty("songs.server", server.baseUrl());
    }

    @After
    public void reset() {
        ARouter.getInstance().destroy(); // the next Application's ARouter.init runs again
        LogisticsCenter.suspend(); // and loads the tables anew, without the routes a test added
        server.stop(); // songs.server stays on this machine: late background work finds no server
        try { // screens a test left open stay subscribed to the default EventBus: the next test gets a new one
            Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper for the given app time, letting network threads answer meanwhile. */
    public static void runFor(long millis) {
        for (long t = 0; t < millis; t += 50) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Routes a path to a test screen, as a route table does; reset() drops it again. */
    public static void route(String path, Class<? extends Activity> screen) {
        ARouter.getInstance().addRouteGroup(atlas -> atlas.put(path,
                RouteMeta.build(RouteType.ACTIVITY, screen, path, path.split("/")[1], null, -1, Integer.MIN_VALUE)));
    }

    /** The Intent ARouter started; it passes its interceptors on a pool thread first. */
    public static Intent routed(Class<? extends Activity> screen) {
        Intent intent = null;
        for (int t = 0; t < 40 && intent == null; t++) {
            runFor(50);
            intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("expected a route to " + screen.getSimpleName() + ", got " + intent);
        }
        return intent;
    }

    /** Starts the activity that the app started last, as the system would. */
    public static <T extends Activity> T next(Class<T> expected) {
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
