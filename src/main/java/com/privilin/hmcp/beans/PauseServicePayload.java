package com.privilin.hmcp.beans;

/**
 * Payload of "service about to pause".
 */
public class PauseServicePayload {
    public Data data;

    public static class Data {
        public String timeStr;
    }
}
