package com.privilin.hmcp.enums;

/**
 * State of the cloud player's keyboard.
 */
public enum CloudPlayerKeyboardStatus {
    CLOUD_PLAYER_KEYBOARD_STATUS_HIDE
}
