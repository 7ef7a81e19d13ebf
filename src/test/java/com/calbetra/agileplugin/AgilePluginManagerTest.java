package com.calbetra.agileplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.calbetra.agileplugin.download.Downloader;
import com.calbetra.agileplugin.dynamic.DynamicProxyManager2;
import com.calbetra.agileplugin.entity.InstallRecord;
import com.calbetra.agileplugin.entity.InstallStep;
import com.calbetra.agileplugin.entity.PluginInfo;
import com.calbetra.agileplugin.entity.PluginStatus;
import com.calbetra.agileplugin.storage.PathManager;
import com.calbetra.agileplugin.storage.VersionTagUtil;
import com.calbetra.agileplugin.storage2.StorageUtils;
import com.calbetra.agileplugin.update.PluginUpdater;
import com.calbetra.agileplugin.update.UpdateCallback;
import com.calbetra.agileplugin.utils.HashUtils;
import com.calbetra.agileplugin.utils.ServiceChecker;
import com.calbetra.testplugin.TestPluginApplication;
import com.xy51.host.HostHttpRequester;
import com.xy51.host.PluginProcess;
import com.xy51.host.PluginUpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The plugin host's jobs: init, install, update, uninstall, and shell services that wait for their plugin. */
@RunWith(RobolectricTestRunner.class)
public class AgilePluginManagerTest extends PluginTestBase {

    @Test
    public void initReadsTheProxySlotsFromTheManifestAndFailsUnknownPlugins() {
        AgilePluginManager.instance().initPluginInfo(app);

        assertEquals(Collections.singletonList("com.xy51.yts.stream:p0"), DynamicProxyManager2.getInstance().listProxyNames());
        assertEquals(32 * 1024, new File(PathManager.getInternal(app).getDynamicProxyDir(), "dynamic_mapping.mmap").length());
        // a plugin asked for by name that the app's assets/agile_plugins.json does not list is unknown (-301); the list itself loaded (no -300)
        InstallRecord[] failure = installByName("wl-plugin");
        assertEquals(-301, failure[0].getErrorCode());
        assertNull(failure[0].getException().getCause());
    }

    @Test
    public void anUnknownPluginAskedForBeforeInitFailsOnceInitRuns() {
        InstallRecord[] failure = installByName("wl-plugin");
        assertNull(failure[0]);

        AgilePluginManager.instance().initPluginInfo(app);

        assertEquals(-301, failure[0].getErrorCode());
    }

    /** Asks for the plugin by name; [0] gets the failure it reports. */
    private static InstallRecord[] installByName(String name) {
        final InstallRecord[] failure = new InstallRecord[1];
        AgilePluginManager.instance().install(name, new InstallListener() {
            @Override
            public void onInitSuccess(InstallRecord record) {
            }

            @Override
            public void onInitSuspend(InstallRecord record) {
            }

            @Override
            public void onInitFailure(InstallRecord record) {
                failure[0] = record;
            }
        }, null);
        return failure;
    }

    @Test
    public void installRunsEveryStepUpToThePluginApplication() throws Exception {
        AgilePluginManager.instance().initPluginInfo(app);

        InstallRecord record = install(plugin(",\"dynamicProxyEnable\":true"), InstallStep.INSTALL_APPLICATION)[0];

        assertTrue(record.isComplete());
        for (InstallStep step : new InstallStep[]{InstallStep.INSTALL_APK, InstallStep.INSTALL_PACKAGE_INFO,
                InstallStep.INSTALL_LOADED_APK, InstallStep.INSTALL_SO, InstallStep.INSTALL_DEX,
                InstallStep.INSTALL_CONTEXT, InstallStep.INSTALL_APPLICATION}) {
            assertTrue(record.getLog(), record.getLog().contains("[" + step.name() + ":"));
        }
        PluginInstance plugin = AgilePluginManager.instance().getPlugin(PLUGIN);
        assertTrue(AgilePluginManager.instance().isPluginReady(PLUGIN));
        assertEquals(0x7e, plugin.getPackageId());
        TestPluginApplication application = (TestPluginApplication) plugin.getApplication();
        assertEquals(app, application.hostApplication);
        assertEquals("Hello from the test plugin", application.greeting);
        assertEquals(PLUGIN, application.pluginInfo.get("agile_plugin_name"));
        assertEquals(true, application.pluginInfo.get("dynamic_proxy_enable"));
        File apk = new File(PathManager.getInternal(app).getApkPath(PLUGIN, "1"));
        assertEquals(HashUtils.md5OfFile(new File(APK_V1)), HashUtils.md5OfFile(apk));
        assertTrue(new File(PathManager.getInternal(app).getLibDir(PLUGIN, "1"), ".mark").exists());
        assertEquals(HashUtils.md5OfFile(apk), new String(java.nio.file.Files.readAllBytes(
                new File(PathManager.getInternal(app).getVersionCheckPath(PLUGIN)).toPath())));
    }

