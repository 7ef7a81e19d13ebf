package com.privilin.hmcp.utils.ping;

import android.content.Context;

/**
 * Pings the instance's host while a stream plays. No host is handed to it (neither the SaaS nor the video
 * view names one), so a play has nothing to ping.
 */
public class PingManager {
    private static final PingManager sInstance = new PingManager();

    public static PingManager getInstance() {
        return sInstance;
    }

    public void setContext(Context context) {
    }

    public void start() {
    }

    public void stop() {
    }

    public void release() {
    }
}
