/*
 * Stand-in for an Android device: starts the app on Robolectric as Android would (the manifest's
 * Application, then the launcher activity), lets the main looper and the app's background work run,
 * and prints what a user would see. It starts the backend stand-in on loopback and points the app's
 * own setting (`server` in assets/ysdk_config.properties) at it, and the cloud-game SaaS stand-in (HmcpSaasServer,
 * with this app's account in `hmcpBid`/`hmcpAccessKey` unless the config names one). On the cloud screen
 * (com.lordalia.MainActivity) the stream plugin stand-in joins; `[plugin]` is each message the screen sent it,
 * `[app]` each stream state the screen logged. Once the stream plays, the cloud game in it sends its events
 * (`[cloud] sends`), a second apart, and `[cloud] got` is each answer it gets.
 *
 *   -Dapp.config=FILE      run with the settings of FILE in place of the shipped config
 *   -Dapp.click=TEXT,...   press the buttons with these texts when they show, in a dialog or else on the
 *                          screen in front once it has settled, in this order (e.g. 同意, or the stand-in
 *                          game's 支付)
 *   -Dapp.backend=off      do not start the backend
 *   -Dapp.seconds=N        app time to run (default 12)
 *   -Dapp.cloud=EVENT,...  the cloud game's events once it plays: login, pay, logout (default login)
 */