    @Test
    public void installStopsAtTheAskedStepOrFailsWithTheStepsCode() throws Exception {
        AgilePluginManager.instance().initPluginInfo(app);

        InstallRecord suspended = install(plugin(",\"dynamicProxyEnable\":true"), InstallStep.INSTALL_LOADED_APK)[1];
        assertEquals(InstallStep.INSTALL_LOADED_APK, suspended.getStep());
        PluginInstance plugin = AgilePluginManager.instance().getPlugin(PLUGIN);
        assertEquals(PluginInstance.STATE_LOADED, plugin.getState());
        assertNotNull(plugin.getDynamicProxy());
        assertNull(plugin.getApplication());

        PluginInfo missing = PluginInfo.fromJson("{\"name\":\"broken\",\"version\":\"1\",\"path\":\"/no/such/plugin.apk\"}");
        InstallRecord failed = install(missing, InstallStep.INSTALL_APPLICATION)[2];
        assertEquals(-100, failed.getErrorCode());
        assertEquals(InstallStep.INSTALL_FAIL, failed.getStep());
        assertEquals(PluginInstance.STATE_FAILED, AgilePluginManager.instance().getPlugin("broken").getState());
        assertTrue(AgilePluginManager.instance().getInstallFailPlugins().containsKey("broken"));
    }

    @Test
    public void anInstallResumedAfterASuspendKeepsWhatIsLoaded() throws Exception {
        PluginUpdateServer server = PluginUpdateServer.fromFile("stubs/data/plugin-updates.json");
        try {
            String url = server.start().replace("/update/resource", "/download/" + PLUGIN + "/1/plugin.apk");
            AgilePluginManager.instance().initPluginInfo(app);
            PluginInfo remote = PluginInfo.fromJson("{\"name\":\"" + PLUGIN + "\",\"version\":\"1\",\"url\":\"" + url + "\",\"dynamicProxyEnable\":true}");
            assertNotNull(install(remote, InstallStep.INSTALL_LOADED_APK)[1]);
            PluginInstance plugin = AgilePluginManager.instance().getPlugin(PLUGIN);
            PackageInfo loaded = plugin.getPackageInfo();

            install(remote, InstallStep.INSTALL_APPLICATION);  // a new listener hears at once that the plugin is suspended
            for (int i = 0; i < 2000 && plugin.getState() != PluginInstance.STATE_APPLICATION_READY && plugin.getState() != PluginInstance.STATE_FAILED; i++) {
                Thread.sleep(10);
            }
            assertEquals(plugin.getInstallInfo().getLog(), PluginInstance.STATE_APPLICATION_READY, plugin.getState());
            assertSame(loaded, plugin.getPackageInfo());
        } finally {
            server.stop();
        }
    }

