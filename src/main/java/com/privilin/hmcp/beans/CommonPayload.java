package com.privilin.hmcp.beans;

import java.util.List;

/**
 * Payload of the queue operations.
 */
public class CommonPayload {
    public Data data;

    public static class Data {
        public int index;
        public long time;
        public String timeStr;
        public List<Object> queues;
    }
}
