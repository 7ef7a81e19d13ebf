package com.privilin.hmcp.beans;

/**
 * Report bean: A ping-pong round trip, in ms.
 */
public class ReportPingPong {
    public String pingPongTime;

    public ReportPingPong(String pingPongTime) {
        this.pingPongTime = pingPongTime;
    }
}
