package com.privilin.hmcp.beans;

/**
 * Frame delay figures of the RTMP player.
 */
public class FrameDelayInfo {
}
