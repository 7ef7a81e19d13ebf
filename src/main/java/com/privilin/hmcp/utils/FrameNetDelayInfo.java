package com.privilin.hmcp.utils;

/**
 * The clock difference between this device and the instance's screen stream, measured by ping2/pong2.
 */
public class FrameNetDelayInfo {
    /**
     * a difference older than this is measured anew
     */
    private static final long DIFF_TIME_VALID = 60 * 1000L;
    private static final FrameNetDelayInfo sInstance = new FrameNetDelayInfo();

    private long mClockDiffTime;
    private int mPingPongTime;
    private long mScreenStreamStartTime;
    private long mSetTime;

    public static FrameNetDelayInfo getInstance() {
        return sInstance;
    }

    /**
     * @param clockDiffTime         the instance's stream clock minus this device's clock, in ms
     * @param pingPongTime          the round trip it was measured with, in ms
     * @param screenStreamStartTime when the instance's screen stream started
     */
    public synchronized void setDiffTime(long clockDiffTime, int pingPongTime, long screenStreamStartTime) {
        mClockDiffTime = clockDiffTime;
        mPingPongTime = pingPongTime;
        mScreenStreamStartTime = screenStreamStartTime;
        mSetTime = System.currentTimeMillis();
    }

    public synchronized long getClockDiffTime() {
        return mClockDiffTime;
    }

    public synchronized int getPingPongTime() {
        return mPingPongTime;
    }

    public synchronized long getScreenStreamStartTime() {
        return mScreenStreamStartTime;
    }

    /**
     * Whether the difference is too old to keep.
     */
    public synchronized boolean isResetDiffTime() {
        return mSetTime == 0 || System.currentTimeMillis() - mSetTime > DIFF_TIME_VALID;
    }
}
