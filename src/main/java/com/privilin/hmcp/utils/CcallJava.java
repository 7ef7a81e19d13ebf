package com.privilin.hmcp.utils;

import com.privilin.hmcp.beans.FrameDelayInfo;

/**
 * The bridge ijkplayer's native side calls back through: the frame delay figures of the RTMP stream.
 */
public class CcallJava {
    private volatile FrameDelayInfo mFrameDelayInfo = new FrameDelayInfo();

    public interface OnFrameDelayListener {
        void onFrameDelay(int delay, int frameSize, int frameStatSize, float bitrate);

        void reportFrameDelayInfo(String delayData);
    }

    /**
     * Called from the player with its latest figures.
     */
    public void setFrameDelayInfo(FrameDelayInfo info) {
        mFrameDelayInfo = info;
    }

    public FrameDelayInfo getFrameDelayInfoNow() {
        return mFrameDelayInfo;
    }
}
