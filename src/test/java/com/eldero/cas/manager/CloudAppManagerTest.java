package com.eldero.cas.manager;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.eldero.cas.common.CasMediaConfig;
import com.eldero.cas.common.DisplayMode;
import com.eldero.cas.entity.MediaConfigInfo;
import com.xy51.host.CloudPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import unnamed.CryptoUtils2;

/** The cloud-phone client driven the way HuaWeiPresenter drives it, against the stand-in engine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudAppManagerTest {
    private static final String AES_KEY = "00112233445566778899aabbccddeeff";

    private final CloudAppManager manager = CloudAppManager.getInstance();
    private final List<Integer> states = new ArrayList<>();
    private final List<String> stateMessages = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();

    @Before
    public void setUp() {
        manager.setApplicationContext(RuntimeEnvironment.getApplication());
        manager.registerCloudAppStateListener((type, msg) -> {
            states.add(type);
            stateMessages.add(msg);
        });
        manager.registerCloudAppDataListener(data -> messages.add(new String(data, UTF_8)));
        manager.setDecodeType(0);
        manager.systemLoadLibrary();
    }

    @After
    public void tearDown() {
        manager.destroyCloudApp();
    }

    /** The map HuaWeiPresenter.startCloud makes from the backend's cloud data. */
    private static Map<String, String> cloudData() {
        Map<String, String> map = new HashMap<>();
        map.put("ip", "127.0.0.1");
        map.put("port", "9100");
        map.put("package_name", "com.demo.game");
        map.put("launcher_activity", "");
        map.put("app_id", "1001");
        map.put("session_id", "s-42");
        map.put("game_timeout", "180");
        map.put("touch_timeout", "43200");
        map.put("available_playtime", "43200");
        map.put("ticket", "t-7");
        map.put("aes_key", AES_KEY);
        map.put("auth_ts", "1700000000");
        map.put("token", "YOUR_CAS_TOKEN");
        map.put("user_id", "1");
        map.put("server_resolution", "540");
        return map;
    }

    private void start(Map<String, String> cloudData) {
        manager.setDisplayMode(DisplayMode.DISPLAY_MODE_FIT);
        assertTrue(manager.initCloudApp(cloudData));
        assertTrue(manager.startCloudApp());
    }

    /** What reached the cloud phone after the session's init line. */
    private static List<String> sent() {
        List<String> lines = new ArrayList<>(Arrays.asList(CloudPhone.received().split("\n")));
        lines.remove(0);
        return lines;
    }

    @Test
    public void loadsTheEngineThatTheDecodeTypeNames() {
        String[] names = {"casgame", "casgame_soft", "casgame_hw"};
        for (int type = 0; type < names.length; type++) {
            manager.setDecodeType(type);
            manager.systemLoadLibrary();
            start(cloudData());
            assertEquals(names[type] + " connected to 127.0.0.1:9100, com.demo.game started",
                    stateMessages.get(stateMessages.size() - 1));
            assertTrue(manager.destroyCloudApp());
        }
    }

    @Test
    public void streamRunsThroughItsStatesWithTheConnectInfo() throws Exception {
        assertTrue(manager.initCloudApp(cloudData()));
        assertFalse(manager.isConnectCloudApp());
        assertTrue(manager.startCloudApp());
        assertTrue(manager.isConnectCloudApp());
        assertTrue(manager.pauseCloudApp());
        assertTrue(manager.resumeCloudApp());
        assertTrue(manager.reconnectCloudApp());
        assertTrue(manager.stopCloudApp());
        assertFalse(manager.isConnectCloudApp());
        assertTrue(manager.destroyCloudApp());
        assertFalse(manager.startCloudApp());
        assertEquals(Arrays.asList(1, 2, 3, 5, 4), states);
        assertTrue(stateMessages.get(0).endsWith("connected to 127.0.0.1:9100, com.demo.game started"));

        Matcher init = Pattern.compile("init 127.0.0.1:9100 com.demo.game session=s-42 iv=(\\w+) encrypted=(\\w+) verify=(\\w+) .*")
                .matcher(CloudPhone.received().split("\n")[0]);
        assertTrue(init.matches());
        String iv = init.group(1);
        String encrypted = init.group(2);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(CryptoUtils2.hexToBytes(AES_KEY), "AES"),
                new GCMParameterSpec(128, CryptoUtils2.hexToBytes(iv)));
        assertEquals("token=YOUR_CAS_TOKEN&ticket=t-7&session_id=s-42&auth_ts=1700000000&user_id=1",
                new String(cipher.doFinal(CryptoUtils2.hexToBytes(encrypted)), UTF_8));
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(("s-42" + "1700000000" + iv + encrypted + AES_KEY).getBytes(UTF_8));
        assertEquals(CryptoUtils2.toHex(digest), init.group(3));
    }

    @Test
    public void destroyWithoutStopEndsTheRunningSessionFirst() {
        start(cloudData());
        assertTrue(manager.stopCloudApp());
        assertTrue(manager.destroyCloudApp());
        start(cloudData());
        assertTrue(manager.destroyCloudApp());
        assertEquals(Arrays.asList(1, 4, 1, 4), states);
    }

    @Test
    public void nothingGoesOutBeforeTheStreamStarts() {
        assertTrue(manager.initCloudApp(cloudData()));
        manager.sendKeyEvent2Cloud(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertFalse(manager.sendDataToCloudApp("{}".getBytes(UTF_8)));
        assertFalse(manager.isConnectCloudApp());
        assertFalse(manager.stopCloudApp());
        assertFalse(manager.destroyCloudApp());
        assertEquals(Collections.emptyList(), sent());
        assertEquals(Collections.emptyList(), states);
    }

    @Test
    public void connectInfoNeedsEveryValueButTheLauncher() {
        for (String key : new String[] {"ip", "ticket", "aes_key", "user_id"}) {
            Map<String, String> empty = cloudData();
            empty.put(key, "");
            assertFalse(key, manager.initCloudApp(empty));
            Map<String, String> missing = cloudData();
            missing.remove(key);
            assertFalse(key, manager.initCloudApp(missing));
        }
        Map<String, String> noLauncher = cloudData();
        noLauncher.remove("launcher_activity");
        assertFalse(manager.initCloudApp(noLauncher));
        assertTrue(manager.initCloudApp(cloudData()));
    }

    @Test
    public void passThroughDataGoesBothWays() {
        start(cloudData());
        String login = "{\"event\":\"login\"}";
        assertTrue(CloudPhone.sendFromCloudApp(login.getBytes(UTF_8)));
        assertEquals(Collections.singletonList(login), messages);

        String reply = "{\"event\":\"login\",\"value\":{\"userName\":\"玩家\"}}";
        assertTrue(manager.sendDataToCloudApp(reply.getBytes(UTF_8)));
        assertEquals(Collections.singletonList("data " + reply), sent());
    }

    @Test
    public void resolutionSwitchReachesTheEngineAndTheNextSession() {
        start(cloudData());
        MediaConfigInfo info = new MediaConfigInfo();
        info.setBitrate(CasMediaConfig.DISPLAY_480P.getBitrate());
        info.setFrameRate(CasMediaConfig.DISPLAY_480P.getFrameBit());
        info.setVirtualHeight(CasMediaConfig.DISPLAY_480P.getHeight());
        info.setVirtualWidth(CasMediaConfig.DISPLAY_480P.getWidth());
        assertTrue(manager.setMediaConfig(info));
        assertEquals(Collections.singletonList("media 854x480 bitrate=1500000 fps=30"), sent());

        assertTrue(manager.initCloudApp(cloudData()));
        assertTrue(CloudPhone.received().trim().endsWith("virtual=854x480"));
        manager.setMediaConfig(new MediaConfigInfo(CasMediaConfig.DISPLAY_720P));
    }

    @Test
    public void keysTouchesAndJoystickReachTheCloudPhone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        manager.setGameContext(activity);
        start(cloudData());
        manager.screenInputFitting(1080, 1920, false);

        manager.sendKeyEvent2Cloud(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        manager.sendTouchEvent2Cloud(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 500, 0.5f, 1, 0, 1, 1, 0, 0));
        manager.sendMotionEvent2Cloud(joystick());
        assertEquals(Arrays.asList("key 66 0", "touch 2 0 150 250 40", "motion 0 63 1 -63", "motion 2 127 5 0",
                "motion 10 255 9 127", "motion 16 1 0 0", "motion 17 -1 0 0"), sent());
    }

    private static MotionEvent joystick() {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].setAxisValue(MotionEvent.AXIS_X, 0.5f);
        coords[0].setAxisValue(MotionEvent.AXIS_Y, -0.5f);
        coords[0].setAxisValue(MotionEvent.AXIS_Z, 1f);
        coords[0].setAxisValue(MotionEvent.AXIS_BRAKE, 1f);
        coords[0].setAxisValue(MotionEvent.AXIS_GAS, 0.5f);
        coords[0].setAxisValue(MotionEvent.AXIS_HAT_X, 1f);
        coords[0].setAxisValue(MotionEvent.AXIS_HAT_Y, -1f);
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, properties, coords, 0, 0, 1f, 1f, 0, 0,
                InputDevice.SOURCE_JOYSTICK, 0);
    }

    @Test
    public void touchIsMappedByOrientationAndServerResolution() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.setGameContext(activity);
        start(cloudData());
        // server 540: 960x540, a 1080x1920 screen is twice its size
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        manager.screenInputFitting(1080, 1920, false);
        manager.sendTouchEvent2Cloud(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 500, 0.5f, 1, 0, 1, 1, 0, 0));
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        manager.screenInputFitting(1920, 1080, false);
        manager.sendTouchEvent2Cloud(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 300, 0.5f, 1, 0, 1, 1, 0, 0));
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        manager.screenInputFitting(1080, 1920, false);
        manager.sendTouchEvent2Cloud(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 500, 0.5f, 1, 0, 1, 1, 0, 0));
        assertEquals(Arrays.asList("touch 0 0 150 250 40", "touch 0 0 390 250 40", "touch 0 0 150 250 40"), sent());

        // server 720: 1280x720, one and a half times smaller
        Map<String, String> hd = cloudData();
        hd.put("server_resolution", "720");
        start(hd);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        manager.screenInputFitting(1080, 1920, false);
        manager.sendTouchEvent2Cloud(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 501, 0.5f, 1, 0, 1, 1, 0, 0));
        assertEquals(Collections.singletonList("touch 0 0 200 334 40"), sent());
    }
}
