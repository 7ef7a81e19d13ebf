package com.privilin.hmcp.widgets;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.utils.CryptoUtils;
import com.xy51.host.HmcpSaasServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the hmcp widget tests share: the SaaS stand-in, a host Activity, and the SDK's init and play as the host
 * drives them.
 */
public abstract class HmcpStreamBase {
    protected HmcpSaasServer server;
    protected HostActivity activity;

    /** A host as the SDK's contract wants: it answers status 1 with play(). */
    public static class HostActivity extends Activity implements HmcpPlayerListener {
        HmcpVideoView view;
        final List<Integer> statuses = new ArrayList<>();
        final List<String> statusJson = new ArrayList<>();
        final List<Message> messages = new ArrayList<>();
        final List<String> errors = new ArrayList<>();
        int successes;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            view = new HmcpVideoView(this);
            setContentView(view);
        }

        @Override
        public void HmcpPlayerStatusCallback(String statusJson) {
            int status = JSON.parseObject(statusJson).getIntValue("status");
            statuses.add(status);
            this.statusJson.add(statusJson);
            if (status == 1) {
                view.play();
            }
        }

        @Override
        public void onSuccess() {
            successes++;
        }

        @Override
        public void onPlayerError(String errorCode, String errorMsg) {
            errors.add(errorCode);
        }

        @Override
        public void onError(ErrorType errorType, String errorMsg) {
        }

        @Override
        public void onMessage(Message message) {
            messages.add(message);
        }

        @Override
        public void onSceneChanged(String sceneMessage) {
        }

        @Override
        public void onInputDevice(int device, int operationType) {
        }

        @Override
        public void onInputMessage(String msg) {
        }

        @Override
        public void onPermissionNotGranted(String permission) {
        }

        @Override
        public void onPlayStatus(int mode, long value, String data) {
        }
    }

    @Before
    public void setUp() throws Exception {
        server = HmcpSaasServer.start();
        HmcpManager.INIT_SUCCESS = false;
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        activity.view.onDestroy();
        server.close();
    }

    /** Runs the main looper until the condition holds; the bound only ends a test that hangs (a speed test is 3 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected boolean init(String accessKeyId) throws InterruptedException {
        final boolean[] result = new boolean[2];
        Bundle bundle = new Bundle();
        bundle.putString(HmcpManager.ACCESS_KEY_ID, accessKeyId);
        bundle.putString(HmcpManager.CHANNEL_ID, "01");
        HmcpManager.getInstance().init(bundle, activity, new OnInitCallBackListener() {
            @Override
            public void success() {
                result[0] = true;
                result[1] = true;
            }

            @Override
            public void fail(String reason) {
                result[1] = true;
            }
        });
        waitFor(() -> result[1]);
        return result[0];
    }

    /** What PrivilinPresenter.playHmStream does. */
    protected void play(String streamType) throws InterruptedException {
        play(streamType, "com.game");
    }

    protected void play(String streamType, String appName) throws InterruptedException {
        assertTrue(init(HmcpSaasServer.ACCESS_KEY_ID));
        UserInfo user = new UserInfo();
        user.userId = "u1";
        user.userToken = "t1";
        activity.view.setUserInfo(user);
        activity.view.setConfigInfo("{}");
        Bundle bundle = new Bundle();
        bundle.putSerializable("orientation", ScreenOrientation.LANDSCAPE);
        bundle.putInt("playTime", 82800 * 1000);
        bundle.putString("appName", appName);
        bundle.putString("appChannel", "");
        bundle.putString("cToken", CryptoUtils.generateCToken(appName, "u1", "t1", HmcpSaasServer.ACCESS_KEY_ID, "01", HmcpSaasServer.ACCESS_KEY));
        bundle.putString("streamType", streamType);
        activity.view.play(bundle);
    }

    /** Plays, then waits for the first frame. */
    protected IHmcpVideoView startStream(String streamType) throws InterruptedException {
        play(streamType);
        waitFor(() -> activity.statuses.contains(102));
        return (IHmcpVideoView) activity.view.getChildAt(0);
    }

    protected String cid() {
        return HmcpManager.getInstance().getCloudId();
    }

    protected int count(int status) {
        return Collections.frequency(activity.statuses, status);
    }
}