package com.xy51.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.eldero.cas.manager.CloudAppManager;
import com.lordalia.ysdk.utils.ChannelUtils;
import com.lordalia.ysdk.utils.PreferenceUitl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private final List<String> clicks = new ArrayList<>(Arrays.asList(System.getProperty("app.click", "").split(",")));
    {
        clicks.remove("");
    }
    private String lastScreen = "";
    private int quietSteps;
    private Activity front;
    private StreamPlugin streamPlugin;
    private int pluginShown;
    private int appShown;
    private final List<String> cloudEvents = new ArrayList<>(Arrays.asList(System.getProperty("app.cloud", "login").split(",")));
    {
        cloudEvents.remove("");
    }
    private HmcpSaasServer saas;
    private int cloudAnswers;
    private int cloudSteps;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Properties config = ChannelUtils.getConfig(app);
        String file = System.getProperty("app.config", "");
        if (!file.isEmpty()) {
            try (InputStream in = new FileInputStream(file)) {
                config.load(in);
            }
        }
        if (!"off".equals(System.getProperty("app.backend"))) {
            config.setProperty("server", new BackendServer("stubs/data/backend.json").start(0));
        }
        saas = HmcpSaasServer.start();
        if (config.getProperty("hmcpBid", "").isEmpty()) {
            config.setProperty("hmcpBid", HmcpSaasServer.ACCESS_KEY_ID);
            config.setProperty("hmcpAccessKey", HmcpSaasServer.ACCESS_KEY);
        }
        System.out.println("[config] " + config);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launch(launcher.setClassName(app, info.activityInfo.name));

        long seconds = Long.getLong("app.seconds", 12);
        for (int step = 0; step < seconds * 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                System.out.println("[start] " + next + (next.getExtras() != null ? " extras " + next.getExtras() : ""));
                launch(next);
            }
            if (streamPlugin == null && front != null && front.getClass().getName().equals("com.lordalia.MainActivity")) {
                streamPlugin = StreamPlugin.start(app.getPackageName());
            }
            show();
            cloudGame(PreferenceUitl.getInstance(app).getString("sdkType", ""));
        }
    }

    private void launch(Intent intent) {
        if (intent.getComponent() == null) {
            return;  // another app's screen, e.g. the package installer
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            front = Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            System.out.println("[start] no such activity in this build: " + intent.getComponent().getClassName());
        }
    }

    private void show() {
        StringBuilder screen = new StringBuilder();
        if (front != null) {
            screen.append("[screen] ").append(front.getClass().getName()).append(front.isFinishing() ? " (finished)" : "")
                    .append(texts(front.getWindow().getDecorView()));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean dialogShows = dialog != null && dialog.isShowing();
        if (dialogShows) {
            screen.append("\n[dialog]").append(texts(dialog.getWindow().getDecorView()));
        }
        if (ShadowToast.getLatestToast() != null) {
            screen.append("\n[toast] ").append(ShadowToast.getTextOfLatestToast());
        }
        while (streamPlugin != null && pluginShown < streamPlugin.received.size()) {
            System.out.println("[plugin] " + streamPlugin.received.get(pluginShown++));
        }
        List<String> states = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("STV_SDK")) {
            if (item.msg.startsWith("MainActivity:")) {
                states.add(item.msg.substring("MainActivity:".length()));
            }
        }
        while (appShown < states.size()) {
            System.out.println("[app] " + states.get(appShown++));
        }
        quietSteps++;
        if (!screen.toString().equals(lastScreen)) {
            quietSteps = 0;
            lastScreen = screen.toString();
            System.out.println(lastScreen);
        }
        if (dialogShows) {
            click(dialog.getWindow().getDecorView());
        } else if (front != null && !front.isFinishing() && quietSteps >= 10 && click(front.getWindow().getDecorView())) {
            // on a screen, the user presses the next button once it has settled for a second, one at a time
            quietSteps = 0;
        }
    }

    /** The cloud game in the stream (on the SaaS, or on the cloud phone for "hwy"): its events and their answers. */
    private void cloudGame(String sdkType) {
        List<String> answers = new ArrayList<>();
        List<String> cids = saas.cids();
        boolean playing;
        if ("hwy".equals(sdkType)) {
            playing = CloudAppManager.getInstance().isConnectCloudApp();
            for (String line : playing ? CloudPhone.received().split("\n") : new String[0]) {
                if (line.startsWith("data ")) {
                    answers.add(line.substring("data ".length()));
                }
            }
        } else {
            playing = !cids.isEmpty() && saas.isAccessOpen(cids.get(0));
            synchronized (saas.accessFrames) {
                for (String frame : saas.accessFrames) {
                    if (frame.contains("event")) {  // the app's message to the cloud game, in the access socket's frame
                        answers.add(JSON.parseObject(JSON.parseObject(frame).getString("payload")).getString("data"));
                    }
                }
            }
        }
        while (cloudAnswers < answers.size()) {
            System.out.println("[cloud] got " + answers.get(cloudAnswers++));
        }
        if (playing && !cloudEvents.isEmpty() && ++cloudSteps % 10 == 0) {
            String name = cloudEvents.remove(0);
            String event = name.equals("pay")
                    ? "{\"event\":\"pay\",\"value\":{\"orderId\":\"C" + System.currentTimeMillis() + "\",\"goodsId\":\"gem60\",\"money\":6,\"payDesc\":\"60 钻石\"}}"
                    : name.equals("logout") ? "{\"event\":\"logout\",\"value\":{\"type\":1}}" : "{\"event\":\"" + name + "\"}";
            System.out.println("[cloud] sends " + event);
            if ("hwy".equals(sdkType)) {
                CloudPhone.sendFromCloudApp(event.getBytes(StandardCharsets.UTF_8));
            } else {
                saas.sendAppMessage(cids.get(0), event);
            }
        }
    }

    private String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return " \"" + ((TextView) view).getText() + "\"";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private boolean click(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && !clicks.isEmpty() && clicks.get(0).equals(((TextView) view).getText().toString())) {
            clicks.remove(0);
            System.out.println("[press] " + ((TextView) view).getText());
            view.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the action; returns the status it exits the process with (-1 if it does not). */
    public static int exitStatus(ThrowingRunnable action) throws Exception {
        final int[] status = {-1};
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            // the exit
        } finally {
            System.setSecurityManager(before);
        }
        return status[0];
    }

    public interface ThrowingRunnable {
        void run() throws Exception;
    }
}
