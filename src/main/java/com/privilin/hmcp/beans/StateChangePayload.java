package com.privilin.hmcp.beans;

/**
 * Payload of a subscription state change.
 */
public class StateChangePayload {
    public Data data;

    public static class Data {
        public String stateChangeReason;
    }
}