    @Test
    public void updateIsDownloadedCheckedAndRecordedForTheNextStart() throws Exception {
        PluginUpdateServer server = PluginUpdateServer.fromFile("stubs/data/plugin-updates.json");
        try {
            String updateUrl = server.start();
            PluginUpdater.setUpdateUrl(updateUrl);
            Downloader.setHttpClient(new HostHttpRequester());
            AgilePluginManager.instance().initPluginInfo(app);
            final PluginStatus[] update = new PluginStatus[1];
            final CountDownLatch updated = new CountDownLatch(1);
            AgilePluginManager.instance().install(plugin(""), null, new UpdateCallback() {
                @Override
                public void onSuccess(PluginStatus status) {
                    update[0] = status;
                    updated.countDown();
                }

                @Override
                public void onError(PluginStatus status) {
                    update[0] = status;
                    updated.countDown();
                }
            });

            idleUntil(updated, 30);

            assertEquals(1, update[0].type);
            assertEquals("1", update[0].oldVersion);
            assertEquals("2", update[0].newVersion);
            assertEquals("2.0", update[0].newVersionName);
            assertEquals("second version", update[0].releaseNote);
            assertTrue(AgilePluginManager.instance().hasUpdate());
            assertArrayEquals(new String[]{"0", "2"}, VersionTagUtil.getVersionParts(app, PLUGIN));
            assertEquals("1", AgilePluginManager.instance().getPlugin(PLUGIN).getVersionCode());

            PluginProcess.restart();
            PluginUpdater.setUpdateUrl(updateUrl);
            AgilePluginManager.instance().initPluginInfo(app);
            assertNotNull(install(plugin(""), InstallStep.INSTALL_APPLICATION)[0]);
            assertEquals("2", AgilePluginManager.instance().getPlugin(PLUGIN).getVersionCode());
            assertEquals("2.0", AgilePluginManager.instance().getPlugin(PLUGIN).getVersionName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void updateRollsBackAWithdrawnVersionAndReportsServerRefusals() throws Exception {
        PluginUpdateServer server = PluginUpdateServer.fromJson("{\"plugins\":{\"" + PLUGIN + "\":[{\"version\":1,\"versionName\":\"1.0\",\"withdrawn\":1}]}}");
        try {
            PluginUpdater.setUpdateUrl(server.start());
            Downloader.setHttpClient(new HostHttpRequester());
            AgilePluginManager.instance().initPluginInfo(app);
            install(plugin(""), InstallStep.INSTALL_APPLICATION);
            VersionTagUtil.appendVersion(app, PLUGIN, "2");

            PluginStatus rollback = checkUpdate(AgilePluginManager.instance().getPlugin(PLUGIN));
            assertEquals(2, rollback.type);
            assertEquals(VersionTagUtil.EMPTY_MARKER, VersionTagUtil.getVersionTag(app, PLUGIN));

            install(PluginInfo.fromJson("{\"name\":\"other-plugin\",\"version\":\"1\",\"path\":\"" + APK_V1 + "\"}"), InstallStep.INSTALL_APPLICATION);
            PluginStatus refused = checkUpdate(AgilePluginManager.instance().getPlugin("other-plugin"));
            assertEquals(-1, refused.type);
            assertEquals(404, refused.errorCode);
        } finally {
            server.stop();
        }
    }

    private PluginStatus checkUpdate(PluginInstance plugin) {
        final PluginStatus[] result = new PluginStatus[1];
        PluginUpdater.checkUpdate(app, plugin, new UpdateCallback() {
            @Override
            public void onSuccess(PluginStatus status) {
                result[0] = status;
            }

            @Override
            public void onError(PluginStatus status) {
                result[0] = status;
            }
        });
        return result[0];
    }

    @Test
    public void aDownloadWithoutRoomForItTellsTheSpaceListenerWhatIsLeft() {
        String apk = PathManager.getInternal(app).getApkPath(PLUGIN, "2");
        ShadowStatFs.registerStats(new File(apk).getParent(), 100, 10, 10);
        final long[] told = {-1};
        StorageUtils.setSpaceListener(newSpace -> told[0] = newSpace);
        try {
            StorageUtils.ensureSpace(null, 10 * 4096, apk);
            assertEquals(-1, told[0]);
            StorageUtils.ensureSpace(null, 10 * 4096 + 1, apk);
            assertEquals(10 * 4096, told[0]);
        } finally {
            StorageUtils.setSpaceListener(null);
        }
    }

    @Test
    public void uninstallKeepsALoadedPluginAndDeletesAnIdleOne() throws Exception {
        AgilePluginManager.instance().initPluginInfo(app);
        install(plugin(""), InstallStep.INSTALL_APPLICATION);
        assertTrue(AgilePluginManager.instance().getInternalDiskUsage(app, PLUGIN) >= new File(APK_V1).length());
        assertFalse(AgilePluginManager.instance().uninstallPlugin(app, PLUGIN));

        PluginProcess.restart();
        AgilePluginManager.instance().initPluginInfo(app);
        app.getSharedPreferences("agile_plugin_" + PLUGIN + "_settings", 0).edit().putString("k", "v").commit();
        File stray = new File(PathManager.getInternal(app).getRootDir(), "stray");
        assertTrue(stray.mkdirs());

        assertTrue(AgilePluginManager.instance().uninstallPlugin(app, PLUGIN));
        AgilePluginManager.instance().deleteInvalidPluginPath(app);

        File root = new File(PathManager.getInternal(app).getRootDir());
        assertFalse(new File(root, "execute/" + PLUGIN).exists());
        assertFalse(new File(root, "version_manager/" + PLUGIN).exists());
        assertFalse(new File(app.getFilesDir().getParentFile(), "shared_prefs/agile_plugin_" + PLUGIN + "_settings.xml").exists());
        assertFalse(stray.exists());
        assertTrue(new File(root, "dynamic_proxy/dynamic_mapping.mmap").exists());
    }

    @Test
    public void aShellServiceWaitsForItsPlugin() throws Exception {
        AgilePluginManager.instance().initPluginInfo(app);
        install(plugin(""), InstallStep.INSTALL_PRE_INIT);
        ServiceInfo shell = new ServiceInfo();
        shell.packageName = app.getPackageName();
        shell.name = "com.xy51.yts.stream.ShellService";
        shell.metaData = new Bundle();
        shell.metaData.putString(ServiceChecker.META_KEY, PLUGIN);
        final CountDownLatch ready = new CountDownLatch(1);

        ComponentName deferred = ServiceChecker.checkServiceReady(shell, app.getClassLoader(), new Runnable() {
            @Override
            public void run() {
                ready.countDown();
            }
        });

        assertEquals(new ComponentName(app.getPackageName(), shell.name), deferred);
        assertTrue(ready.await(20, TimeUnit.SECONDS));
        assertTrue(AgilePluginManager.instance().isPluginReady(PLUGIN));
    }
}
