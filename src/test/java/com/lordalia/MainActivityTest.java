package com.lordalia;

import static com.xy51.host.AppHost.exitStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lordalia.cloud.Constant;
import com.lordalia.cloud.dialog.GameFullDialog;
import com.lordalia.presenter.PresenterFactory;
import com.lordalia.presenter.PrivilinPresenter;
import com.lordalia.stvgamesdk.plugin.StvPlugin;
import com.lordalia.utils.GameFullPollingHelp;
import com.lordalia.ysdk.GameRun;
import com.lordalia.ysdk.utils.PreferenceUitl;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.rtc.widgets.IjkVideoView;
import com.privilin.hmcp.widgets.HmcpVideoView;
import com.xy51.channel.DualFeedChannel;
import com.xy51.host.CloudPhone;
import com.xy51.host.HmcpSaasServer;
import com.xy51.host.StreamPlugin;
import com.xy51.yts.stream.R;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

/** The cloud screen of a cloud build: its presenters, the backend's calls, the stream plugin and the two cloud SDKs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static HmcpSaasServer saas;
    private ActivityController<MainActivity> controller;
    private StreamPlugin plugin;

    @BeforeClass
    public static void startSaas() throws IOException {
        saas = HmcpSaasServer.start();
    }

    @AfterClass
    public static void stopServers() throws IOException {
        saas.close();
        GameRun.stopBackend();
    }

    @After
    public void tearDown() {
        GameFullPollingHelp.getInstance(RuntimeEnvironment.getApplication(), null).stopPolling();
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        ShadowDialog.reset();
    }

    /** The cloud build of the game, opened by the splash, as in a new process; the stream plugin joins. */
    private MainActivity open(String appId) throws Exception {
        Properties config = GameRun.newProcess(appId);
        config.setProperty("cloudType", "sub_pack_stream");
        config.setProperty("hmcpBid", HmcpSaasServer.ACCESS_KEY_ID);
        config.setProperty("hmcpAccessKey", HmcpSaasServer.ACCESS_KEY);
        set(PresenterFactory.class, "mInstance", null);
        set(GameFullPollingHelp.class, "instance", null);
        Field servers = DualFeedChannel.class.getDeclaredField("servers");
        servers.setAccessible(true);
        ((Map<?, ?>) servers.get(DualFeedChannel.getInstance())).clear();
        HmcpManager.INIT_SUCCESS = false;
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("showSplash", false)).setup();
        plugin = StreamPlugin.start("com.xy51.qhjx.cloud");
        return controller.get();
    }

    private static void set(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The player statuses the screen logged, in order. */
    private static List<Integer> statuses() {
        List<Integer> statuses = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("STV_SDK")) {
            if (item.msg.startsWith("MainActivity:HmcpPlayerStatusCallback = ")) {
                statuses.add(JSON.parseObject(item.msg.substring(40)).getIntValue("status"));
            }
        }
        return statuses;
    }

    private boolean playing(MainActivity screen) {
        return screen.findViewById(R.id.loading).getVisibility() == View.GONE;
    }

    /** What the app sent the cloud game over the SaaS's access socket (the events in its frames), one a line. */
    private static String toCloudGame() {
        StringBuilder events = new StringBuilder();
        synchronized (saas.accessFrames) {
            for (String frame : saas.accessFrames) {
                if (frame.contains("event")) {
                    events.append(JSON.parseObject(JSON.parseObject(frame).getString("payload")).getString("data")).append('\n');
                }
            }
        }
        return events.toString();
    }

    private static boolean requested(String path) {
        synchronized (saas.requests) {
            return saas.requests.stream().anyMatch(request -> request.startsWith(path));
        }
    }

    @Test
    public void aCloudBuildPlaysTheStreamOnTheSaaS() throws Exception {
        MainActivity screen = open("1002");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.cloud_splash_view).getVisibility());
        waitFor(() -> playing(screen));

        List<Integer> statuses = statuses();
        assertTrue(statuses.toString(), statuses.indexOf(1) < statuses.indexOf(2) && statuses.indexOf(2) < statuses.indexOf(102));
        assertEquals("hmy", PreferenceUitl.getInstance(screen).getString("sdkType", ""));
        assertTrue(requested("/cloudService") && saas.requests.toString().contains("\"appName\":\"com.xy51.qhjx.cloud\""));
        assertEquals(List.of("4132 userId=" + Constant.USER_ID + " userToken=" + Constant.USER_TOKEN), plugin.received);
        waitFor(() -> !StvPlugin.journal.isEmpty());
        assertEquals("launch 1002 xiaoy", StvPlugin.journal.get(0));  // the screen launched YTSSDK's plugin
    }

    @Test
    public void theCloudGamesEventsAreAnsweredThroughYTSSDK() throws Exception {
        MainActivity screen = open("1002");
        waitFor(() -> playing(screen));
        String cid = saas.cids().get(0);

        saas.sendAppMessage(cid, "{\"event\":\"login\"}");
        waitFor(() -> toCloudGame().contains("\"userName\":\"guest"));
        saas.sendAppMessage(cid, "{\"event\":\"pay\",\"value\":{\"orderId\":\"D1\",\"goodsId\":\"gem60\",\"money\":6,\"payDesc\":\"60 钻石\"}}");
        waitFor(() -> toCloudGame().contains("payFailure"));
        assertTrue(toCloudGame().contains("订单未支付"));
        assertTrue(StvPlugin.journal.stream().anyMatch(event -> event.startsWith("StvPayEvent") && event.contains("\"totalFee\":6")));

        int logins = toCloudGame().split("accessToken").length;
        saas.sendAppMessage(cid, "{\"event\":\"logout\",\"value\":{\"type\":1}}");
        waitFor(() -> toCloudGame().contains("logoutSuccess") && toCloudGame().split("accessToken").length > logins);
        assertTrue(StvPlugin.journal.contains("LogoutEventExit 1"));
        assertTrue(plugin.received.contains("12291 data={\"event\":\"logout\",\"value\":{\"type\":1}}"));
    }

    @Test
    public void thePluginSwitchesTheResolutionClosesTheStreamAndExits() throws Exception {
        MainActivity screen = open("1002");
        waitFor(() -> playing(screen));
        plugin.switchResolution(1);
        waitFor(() -> requested("/switchResolution"));
        assertTrue(saas.requests.toString(), saas.requests.toString().contains("\"resolutionId\":\"2\""));
        plugin.send(4114);
        waitFor(() -> requested("/stop"));

        assertEquals(0, exitStatus(() -> plugin.send(4115)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theCloudPhonePathStartsTheEngineAndCarriesTheSameEvents() throws Exception {
        MainActivity screen = open("1006");
        waitFor(() -> playing(screen));
        assertTrue(plugin.received.toString(), plugin.received.contains("4131"));
        assertTrue(plugin.received.stream().anyMatch(m -> m.startsWith("12288 ") && m.endsWith(", com.xy51.qhjx.cloud started sdkType=hwy status=1")));
        assertTrue(CloudPhone.received().contains(" com.xy51.qhjx.cloud session=1006-"));

        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        CloudPhone.sendFromCloudApp("{\"event\":\"login\"}".getBytes(StandardCharsets.UTF_8));
        waitFor(() -> CloudPhone.received().contains("data {\"event\":\"login\",\"value\":{"));
        assertTrue(CloudPhone.received().contains("\nkey 66 0\n"));

        // a direct start (MQTT 4105) plays the package its data names
        PresenterFactory.getInstance(screen).getPresenter().onMessageArrived("cloud", "{\"type\":4105,\"data\":\"{\\\"ip\\\":\\\"127.0.0.1\\\","
                + "\\\"port\\\":\\\"9101\\\",\\\"sessionId\\\":\\\"s9\\\",\\\"ticket\\\":\\\"t9\\\",\\\"aesKey\\\":\\\"00112233445566778899aabbccddeeff\\\","
                + "\\\"authTs\\\":\\\"1\\\",\\\"packageName\\\":\\\"com.xy51.other\\\"}\"}");
        assertTrue(CloudPhone.received().startsWith("init 127.0.0.1:9101 com.xy51.other session=s9 "));

        // leaving the queue frees the phone, then the app exits
        assertEquals(0, exitStatus(() -> {
            plugin.send(12290);
            waitFor(() -> false);
        }));
    }

    @Test
    public void theScreensLifecycleReachesTheHaimaStream() throws Exception {
        MainActivity screen = open("1002");
        waitFor(() -> playing(screen));
        IjkVideoView stream = (IjkVideoView) ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.root_view)).getChildAt(0)).getChildAt(0);
        controller.pause();
        assertFalse(stream.isOnSound());
        controller.resume();
        assertTrue(stream.isOnSound());
        controller.pause().stop();
        assertFalse(stream.isPlaying());
        controller.restart().resume();
        waitFor(stream::isPlaying);
    }

    @Test
    public void theScreensPauseAndResumeReachTheCloudPhone() throws Exception {
        MainActivity screen = open("1006");
        waitFor(() -> playing(screen));
        controller.pause().resume();
        waitFor(() -> plugin.received.stream().anyMatch(m -> m.startsWith("12288 ") && m.endsWith(" status=3")));
        List<String> states = new ArrayList<>();
        for (String message : plugin.received) {
            if (message.startsWith("12288 ")) {
                states.add(message.substring(message.lastIndexOf(' ') + 1));
            }
        }
        assertEquals(List.of("status=1", "status=2", "status=3"), states);
    }

    @Test
    public void aFullCloudQueuesTheUserAndPollsUntilItsTurn() throws Exception {
        MainActivity screen = open("1007");
        waitFor(() -> plugin.received.contains("4131"));
        assertEquals(List.of("4128", "4129 queueInfo=排队中，前面还有 1 人", "4131"), plugin.received.subList(0, 3));
        waitFor(() -> playing(screen));
    }

    private static Dialog gameFullDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof GameFullDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void aFullQueueShowsTheGameFullDialog() throws Exception {
        MainActivity screen = open("1008");
        // the plugin SDK's update may show its loading dialog meanwhile: take the game-full dialog itself
        waitFor(() -> gameFullDialog() != null);
        Dialog dialog = gameFullDialog();
        assertEquals("当前游戏爆满，排队人数已满，请稍后再试", ((TextView) dialog.findViewById(R.id.tv_game_full_msg)).getText().toString());
        assertEquals(List.of(), plugin.received);
        dialog.findViewById(R.id.btu_quit_game).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void initConfigFailureFallsBackToHaima() throws Exception {
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith("/initConfig")) {
                throw new IOException("network down");
            }
            return chain.proceed(chain.request());
        }).build());
        try {
            MainActivity screen = open("1006");  // a cloud-phone game
            waitFor(() -> PresenterFactory.getInstance(screen).getPresenter() != null);
            assertTrue(PresenterFactory.getInstance(screen).getPresenter() instanceof PrivilinPresenter);
            assertEquals("hmy", PreferenceUitl.getInstance(screen).getString("sdkType", ""));
            assertTrue(((ViewGroup) screen.findViewById(R.id.root_view)).getChildAt(0) instanceof HmcpVideoView);
            waitFor(() -> playing(screen));
        } finally {
            OkHttpUtils.initClient(new OkHttpClient());
        }
    }

    @Test
    public void newUsersSkipTheQueueCheckForPassDays() throws Exception {
        PreferenceUitl.getInstance(RuntimeEnvironment.getApplication()).saveLong("firstStartTime", System.currentTimeMillis() - 2 * 86400000L);
        open("1002");
        waitFor(() -> !plugin.received.isEmpty());
        assertTrue(plugin.received.get(0).startsWith("4132 "));  // straight to play
        controller.pause().stop().destroy();

        PreferenceUitl.getInstance(RuntimeEnvironment.getApplication()).saveLong("firstStartTime", System.currentTimeMillis() - 4 * 86400000L);
        open("1002");
        waitFor(() -> plugin.received.size() >= 2);
        assertEquals("4131", plugin.received.get(0));  // after the game-full check
        assertTrue(plugin.received.get(1).startsWith("4132 "));
    }
}
