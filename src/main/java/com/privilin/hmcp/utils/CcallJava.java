package com.privilin.hmcp.utils;

import com.privilin.hmcp.beans.FrameDelayInfo;

/**
 * The bridge ijkplayer's native side calls back through: the frame delay figures of the RTMP stream.
 */
public class CcallJava {
    private final FrameDelayInfo mFrameDelayInfo = new FrameDelayInfo();

    public interface OnFrameDelayListener {
        void onFrameDelay(int delay, int frameSize, int frameStatSize, float bitrate);

        void reportFrameDelayInfo(String delayData);
    }

    public FrameDelayInfo getFrameDelayInfoNow() {
        return mFrameDelayInfo;
    }
}
