package com.privilin.hmcp.beans;

/**
 * Data of the stream the SaaS hands out, and of the operations that reuse its fields.
 */
public class PlayStreamPayloadData {
    public String streamType;
    public String inputUrl;
    public String screenUrl;
    public String videoUrl;
    public String audioUrl;
    public WebRtcInfo webRtcInfo;
    public ResolutionInfo resolutionInfo;
    public String encryption;
    public int supportLiving;
    public String idcId;
    public String idcName;
    public String sdkDisplayInfo;
    public boolean finishByServer;
    public String finishTip;
    public int ahead;
    public int countDown;
    public String formatter;
    public String tip;
    public long playingTime;
    public String host;
    public int pingSize;
    public int pingTimes;
    public int traceTimes;
    public String masterId;
    public String pin;
    public String resolution;
    public boolean restore;

    public static class WebRtcInfo {
        public String signalUrl;
        public String coTurnUrl;
        public String roomId;
    }
}
