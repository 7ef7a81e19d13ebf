/*
 * The plugin framework's example: an Android device (Robolectric) whose app does a host app's part with
 * com.calbetra.agileplugin, against the update server stand-in (PluginUpdateServer) on loopback and the stand-in
 * plugin (stubs/plugin, built into target/test-plugin/). It prints each step:
 *   [init]    AgilePluginManager.initPluginInfo with the app: the proxy processes read from the manifest;
 *   [install] the plugin installed from its APK through every step to onInitSuccess;
 *   [start]   its activity started through the dynamic proxy, and what the proxy's screen shows;
 *   [update]  15 s later the update that the stand-in offers: downloaded, checked, recorded for the next start;
 *   [restart] the next start (a new process) runs the new version;
 *   [fail]    a plugin whose APK is missing: onInitFailure with its code.
 */
package com.xy51.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.InstallListener;
import com.calbetra.agileplugin.dynamic.DynamicProxyManager2;
import com.calbetra.agileplugin.entity.InstallRecord;
import com.calbetra.agileplugin.entity.PluginInfo;
import com.calbetra.agileplugin.entity.PluginStatus;
import com.calbetra.agileplugin.download.Downloader;
import com.calbetra.agileplugin.storage.VersionTagUtil;
import com.calbetra.agileplugin.update.PluginUpdater;
import com.calbetra.agileplugin.update.UpdateCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AgilePluginDemoHost {
    private static final String PLUGIN_JSON = "{\"name\":\"test-plugin\",\"version\":\"1\",\"dynamicProxyEnable\":true,\"path\":\""
            + new File("target/test-plugin/plugin-v1.apk").getAbsolutePath() + "\"}";

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PluginUpdateServer server = PluginUpdateServer.fromFile("stubs/data/plugin-updates.json");
        String updateUrl = server.start();
        try {
            PluginProcess.restart();
            hostSetup(app, updateUrl);
            System.out.println("[init] proxy processes " + DynamicProxyManager2.getInstance().listProxyNames());

            final CountDownLatch updated = new CountDownLatch(1);
            PluginInfo plugin = PluginInfo.fromJson(PLUGIN_JSON);
            install(plugin, new UpdateCallback() {
                @Override
                public void onSuccess(PluginStatus status) {
                    System.out.println("[update] type " + status.type + ": version " + status.oldVersion + " -> " + status.newVersion
                            + " (" + status.newVersionName + ", \"" + status.releaseNote + "\") downloaded and checked");
                    updated.countDown();
                }

                @Override
                public void onError(PluginStatus status) {
                    System.out.println("[update] error " + status.errorCode + ": " + status.exception);
                    updated.countDown();
                }
            });

            AgilePluginManager.instance().startActivity(plugin, new Intent("com.calbetra.testplugin.action.MAIN"), app);
            Intent proxy = shadowOf(app).getNextStartedActivity();
            System.out.println("[start] " + proxy.getComponent().getClassName() + " for " + proxy.getStringExtra("agile_component_name"));
            Activity screen = Robolectric.buildActivity(Class.forName(proxy.getComponent().getClassName()).asSubclass(Activity.class), proxy).setup().get();
            View content = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            System.out.println("[screen] " + (content instanceof TextView ? ((TextView) content).getText() : content));

            for (int i = 0; i < 300 && updated.getCount() > 0; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                updated.await(20, TimeUnit.MILLISECONDS);
            }
            System.out.println("[update] version tag " + String.join("-", VersionTagUtil.getVersionParts(app, "test-plugin"))
                    + ", still running version " + AgilePluginManager.instance().getPlugin("test-plugin").getVersionCode());

            PluginProcess.restart();
            hostSetup(app, updateUrl);
            install(PluginInfo.fromJson(PLUGIN_JSON), null);
            System.out.println("[restart] running version " + AgilePluginManager.instance().getPlugin("test-plugin").getVersionCode()
                    + " (" + AgilePluginManager.instance().getPlugin("test-plugin").getVersionName() + ")");

            install(PluginInfo.fromJson("{\"name\":\"broken-plugin\",\"version\":\"1\",\"path\":\"/no/such/plugin.apk\"}"), null);
        } finally {
            server.stop();
        }
    }

    /** The host app's part at each start: its HTTP client, the update server's URL, then the framework's init. */
    private static void hostSetup(Application app, String updateUrl) {
        Downloader.setHttpClient(new HostHttpRequester());
        PluginUpdater.setUpdateUrl(updateUrl);
        AgilePluginManager.instance().initPluginInfo(app);
    }

    private static void install(PluginInfo plugin, UpdateCallback updates) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        AgilePluginManager.instance().install(plugin, new InstallListener() {
            @Override
            public void onInitSuccess(InstallRecord record) {
                System.out.println("[install] " + record.getPluginName() + " onInitSuccess " + record.getLog());
                done.countDown();
            }

            @Override
            public void onInitSuspend(InstallRecord record) {
                System.out.println("[install] " + record.getPluginName() + " onInitSuspend " + record.getLog());
                done.countDown();
            }

            @Override
            public void onInitFailure(InstallRecord record) {
                System.out.println("[fail] " + record.getPluginName() + " onInitFailure code " + record.getErrorCode()
                        + " " + record.getLog() + ": " + record.getException());
                done.countDown();
            }
        }, updates);
        done.await(20, TimeUnit.SECONDS);
    }
}
