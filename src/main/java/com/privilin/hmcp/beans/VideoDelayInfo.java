package com.privilin.hmcp.beans;

/**
 * Latency and stream figures of the playing video, as the app reads them.
 */
public class VideoDelayInfo {
    protected long bitRate;
    protected long videoFps;

    public long getBitRate() {
        return bitRate;
    }

    public void setBitRate(long bitRate) {
        this.bitRate = bitRate;
    }

    public long getVideoFps() {
        return videoFps;
    }

    public void setVideoFps(long videoFps) {
        this.videoFps = videoFps;
    }
}
