package com.privilin.hmcp.business;

/**
 * Counts the pings sent and pongs received on a connection: the heartbeat is normal while no more than
 * MAX_UNANSWERED pings wait for their pong.
 */
public class WebSocketHeartBeatRecorder {
    private static final int MAX_UNANSWERED = 1;
    private int pings;
    private int pongs;

    public synchronized void ping() {
        pings++;
    }

    public synchronized void pong() {
        pongs = Math.min(pongs + 1, pings);
    }

    public synchronized boolean isNormal() {
        return pings - pongs <= MAX_UNANSWERED;
    }
}
