package com.privilin.hmcp.beans;

/**
 * Payload of the stream operations (5, 55, 57) and of the tips that carry data.
 */
public class PlayStreamPayload {
    public PlayStreamPayloadData data;
}
