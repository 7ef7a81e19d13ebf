package com.privilin.hmcp.rtmp.widgets.beans;

import com.privilin.hmcp.beans.FrameDelayInfo;
import com.privilin.hmcp.beans.VideoDelayInfo;

/**
 * Latency of the RTMP stream, from the player's frame delay figures.
 */
public class RtmpVideoDelayInfo extends VideoDelayInfo {
    private final FrameDelayInfo frameDelayInfo;

    public RtmpVideoDelayInfo(FrameDelayInfo frameDelayInfo) {
        this.frameDelayInfo = frameDelayInfo;
    }

    public FrameDelayInfo getFrameDelayInfo() {
        return frameDelayInfo;
    }
}
