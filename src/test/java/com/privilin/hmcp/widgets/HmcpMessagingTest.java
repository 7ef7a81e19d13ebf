package com.privilin.hmcp.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.business.RecordHelper;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.CloudOperationListener;
import com.xy51.host.HmcpSaasServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The SDK's jobs over the instance's screen sockets (ws-server messages, token refresh, cloud files, audio
 * record), from the host Activity of HmcpStreamBase, against the SaaS stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HmcpMessagingTest extends HmcpStreamBase {
    /** Plays up to the first frame and the ws-server socket. */
    private IHmcpVideoView startStream() throws InterruptedException {
        IHmcpVideoView view = startStream("WEBRTC");
        waitFor(() -> server.screenFrames.contains("START_RECORD"));
        return view;
    }

    private List<String> screenFrames(String part) {
        synchronized (server.screenFrames) {
            return server.screenFrames.stream().filter(frame -> frame.contains(part)).collect(Collectors.toList());
        }
    }

    @Test
    public void wsMessageIsAnsweredAndNotSentAgain() throws Exception {
        IHmcpVideoView view = startStream();
        final String[] failed = new String[1];
        view.sendWsMessage("com.game://open", WsMessageType.INTENT_TYPE, message -> failed[0] = message);
        waitFor(() -> !screenFrames("\"intent\"").isEmpty());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(failed[0]);
        assertEquals(1, screenFrames("\"intent\"").size());
        JSONObject sent = JSON.parseObject(screenFrames("\"intent\"").get(0));
        assertEquals(cid(), sent.getString("cid"));
        assertEquals(HmcpSaasServer.ACCESS_KEY_ID, sent.getString("bid"));
        assertEquals("com.game://open", sent.getString("data"));
    }

    @Test
    public void tokenRefreshBringsNewStreamAddresses() throws Exception {
        IHmcpVideoView view = startStream();
        int refreshes = count(8);
        view.disconnectWSTest();
        waitFor(() -> count(8) == refreshes + 1 && count(14) == 2);
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/cloudService") && r.contains("\"refresh\":1")));
        View inner = activity.view.getChildAt(0);
        waitFor(() -> {
            inner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
            return server.inputFrames.stream().anyMatch(frame -> frame.startsWith("keyDown:"));
        });
    }

    @Test
    public void fileIsUploadedAndDownloadedAgain() throws Exception {
        IHmcpVideoView view = startStream();
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        view.setCloudOperationListener(new CloudOperationListener() {
            @Override
            public void onSuccess(CloudOperation operation, CloudFile file) {
                events.add(operation + ":" + file.getName());
            }

            @Override
            public void onError(CloudOperation operation, String data) {
                events.add(operation + ":error " + data);
            }

            @Override
            public void onFinish(CloudOperation operation) {
                events.add(operation + ":finish");
            }

            @Override
            public void onStop(CloudOperation operation, String data) {
                events.add(operation + ":stop " + data);
            }

            @Override
            public void onCancel(CloudOperation operation) {
                events.add(operation + ":cancel");
            }
        });
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        byte[] save = new byte[100000];
        for (int i = 0; i < save.length; i++) {
            save[i] = (byte) i;
        }
        Files.write(new File(cache, "save.dat").toPath(), save);
        view.upload(new CloudFile("save.dat", cache.getPath()));
        waitFor(() -> events.contains("UPLOAD:finish"));
        assertArrayEquals(save, server.files.get(cid() + "/save.dat"));
        File down = new File(cache, "down");
        view.download(new CloudFile("save.dat", down.getPath()));
        waitFor(() -> events.contains("DOWNLOAD:finish"));
        assertEquals(List.of("UPLOAD:save.dat", "UPLOAD:finish", "DOWNLOAD:save.dat", "DOWNLOAD:finish"), events);
        assertArrayEquals(save, Files.readAllBytes(new File(down, "save.dat").toPath()));
    }

    /** The SDK records: under Robolectric, AudioRecord reads the test's microphone (ShadowAudioRecord). */
    @Test
    public void recordCommandsSendTheMicrophonesPcm() throws Exception {
        final byte[][] microphone = {{1, 2, 3, 4}};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                byte[] pcm = microphone[0];
                microphone[0] = new byte[0];
                System.arraycopy(pcm, 0, buffer, offset, pcm.length);
                return pcm.length;
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        IHmcpVideoView view = startStream();
        server.recordCommand(cid(), 0);
        server.recordCommand(cid(), 1);
        waitFor(() -> server.audio.size() == 4);
        server.recordCommand(cid(), 2);
        waitFor(() -> RecordHelper.getsInstance().getState() == RecordHelper.RecordState.STOP);
        view.stopRecord();
        waitFor(() -> server.screenFrames.contains("STOP_RECORD"));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, server.audio.toByteArray());
    }
}
