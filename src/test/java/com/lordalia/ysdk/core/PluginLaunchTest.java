package com.lordalia.ysdk.core;

import static com.lordalia.ysdk.GameRun.newProcess;
import static com.lordalia.ysdk.GameRun.runUntil;
import static com.lordalia.ysdk.GameRun.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;

import com.lordalia.stvgamesdk.plugin.StvPlugin;
import com.lordalia.ysdk.GameRun;
import com.lordalia.ysdk.utils.Global;
import com.lordalia.ysdk.utils.Security;
import com.lordalia.ysdk.window.LoadingView;
import com.xy51.game.GameMainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

/** SDKCore.main from the game's YTSSDK.launch: plugin.dat extracted and verified, the plugin updated, loaded and launched. */
@RunWith(RobolectricTestRunner.class)
public class PluginLaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ShadowDialog.reset();
    }

    @AfterClass
    public static void stopBackend() {
        GameRun.stopBackend();
    }

    private Properties installedConfig() throws Exception {
        Properties cfg = new Properties();
        try (FileInputStream in = new FileInputStream(Global.cfgFile(app))) {
            cfg.load(in);
        }
        return cfg;
    }

    @Test
    public void firstLaunchExtractsVerifiesUpdatesAndStartsThePlugin() throws Exception {
        newProcess("1001");
        GameMainActivity game = startGame().get();
        assertTrue(runUntil(game, "已登录").startsWith("已登录：guest"));

        // assets/plugin.dat (version 1) was extracted, then the backend's version 2 (forced) downloaded and extracted
        Properties cfg = installedConfig();
        assertEquals("2", cfg.getProperty("sdk_version"));
        assertEquals(cfg.getProperty("dex_md5"), Security.md5(Global.dexFile(app)));
        assertEquals(cfg.getProperty("res_md5"), Security.md5(Global.resFile(app)));
        assertEquals("launch 1001 xiaoy", StvPlugin.journal.get(0));
        assertTrue(SDKCore.getSystemClassLoader() != null && SDKCore.getPluginInterface() != null);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof LoadingView && dialog.isShowing());
        }
    }

    @Test
    public void extractedFilesWhoseMd5DoesNotMatchAreExtractedAgain() throws Exception {
        newProcess("1001");
        GameMainActivity game = startGame().get();
        runUntil(game, "已登录");
        byte[] dex = Files.readAllBytes(Global.dexFile(app).toPath());
        Files.write(Global.dexFile(app).toPath(), "tampered".getBytes());

        newProcess("1001");
        game = startGame().get();
        assertTrue(runUntil(game, "已登录").startsWith("已登录"));
        assertEquals(new String(dex), new String(Files.readAllBytes(Global.dexFile(app).toPath())));
        assertEquals(installedConfig().getProperty("dex_md5"), Security.md5(Global.dexFile(app)));
    }

    @Test
    public void anUpdateAlreadyDownloadedIsInstalledFromTheFileKept() throws Exception {
        newProcess("1001");
        runUntil(startGame().get(), "已登录");
        byte[] version2 = Files.readAllBytes(Global.sdkFile(app).toPath());
        // back to the version 1 of assets/plugin.dat
        Files.copy(app.getAssets().open("plugin.dat"), Global.sdkFile(app).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Files.delete(Global.cfgFile(app).toPath());
        newProcess("1001");
        runUntil(startGame().get(), "已登录");
        assertEquals("1", installedConfig().getProperty("sdk_version"));

        // version 2, downloaded whole by an earlier process that ended before moving it into place
        java.io.File kept = new java.io.File(Global.sdkRootFile(app), "plugin_" + app.getPackageName() + "_1_" + version2.length + "_.dat");
        Files.write(kept.toPath(), version2);
        newProcess("1001");
        assertTrue(runUntil(startGame().get(), "已登录").startsWith("已登录"));
        assertEquals("2", installedConfig().getProperty("sdk_version"));
        assertFalse(kept.exists());
    }
}
