package com.privilin.hmcp.enums;

/**
 * Orientation the cloud game is played in.
 */
public enum ScreenOrientation {
    LANDSCAPE,
    PORTRAIT
}
