package com.lordalia.ysdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lordalia.ysdk.core.CheckUpdate;
import com.lordalia.ysdk.core.SDKCore;
import com.lordalia.ysdk.utils.ChannelUtils;
import com.lordalia.stvgamesdk.plugin.Launcher;
import com.lordalia.stvgamesdk.plugin.StvPlugin;
import com.xy51.game.GameMainActivity;
import com.xy51.host.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** For the YTSSDK tests: the backend on the config's port, a fresh app process, the stand-in game. */
public class GameRun {
    private static BackendServer backend;

    /** The app's config for the given game, with the backend up; the SDK's in-process state as in a new process. */
    public static Properties newProcess(String appId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Properties config = ChannelUtils.getConfig(app);
        config.setProperty("appId", appId);
        config.setProperty("cloudType", "");
        if (backend == null) {
            backend = new BackendServer("stubs/data/backend.json");
            backend.start(URI.create(config.getProperty("server")).getPort());
        }
        for (String name : new String[]{"injectClassLoader", "pluginInterface"}) {
            set(name, null);
        }
        set("hasComplete", false);
        ((List<?>) get("queues")).clear();
        CheckUpdate.getInstance().setChecked(false);
        Launcher.releaseSDK();
        StvPlugin.journal.clear();
        return config;
    }

    /** Stops the backend this class started, for the next test class (call it @AfterClass). */
    public static void stopBackend() {
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    private static Object get(String field) throws Exception {
        Field f = SDKCore.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void set(String field, Object value) throws Exception {
        Field f = SDKCore.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Starts the stand-in game's main activity, which launches YTSSDK. */
    public static ActivityController<GameMainActivity> startGame() {
        return Robolectric.buildActivity(GameMainActivity.class).setup();
    }

    /** Runs the main looper for the given app time, letting the background work and the backend answer. */
    public static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(15);
        }
    }

    /** Runs until the game's status line starts with the text (at most 20 s of app time); returns the status. */
    public static String runUntil(GameMainActivity game, String status) throws InterruptedException {
        for (int i = 0; i < 200 && !status(game).startsWith(status); i++) {
            run(100);
        }
        return status(game);
    }

    /** The game's status line. */
    public static String status(GameMainActivity game) {
        return ((TextView) game.getWindow().getDecorView().findViewWithTag("status")).getText().toString();
    }

    /** Presses the game's button with this text. */
    public static void press(GameMainActivity game, String text) {
        ArrayList<View> found = new ArrayList<>();
        game.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
    }
}
