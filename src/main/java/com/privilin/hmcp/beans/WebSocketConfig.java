package com.privilin.hmcp.beans;

/**
 * Ping and heartbeat settings of the websockets; 0 for interval, delay and trace takes the default.
 */
public class WebSocketConfig {
    public int interval;
    public int delay;
    public int trace;
    /**
     * heartbeat interval in seconds
     */
    public int pingInterval = 10;
    public int pingTimeOutCountMax = 3;

    public int getInterval() {
        return interval;
    }

    public int getDelay() {
        return delay;
    }

    public int getTrace() {
        return trace;
    }

    public int getPingInterval() {
        return pingInterval;
    }

    public int getPingTimeOutCountMax() {
        return pingTimeOutCountMax;
    }
}
