package com.privilin.hmcp.listeners;

/**
 * Set by an app that wants the decoded frames.
 */
public interface HmFrameCallback {
}
