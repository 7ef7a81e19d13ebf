package com.privilin.hmcp.enums;

/**
 * Who drives the audio record: the SDK itself or the app.
 */
public enum Source {
    SDK,
    APP
}
