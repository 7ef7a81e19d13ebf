package com.privilin.hmcp.utils.ping;

import android.content.Context;

import com.privilin.hmcp.utils.CountlyUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Timer;
import java.util.TimerTask;

/**
 * While a stream plays, pings the instance's host now and then and reports the round trip.
 */
public class PingManager {
    /**
     * time between two pings
     */
    private static final long PING_PERIOD = 30 * 1000L;
    private static final int PING_TIMEOUT = 3000;
    private static final PingManager sInstance = new PingManager();

    private Context mContext;
    private volatile String mHost;
    private Timer mTimer;

    public static PingManager getInstance() {
        return sInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * The host to ping: the instance the stream comes from.
     */
    public void setHost(String host) {
        mHost = host;
    }

    public synchronized void start() {
        stop();
        mTimer = new Timer("hmcp-ping", true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ping();
            }
        }, 0, PING_PERIOD);
    }

    public synchronized void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public synchronized void release() {
        stop();
        mHost = null;
        mContext = null;
    }

    private void ping() {
        String host = mHost;
        if (host == null || host.isEmpty()) {
            return;
        }
        long start = System.currentTimeMillis();
        boolean reachable;
        try {
            reachable = InetAddress.getByName(host).isReachable(PING_TIMEOUT);
        } catch (IOException e) {
            reachable = false;
        }
        CountlyUtil.recordEvent("12520", host + "," + reachable + "," + (System.currentTimeMillis() - start));
    }
}
