package com.privilin.hmcp.listeners;

/**
 * Set by an app that feeds the cloud's microphone itself (audio record source APP).
 */
public interface AudioRecordSourceCallback {
}
