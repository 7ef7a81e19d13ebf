package com.privilin.hmcp.beans;

/**
 * Payload of "service already stopped".
 */
public class StopServicePayload {
    public Data data;

    public static class Data {
        public String endTimeText;
    }
}
