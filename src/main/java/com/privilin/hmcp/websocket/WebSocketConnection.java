package com.privilin.hmcp.websocket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.eldero.cas.utils.LogUtils;
import com.privilin.hmcp.websocket.exceptions.WebSocketException;
import com.privilin.hmcp.websocket.interfaces.IWebSocketConnectionHandler;
import com.privilin.hmcp.websocket.types.WebSocketOptions;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One websocket connection of the SDK (access, input, screen, upload, download). The handler hears of it on the
 * main thread; with an auto-ping interval, a ping goes out at each interval and the connection is closed when
 * more pings than the options allow are left unanswered.
 */
public class WebSocketConnection {
    public static final String TAG = "WebSocketConnection";
    private static final int CONNECT_TIMEOUT = 10000;

    private final String mName;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private WebSocketClient mClient;
    private ScheduledExecutorService mPinger;
    private String mTag;
    private boolean mReconnected;
    private boolean mPingerDebug;
    private volatile long mPingSentTime;
    private volatile long mPingPongCostTime = -1;
    private volatile int mUnansweredPings;

    public WebSocketConnection(String name, Context context) {
        mName = name;
    }

    public void connect(String url, IWebSocketConnectionHandler handler, WebSocketOptions options) throws WebSocketException {
        connect(url, null, handler, options, null);
    }

    public synchronized void connect(String url, String[] subprotocols, final IWebSocketConnectionHandler handler,
                                     final WebSocketOptions options, Map<String, String> headers) throws WebSocketException {
        URI uri;
        try {
            uri = URI.create(url);
        } catch (Exception e) {
            throw new WebSocketException("bad websocket url: " + url, e);
        }
        if (uri.getScheme() == null || !uri.getScheme().startsWith("ws")) {
            throw new WebSocketException("bad websocket url: " + url);
        }
        closeClient();
        List<IProtocol> protocols = new ArrayList<>();
        if (subprotocols != null) {
            for (String protocol : subprotocols) {
                protocols.add(new Protocol(protocol));
            }
        }
        protocols.add(new Protocol(""));
        Draft_6455 draft = new Draft_6455(Collections.<IExtension>emptyList(), protocols);
        final WebSocketClient client = new WebSocketClient(uri, draft, headers, CONNECT_TIMEOUT) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                startPinger(this, handler, options);
                post(this, new Runnable() {
                    @Override
                    public void run() {
                        handler.onOpen();
                    }
                });
            }

            @Override
            public void onMessage(final String message) {
                post(this, new Runnable() {
                    @Override
                    public void run() {
                        handler.onMessage(message);
                    }
                });
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                final byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                post(this, new Runnable() {
                    @Override
                    public void run() {
                        handler.onMessage(data, true);
                    }
                });
            }

            @Override
            public void onWebsocketPing(org.java_websocket.WebSocket conn, Framedata f) {
                super.onWebsocketPing(conn, f);
                post(this, new Runnable() {
                    @Override
                    public void run() {
                        handler.onPing();
                    }
                });
            }

            @Override
            public void onWebsocketPong(org.java_websocket.WebSocket conn, Framedata f) {
                mUnansweredPings = 0;
                mPingPongCostTime = System.currentTimeMillis() - mPingSentTime;
                post(this, new Runnable() {
                    @Override
                    public void run() {
                        handler.onPong();
                        handler.onHeartBeat(IWebSocketConnectionHandler.HeartBeatState.RECEIVE_PANG_SUCCESS, "pong");
                    }
                });
            }

            @Override
            public void onClose(final int code, final String reason, boolean remote) {
                LogUtils.i(TAG, mName + " closed: " + code + " " + reason);
                stopPinger(this);
                post(this, new Runnable() {
                    @Override
                    public void run() {
                        handler.onClose(code, reason);
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
                LogUtils.e(TAG, mName + " error: " + ex);
            }
        };
        client.setConnectionLostTimeout(0);
        mClient = client;
        client.connect();
    }

    /**
     * Runs a callback of the current client only: a replaced client's late callbacks are dropped.
     */
    private void post(final WebSocketClient client, final Runnable job) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (client == mClient) {
                    job.run();
                }
            }
        });
    }

    private synchronized void startPinger(final WebSocketClient client, final IWebSocketConnectionHandler handler,
                                          final WebSocketOptions options) {
        if (options == null || options.getAutoPingInterval() <= 0 || client != mClient) {
            return;
        }
        mUnansweredPings = 0;
        mPinger = Executors.newSingleThreadScheduledExecutor();
        final int interval = options.getAutoPingInterval();
        mPinger.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                if (!client.isOpen()) {
                    return;
                }
                if (mUnansweredPings >= Math.max(1, options.getAutoPingTimeoutCountMax())) {
                    post(client, new Runnable() {
                        @Override
                        public void run() {
                            handler.onHeartBeat(IWebSocketConnectionHandler.HeartBeatState.SEND_PING_FAIL, "ping timeout");
                        }
                    });
                    client.closeConnection(1006, "ping timeout");
                    return;
                }
                mUnansweredPings++;
                mPingSentTime = System.currentTimeMillis();
                client.sendPing();
                post(client, new Runnable() {
                    @Override
                    public void run() {
                        handler.onHeartBeat(IWebSocketConnectionHandler.HeartBeatState.SEND_PING_SUCCESS, "ping");
                    }
                });
            }
        }, interval, interval, TimeUnit.SECONDS);
    }

    private synchronized void stopPinger(WebSocketClient client) {
        if (client == mClient && mPinger != null) {
            mPinger.shutdownNow();
            mPinger = null;
        }
    }

    private synchronized void closeClient() {
        cutOff();
        mClient = null;
    }

    public void sendMessage(String payload) {
        WebSocketClient client = mClient;
        if (client != null && client.isOpen()) {
            client.send(payload);
        }
    }

    public void sendMessage(byte[] payload, boolean isBinary) {
        WebSocketClient client = mClient;
        if (client != null && client.isOpen()) {
            client.send(payload);
        }
    }

    public boolean isConnected() {
        WebSocketClient client = mClient;
        return client != null && client.isOpen();
    }

    /**
     * Closes the connection; the handler hears onClose.
     */
    public synchronized void cutOff() {
        if (mPinger != null) {
            mPinger.shutdownNow();
            mPinger = null;
        }
        if (mClient != null) {
            mClient.close();
        }
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public void setReconnected(boolean reconnected) {
        mReconnected = reconnected;
    }

    public void setPingerDebug(boolean pingerDebug) {
        mPingerDebug = pingerDebug;
    }

    public long getPingPongCostTime() {
        return mPingPongCostTime;
    }
}
