package com.privilin.hmcp.rtc.widgets.beans;

import com.privilin.hmcp.beans.CloudPlayInfo;

/**
 * CloudPlayInfo with the steps of the WebRTC connection.
 */
public class RtcCloudPlayInfo extends CloudPlayInfo {
    public boolean isSignalConnectSuccess;
    public boolean isReceiveOffer;
    public boolean isSendAnswer;
    public boolean isReceiveCandidate;
    public boolean isSendCandidate;
    public boolean isWebrtcConnectSuccess;
    public boolean isWebrtcConnectFailed;
    public boolean isWebrtcConnectTimeout;

    @Override
    public void reset() {
        super.reset();
        isSignalConnectSuccess = false;
        isReceiveOffer = false;
        isSendAnswer = false;
        isReceiveCandidate = false;
        isSendCandidate = false;
        isWebrtcConnectSuccess = false;
        isWebrtcConnectFailed = false;
        isWebrtcConnectTimeout = false;
    }

    @Override
    public String toStatusCode() {
        return super.toStatusCode() + digit(isSignalConnectSuccess) + digit(isReceiveOffer) + digit(isSendAnswer)
                + digit(isReceiveCandidate) + digit(isSendCandidate) + digit(isWebrtcConnectSuccess)
                + digit(isWebrtcConnectFailed) + digit(isWebrtcConnectTimeout);
    }
}
