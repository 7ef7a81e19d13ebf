package com.calbetra.agileplugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.calbetra.agileplugin.entity.InstallRecord;
import com.calbetra.agileplugin.entity.InstallStep;
import com.calbetra.agileplugin.entity.PluginInfo;
import com.xy51.host.PluginProcess;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A fresh framework (as in a new process) on the test app, and the stand-in plugin's APKs. */
public abstract class PluginTestBase {
    public static final String PLUGIN = "test-plugin";
    public static final String APK_V1 = new File("target/test-plugin/plugin-v1.apk").getAbsolutePath();
    public static final String APK_V2 = new File("target/test-plugin/plugin-v2.apk").getAbsolutePath();

    protected Application app;

    @Before
    public void restartProcess() throws Exception {
        PluginProcess.restart();
        app = RuntimeEnvironment.getApplication();
    }

    public static PluginInfo plugin(String extraJson) {
        return PluginInfo.fromJson("{\"name\":\"" + PLUGIN + "\",\"version\":\"1\",\"path\":\"" + APK_V1 + "\"" + extraJson + "}");
    }

    /** Installs up to the step and waits for the listener's answer; [0] success, [1] suspend, [2] failure. */
    public static InstallRecord[] install(PluginInfo info, InstallStep step) throws InterruptedException {
        final InstallRecord[] results = new InstallRecord[3];
        final CountDownLatch done = new CountDownLatch(1);
        AgilePluginManager.instance().install(info, step, new InstallListener() {
            @Override
            public void onInitSuccess(InstallRecord record) {
                results[0] = record;
                done.countDown();
            }

            @Override
            public void onInitSuspend(InstallRecord record) {
                results[1] = record;
                done.countDown();
            }

            @Override
            public void onInitFailure(InstallRecord record) {
                results[2] = record;
                done.countDown();
            }
        }, null);
        assertTrue("no install result", done.await(20, TimeUnit.SECONDS));
        return results;
    }

    /** Runs the main looper (app time) while background work goes on, until the condition holds. */
    public static void idleUntil(CountDownLatch condition, long maxSeconds) throws InterruptedException {
        for (int i = 0; i < maxSeconds * 10 && condition.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            condition.await(20, TimeUnit.MILLISECONDS);
        }
    }
}
