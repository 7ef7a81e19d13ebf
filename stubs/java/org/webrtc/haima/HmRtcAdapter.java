/*
 * Stand-in for the Haima WebRTC engine (org.webrtc.haima.HmRtcAdapter, native in the real SDK). createConnect()
 * reaches the signalling address on its own thread; when it answers, the stand-in reports the signalling and
 * the connection as the engine would, then the first frame (IDR arrived, decoded, rendered) and its size.
 * It decodes and renders nothing. An unreachable signalling address gives onConnectFailed.
 */
package org.webrtc.haima;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.privilin.hmcp.listeners.HmPermissionHandler;

import org.hmwebrtc.VideoSink;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

import io.socket.client.IO;

public class HmRtcAdapter {

    public interface HmCountlyEventRecorderCallback {
        void recordCountlyEvent(String key, String value);
    }

    private static HmCountlyEventRecorderCallback sCountlyCallback;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private HmPlayerCallback mPlayerCallback;
    private HmStreamerCallback mStreamerCallback;
    private HmPermissionHandler mPermissionHandler;
    private String mSignalUrl;
    private String mRoomId;
    private int mTimeout;
    private volatile boolean mConnected;
    private volatile int mSession;
    private boolean mMute;

    public static void setCountlyEventRecorderCallback(HmCountlyEventRecorderCallback callback) {
        sCountlyCallback = callback;
    }

    public static boolean isCountlyEventRecorderCallbackSet() {
        return sCountlyCallback != null;
    }

    public void initAdapter(Context context, VideoSink sink, String coTurnUrl, String signalUrl, String roomId,
                            String instanceIP, IO.Options options) {
        mSignalUrl = signalUrl;
        mRoomId = roomId;
        mTimeout = options != null && options.timeout > 0 ? (int) options.timeout : 10000;
    }

    public void setHmPlayerCallback(HmPlayerCallback callback) {
        mPlayerCallback = callback;
    }

    public void setHmStreamerCallback(HmStreamerCallback callback) {
        mStreamerCallback = callback;
    }

    public void setSpeakerMute(boolean mute) {
        mMute = mute;
    }

    public void registerPermissionHandler(HmPermissionHandler handler) {
        mPermissionHandler = handler;
    }

    public void unRegisterPermissionHandler() {
        mPermissionHandler = null;
    }

    public void createConnect() {
        final int session = ++mSession;
        final String signalUrl = mSignalUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean reached = reach(signalUrl);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (session != mSession) {
                            return;
                        }
                        if (reached) {
                            connected();
                        } else if (mStreamerCallback != null) {
                            mStreamerCallback.onConnectFailed("signal server unreachable: " + signalUrl);
                        }
                    }
                });
            }
        }, "hm-rtc-signal").start();
    }

    private boolean reach(String signalUrl) {
        try (Socket socket = new Socket()) {
            URI uri = URI.create(signalUrl);
            int port = uri.getPort() > 0 ? uri.getPort() : ("https".equals(uri.getScheme()) ? 443 : 80);
            socket.connect(new InetSocketAddress(uri.getHost(), port), mTimeout);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void connected() {
        HmStreamerCallback streamer = mStreamerCallback;
        if (streamer != null) {
            streamer.onSignalConnected();
            streamer.onSignalReceiveMessage("offer", "room " + mRoomId);
            streamer.onCreateAnswer();
            JSONObject answer = new JSONObject();
            try {
                answer.put("sdp", "v=0");
            } catch (JSONException ignored) {
            }
            streamer.onSignalSendMessage(mSignalUrl, "answer", answer);
        }
        mConnected = true;
        if (sCountlyCallback != null) {
            sCountlyCallback.recordCountlyEvent("13216", null);
        }
        if (streamer != null) {
            streamer.onConnected();
        }
        HmPlayerCallback player = mPlayerCallback;
        if (player != null && mConnected) {
            long now = System.currentTimeMillis();
            player.onIDRArrived(now);
            player.onIDRDecoded(now);
            player.onFrameResolution(1280, 720);
            player.onIDRRendered(now);
        }
    }

    public void disconnect() {
        mSession++;
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isPlaying() {
        return mConnected;
    }

    public HmFrameDelayInfo getFrameDelayInfo() {
        return new HmFrameDelayInfo("H264", "stand-in");
    }

    public void resetStreamInfo() {
    }
}
