package com.privilin.hmcp.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.rtc.widgets.IjkVideoView;
import com.privilin.hmcp.utils.CryptoUtils;
import com.xy51.host.HmcpSaasServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/**
 * The cloud-game SDK's jobs against the SaaS stand-in, as a host Activity drives them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HmcpVideoViewTest extends HmcpStreamBase {
    private int indexOf(int status) {
        return activity.statuses.indexOf(status);
    }

    @Test
    public void webrtcStreamStarts() throws Exception {
        startStream("WEBRTC");
        assertTrue(indexOf(1) < indexOf(14) && indexOf(14) < indexOf(2) && indexOf(2) < indexOf(102));
        assertEquals(1, activity.successes);
        assertTrue(server.isAccessOpen(cid()));
    }

    @Test
    public void initFailureStopsThePlay() throws Exception {
        assertFalse(init("unknown-bid"));
        assertFalse(HmcpManager.INIT_SUCCESS);
        Bundle bundle = new Bundle();
        bundle.putSerializable("orientation", ScreenOrientation.LANDSCAPE);
        bundle.putString("appName", "com.game");
        activity.view.play(bundle);
        assertEquals(List.of(1), activity.statuses);
        assertEquals(List.of("100000003"), activity.errors);
    }

    @Test
    public void keyAndTouchReachTheInputSocket() throws Exception {
        startStream("WEBRTC");
        View inner = activity.view.getChildAt(0);
        inner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        inner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        inner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        inner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor(() -> server.inputFrames.size() >= 4);
        assertTrue(server.inputFrames.get(0).startsWith("keyDown:"));
        assertTrue(server.inputFrames.get(1).startsWith("keyUp:"));
        assertTrue(server.inputFrames.get(2).startsWith("mouse:"));
    }

    private String lastStatus20() {
        String last20 = "";
        for (String json : activity.statusJson) {
            if (JSON.parseObject(json).getIntValue("status") == 20) {
                last20 = json;
            }
        }
        return last20;
    }

    @Test
    public void resolutionSwitchBringsANewStream() throws Exception {
        startStream("WEBRTC");
        assertTrue(activity.view.onSwitchResolution(1, HmcpManager.getInstance().getResolutionDatas().get(1), 0));
        // the new stream comes over the access socket, the new id with the HTTP reply: in either order
        waitFor(() -> count(14) == 2 && lastStatus20().contains("\\\"defaultChoiceId\\\":\\\"2\\\""));
    }

    @Test
    public void appMessageIsAcknowledged() throws Exception {
        startStream("WEBRTC");
        final String[] result = new String[1];
        activity.view.sendMessage("{\"event\":\"login\"}", MessageType.PAY_TYPE, (success, mid) -> result[0] = success + ":" + mid);
        waitFor(() -> result[0] != null);
        assertTrue(result[0].startsWith("true:"));
        assertTrue(server.accessFrames.stream().anyMatch(frame -> frame.contains("login")));
        server.sendAppMessage(cid(), "{\"event\":\"paid\"}");
        waitFor(() -> !activity.messages.isEmpty());
        assertEquals("{\"event\":\"paid\"}", activity.messages.get(0).payload);
    }

    @Test
    public void gameOverByServerEndsThePlay() throws Exception {
        startStream("RTMP");
        server.gameOver(cid());
        waitFor(() -> activity.statuses.contains(15));
        waitFor(() -> !server.isAccessOpen(cid()));
    }

    @Test
    public void destroyClosesTheSockets() throws Exception {
        startStream("WEBRTC");
        IjkVideoView inner = (IjkVideoView) activity.view.getChildAt(0);
        assertTrue(inner.isPlaying());
        activity.view.onStop();
        assertFalse(inner.isPlaying());
        activity.view.onDestroy();
        waitFor(() -> !server.isAccessOpen(cid()) && server.requests.get(server.requests.size() - 1).startsWith("/stop"));
    }

    @Test
    public void leavingBeforeTheCloudServiceAnswersGivesTheInstanceBack() throws Exception {
        play("WEBRTC", "com.quit");  // a game no other test plays: HmcpRequest keeps the last play's cid
        activity.view.onDestroy();  // before the SaaS's answer is handled
        String cid = "cid-u1-" + Math.abs("com.quit".hashCode());
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("/stop") && r.contains(cid)) && server.cids().isEmpty());
    }

    @Test
    public void restartAfterAPlayWithoutBundle() throws Exception {
        activity.view.play(null);
        activity.view.onRestart();
    }

    @Test
    public void queueRequestRefusedWhileTheCloudServiceIsRequested() throws Exception {
        play("WEBRTC");
        ((IHmcpVideoView) activity.view.getChildAt(0)).entryQueue();
        assertTrue(activity.statusJson.get(activity.statusJson.size() - 1).contains("100201005"));
    }

    private static String post(String url, String body) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes("UTF-8"));
        return new String(connection.getInputStream().readAllBytes(), "UTF-8");
    }

    @Test
    public void queueWaitsForAFreeInstance() throws Exception {
        server.capacity = 1;
        String token = CryptoUtils.generateCToken("com.other", "u0", "t0", HmcpSaasServer.ACCESS_KEY_ID, "01", HmcpSaasServer.ACCESS_KEY);
        String other = JSON.parseObject(post(server.url() + "/cloudService", "{\"accessKeyId\":\"" + HmcpSaasServer.ACCESS_KEY_ID
                + "\",\"channelId\":\"01\",\"appName\":\"com.other\",\"userId\":\"u0\",\"userToken\":\"t0\",\"cToken\":\""
                + token + "\"}")).getJSONObject("data").getString("cid");
        play("WEBRTC");
        waitFor(() -> activity.statuses.contains(7));
        ((IHmcpVideoView) activity.view.getChildAt(0)).entryQueue();
        waitFor(() -> activity.statuses.contains(13));
        post(server.url() + "/stop", "{\"cid\":\"" + other + "\"}");
        waitFor(() -> activity.statuses.contains(102));
    }

    @Test
    public void lostAccessSocketIsConnectedAgain() throws Exception {
        startStream("WEBRTC");
        server.dropAccess(cid());
        waitFor(() -> !server.isAccessOpen(cid()));
        // the view hears of the loss on the socket's thread, whenever that runs: the clock goes on until it has
        // reconnected (2 s after it heard)
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return server.isAccessOpen(cid()) && count(14) == 2;
        });
    }

    @Test
    public void rtmpStreamStarts() throws Exception {
        startStream("RTMP");
        assertTrue(indexOf(1) < indexOf(14) && indexOf(14) < indexOf(2) && indexOf(2) < indexOf(102));
        assertEquals(1, activity.successes);
    }
}
