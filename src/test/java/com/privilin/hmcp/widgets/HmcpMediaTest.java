package com.privilin.hmcp.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.rtc.widgets.RtcVideoView;
import com.privilin.hmcp.rtmp.widgets.RtmpVideoView;
import com.privilin.hmcp.utils.ConfigUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The media jobs of the cloud-game SDK (speed gate, living and control handover, stream-type switch, black-screen
 * check) against the SaaS stand-in, from a host Activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HmcpMediaTest extends HmcpStreamBase {
    @Test
    public void slowLinkStopsThePlayAtTheNextSpeedTest() throws Exception {
        server.speedTestKbps = ConfigUtil.MINIMUM_PLAY_BIT_RATE / 4;
        IHmcpVideoView view = startStream("WEBRTC");
        // the first measure of a play only prepares it; a measure below the minimum after that ends the play
        waitFor(() -> Constants.PLAY_PREPARE);
        assertFalse(activity.statuses.toString(), activity.statuses.contains(26));
        view.reconnection();
        waitFor(() -> activity.statuses.contains(26));
        waitFor(() -> server.requests.stream().anyMatch(request -> request.startsWith("/stop")));   // the play is ended
    }

    @Test
    public void livingThenControlHandedOverWithThePinCode() throws Exception {
        IHmcpVideoView owner = startStream("WEBRTC");
        final List<String> results = Collections.synchronizedList(new ArrayList<String>());
        OnLivingListener living = new OnLivingListener() {
            @Override
            public void start(boolean success, String msg) {
                results.add("start:" + success);
            }

            @Override
            public void stop(boolean success, String msg) {
                results.add("stop:" + success);
            }
        };
        OnContronListener control = new OnContronListener() {
            @Override
            public void pinCodeResult(boolean success, String cid, String pinCode, String msg) {
                results.add("pin:" + success + ":" + pinCode);
            }

            @Override
            public void contronResult(boolean success, String msg) {
                results.add("control:" + success);
            }

            @Override
            public void contronLost() {
            }
        };
        owner.startLiving("live-1", "start", living);
        waitFor(() -> results.size() == 1);
        owner.stopLiving("live-2", living);
        waitFor(() -> results.size() == 2);
        owner.stopLiving("live-1", living);
        waitFor(() -> results.size() == 3);
        assertEquals(List.of("start:true", "stop:false", "stop:true"), results);
        owner.getPinCode(control);
        waitFor(() -> results.size() == 4);
        assertTrue(results.get(3), results.get(3).matches("pin:true:\\d{6}"));

        // another host takes the control of the instance with the pin code
        HostActivity other = Robolectric.buildActivity(HostActivity.class).setup().get();
        RtcVideoView controller = new RtcVideoView(other);
        other.setContentView(controller);
        controller.contronPlay(results.get(3).substring(9), "", "android", false, "", "", "", control);
        waitFor(() -> results.size() == 5 && other.statuses.contains(14));
        assertEquals("control:true", results.get(4));
        controller.onDestroy();
    }

    @Test
    public void rtcSwitchesToRtmp() throws Exception {
        IHmcpVideoView rtc = startStream("WEBRTC");
        rtc.getSwitchStreamTypeResult();
        waitFor(() -> activity.view.getChildAt(0) instanceof RtmpVideoView && count(102) == 2);
        assertTrue(server.requests.stream().anyMatch(request -> request.startsWith("/switchStreamType") && request.contains("RTMP")));
    }

    @Test
    public void blackScreenCheckOfACapture() throws Exception {
        // Robolectric draws no frames, so getShortcut has no picture: the check runs on captures made here
        IHmcpVideoView view = startStream("WEBRTC");
        Bitmap black = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        assertEquals(4, view.checkBitmap(black, 0.5f));
        assertEquals(black, ((RtcVideoView) view).getLastCapture());
        Bitmap transparent = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        assertEquals(2, view.checkBitmap(transparent, 0.5f));
        Bitmap grey = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.GRAY);
        assertEquals(1, view.checkBitmap(grey, 0.5f));
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                picture.setPixel(x, y, Color.rgb(x, y, x + y));
            }
        }
        assertEquals(3, view.checkBitmap(picture, 0.5f));
    }
}
