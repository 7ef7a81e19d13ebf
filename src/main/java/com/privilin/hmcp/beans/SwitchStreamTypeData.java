package com.privilin.hmcp.beans;

/**
 * What a stream-type switch (WEBRTC and RTMP) carries from one video view to the other.
 */
public class SwitchStreamTypeData {
    public int apkType;
    public String type;
    public int switchCode;
    public String mCloudId;
    public String resolutionId;
    public String extParam;
    public PlayStreamPayloadData playData;
    public CloudPlayInfo cloudPlayInfo;
}
