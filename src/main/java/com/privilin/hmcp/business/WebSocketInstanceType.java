package com.privilin.hmcp.business;

/**
 * Which connection an analytics frame came on.
 */
public enum WebSocketInstanceType {
    ACCESS("access"),
    INPUT("input"),
    SCREEN("screen");

    private final String type;

    WebSocketInstanceType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
