package com.eldero.cas.ui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.eldero.cas.common.CloudAppConfig;
import com.eldero.cas.jni.JniHelper;
import com.eldero.cas.manager.CloudAppManager;
import com.xy51.host.CloudPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Picture and sound of a running stream: VideoSurface, MediaCodecUtil and DataReceiver. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoSurfaceTest {
    private final CloudAppManager manager = CloudAppManager.getInstance();
    private VideoSurface view;

    @Before
    public void setUp() {
        manager.setApplicationContext(RuntimeEnvironment.getApplication());
        manager.setDecodeType(0);
        manager.systemLoadLibrary();
        Map<String, String> cloudData = new HashMap<>();
        for (String key : new String[] {"ip", "port", "package_name", "launcher_activity", "app_id", "session_id",
                "game_timeout", "touch_timeout", "available_playtime", "ticket", "auth_ts", "token", "user_id"}) {
            cloudData.put(key, key.equals("port") ? "9100" : "v");
        }
        cloudData.put("aes_key", "00112233445566778899aabbccddeeff");
        assertTrue(manager.initCloudApp(cloudData));
        assertTrue(manager.startCloudApp());
        view = new VideoSurface(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        manager.destroyCloudApp();
        CloudAppConfig.DECODE_TYPE = 0;
    }

    @Test
    public void mediaCodecDecodesTheFramesAndAsksForAKeyFrame() throws Exception {
        List<byte[]> decoded = new ArrayList<>();
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16,
                (in, out) -> {
                    byte[] frame = new byte[in.remaining()];
                    in.get(frame);
                    decoded.add(frame);
                }));
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, 1281, 721);
            }

            @Override
            public Surface getSurface() {
                return new Surface(new SurfaceTexture(false));
            }
        };
        view.surfaceCreated(holder);
        long deadline = System.currentTimeMillis() + 5000;
        while (!CloudPhone.received().contains("iframe\n") && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertTrue(CloudPhone.received().contains("iframe\n"));

        byte[] frame = {0, 0, 0, 1, 0x65, 1, 2, 3};
        assertTrue(CloudPhone.showFrame(frame));
        assertEquals(1, decoded.size());
        assertArrayEquals(frame, decoded.get(0));
        view.surfaceDestroyed(holder);
    }

    @Test
    public void nativeDecoderGetsTheSurface() {
        CloudAppConfig.DECODE_TYPE = 1;
        view.surfaceCreated(view.getHolder());
        assertTrue(CloudPhone.received().endsWith("surface\n"));
    }

    @Test
    public void soundCardDataIsPlayedAsPcm() {
        List<byte[]> played = new ArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            assertEquals(48000, format.getSampleRate());
            assertEquals(AudioFormat.CHANNEL_OUT_STEREO, format.getChannelMask());
            assertEquals(AudioFormat.ENCODING_PCM_16BIT, format.getEncoding());
            played.add(data);
        });
        byte[] pcm = "pcm-bytes".getBytes(UTF_8);
        JniHelper.setReceiveSoftData(pcm);
        assertEquals(1, played.size());
        assertArrayEquals(pcm, played.get(0));
    }
}
