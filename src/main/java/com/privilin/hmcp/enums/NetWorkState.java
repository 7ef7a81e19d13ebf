package com.privilin.hmcp.enums;

/**
 * Network state reported to the player listener.
 */
public enum NetWorkState {
    ISWIFI,
    NOTWIFI,
    NO_NETWORK
}
