package com.privilin.hmcp.rtc.widgets.beans;

import com.privilin.hmcp.beans.VideoDelayInfo;

import org.webrtc.haima.HmFrameDelayInfo;

/**
 * Latency of the WebRTC stream: the codec, the ping-pong time of the input connection and the gamepad board.
 */
public class RtcVideoDelayInfo extends VideoDelayInfo {
    private final String codecName;
    private final int clockDiffUse;
    private String boardType;

    public RtcVideoDelayInfo(HmFrameDelayInfo info, int clockDiffUse) {
        this.codecName = info.getCodecName();
        this.clockDiffUse = clockDiffUse;
    }

    public String getCodecName() {
        return codecName;
    }

    public int getClockDiffUse() {
        return clockDiffUse;
    }

    public String getBoardType() {
        return boardType;
    }

    public void setBoardType(String boardType) {
        this.boardType = boardType;
    }
}
