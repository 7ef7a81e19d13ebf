package com.privilin.hmcp.utils;

/**
 * Moments of a stream's start, for the start-time log.
 */
public class TimeUtil {
    public static long StreamUrl;
    public static long MediaCodecCreate;
    public static long FirstFrameArrival;

    /**
     * The time from the stream address to the decoder, and from the decoder to the first frame.
     */
    public static String logString() {
        return "StreamUrl->MediaCodecCreate: " + (MediaCodecCreate - StreamUrl) + "ms, MediaCodecCreate->FirstFrameArrival: "
                + (FirstFrameArrival - MediaCodecCreate) + "ms, StreamUrl->FirstFrameArrival: " + (FirstFrameArrival - StreamUrl) + "ms";
    }
}
