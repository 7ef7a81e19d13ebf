package com.privilin.hmcp.rtc.widgets.beans;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RtcCloudPlayInfoTest {

    @Test
    public void statusCodeShowsHowFarTheStartGot() {
        RtcCloudPlayInfo info = new RtcCloudPlayInfo();
        info.isGetStreamUrlSuccess = true;
        info.isMatchStreamType = true;
        info.isSignalConnectSuccess = true;
        info.isReceiveOffer = true;
        // stream url, stream type, ping-pong (no screen connection), then the WebRTC steps
        assertEquals("11011000000", info.toStatusCode());

        // a start that got somewhere keeps its code through reset; an empty one keeps the earlier code
        info.reset();
        assertEquals("00000000000", info.toStatusCode());
        assertEquals("11011000000", info.reportStatusCode);
        info.reset();
        assertEquals("11011000000", info.reportStatusCode);

        info.isGetStreamUrlSuccess = true;
        info.disable();
        assertEquals("10000000000", info.reportStatusCode);
    }
}
