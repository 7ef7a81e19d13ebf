package com.lordalia.ysdk.activity;

import static com.lordalia.ysdk.GameRun.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lordalia.ysdk.utils.ChannelUtils;
import com.lordalia.ysdk.utils.PreferenceUitl;
import com.lordalia.ysdk.window.privacy.UserInformationDialog;
import com.xy51.game.GameMainActivity;
import com.xy51.host.BackendServer;
import com.xy51.yts.stream.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.URI;
import java.util.Properties;

/** The launcher's chain: splash, privacy consent, start-type choice, then the game or the cloud screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashChainTest {
    private static BackendServer backend;
    private Application app;
    private Properties config;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        config = ChannelUtils.getConfig(app);
        config.setProperty("appId", "1001");
        config.setProperty("cloudType", "");
        config.setProperty("privacyUrl", "");
        if (backend == null) {
            backend = new BackendServer("stubs/data/backend.json");
            backend.start(URI.create(config.getProperty("server")).getPort());
        }
    }

    @After
    public void tearDown() {
        ShadowDialog.reset();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        backend = null;
    }

    private FlashScreenActivity launch() {
        return Robolectric.buildActivity(FlashScreenActivity.class).setup().get();
    }

    @Test
    public void nativeBuildGoesToTheGamesMainActivityAfterTheSplash() throws Exception {
        FlashScreenActivity splash = launch();
        run(3000);
        assertNull(shadowOf(app).peekNextStartedActivity());
        run(1500);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(GameMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals("nativeApp", PreferenceUitl.getInstance(app).getString("runType", ""));
    }

    @Test
    public void privacyDialogComesFirstAndTheChainGoesOnAfterAgree() throws Exception {
        config.setProperty("privacyUrl", "http://127.0.0.1/privacy.html");
        launch();
        run(5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UserInformationDialog && dialog.isShowing());
        assertNull(shadowOf(app).peekNextStartedActivity());

        dialog.findViewById(R.id.bt_information_agree).performClick();
        assertTrue(UserInformationDialog.informationAgree(app));
        run(4500);
        assertEquals(GameMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // agreed before: no dialog the next time
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusingThePrivacyClosesTheSplashAndAsksAgainNextTime() throws Exception {
        config.setProperty("privacyUrl", "http://127.0.0.1/privacy.html");
        FlashScreenActivity splash = launch();
        run(5000);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_information_refuse).performClick();
        assertTrue(splash.isFinishing());
        run(4500);
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertFalse(UserInformationDialog.informationAgree(app));
    }

    @Test
    public void fusionBuildFollowsTheBackendsStartType() throws Exception {
        config.setProperty("cloudType", "sub_pack_stream");
        config.setProperty("appId", "1002");  // startType 1, forced 1: the cloud screen
        launch();
        run(4500);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.lordalia.MainActivity", next.getComponent().getClassName());
        assertEquals(false, next.getBooleanExtra("showSplash", true));
        assertEquals("cloud", PreferenceUitl.getInstance(app).getString("runType", ""));

        config.setProperty("appId", "1001");  // startType 0, forced 0, not low power: native
        launch();
        run(4500);
        assertEquals(GameMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fusionBuildGoesOnWhenTheBackendKnowsNoStartTypeAndAnswersBeforeTheSplashEnds() throws Exception {
        config.setProperty("cloudType", "sub_pack_stream");
        config.setProperty("appId", "1009");  // unknown to the backend: an answer without data
        launch();
        for (int i = 0; i < 500 && ShadowLog.getLogs().stream().noneMatch(log -> log.msg.startsWith("wj:getPowerByServer:")); i++) {
            shadowOf(Looper.getMainLooper()).idle();  // the answer is handled, the splash's clock stands still
            Thread.sleep(20);
        }
        run(4500);
        assertEquals(GameMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fusionBuildOffersRetryAndQuitWhenTheBackendIsDown() throws Exception {
        config.setProperty("cloudType", "sub_pack_stream");
        config.setProperty("appId", "1002");
        int port = URI.create(config.getProperty("server")).getPort();
        backend.stop();
        try {
            launch();
            run(5000);
        } finally {
            backend.start(port);
        }
        assertNull(shadowOf(app).peekNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("游戏启动失败，请点击重试或退出", ((TextView) dialog.findViewById(R.id.alert_dia_msg)).getText().toString());

        dialog.findViewById(R.id.alert_dia_ok).performClick();  // retry, now that the backend is back
        run(1000);
        assertEquals("com.lordalia.MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
