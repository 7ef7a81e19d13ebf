package com.privilin.hmcp.beans;

/**
 * Whether a request may be made now, and why not.
 */
public class RequestPreCheck {
    public boolean requestAllow;
    public String msg;

    public RequestPreCheck(boolean requestAllow, String msg) {
        this.requestAllow = requestAllow;
        this.msg = msg;
    }
}
