package com.privilin.hmcp.websocket.types;

/**
 * Options of a websocket connection. The auto-ping interval and timeout are in seconds; 0 sends no pings.
 */
public class WebSocketOptions {
    private int autoPingInterval;
    private int autoPingTimeout;
    private int autoPingTimeoutCountMax = 1;
    private String[] tlsEnabledProtocols;

    public int getAutoPingInterval() {
        return autoPingInterval;
    }

    public void setAutoPingInterval(int autoPingInterval) {
        this.autoPingInterval = autoPingInterval;
    }

    public void setAutoPingTimeout(int autoPingTimeout) {
        this.autoPingTimeout = autoPingTimeout;
    }

    public int getAutoPingTimeoutCountMax() {
        return autoPingTimeoutCountMax;
    }

    public void setAutoPingTimeoutCountMax(int autoPingTimeoutCountMax) {
        this.autoPingTimeoutCountMax = autoPingTimeoutCountMax;
    }

    public void setTLSEnabledProtocols(String[] tlsEnabledProtocols) {
        this.tlsEnabledProtocols = tlsEnabledProtocols;
    }
}
