/*
 * Stand-in for TalkingData's game analytics (not served): logs the events it is given.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class TalkingDataGA {
    private static String deviceId;

    public static void init(Context context, String appId, String channel) {
        Log.i("TalkingDataGA", "init " + appId + " " + channel);
    }

    public static synchronized String getDeviceId(Context context) {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
        }
        return deviceId;
    }

    public static void onEvent(String eventId) {
        Log.i("TalkingDataGA", eventId);
    }

    public static void onEvent(String eventId, Map<String, ?> params) {
        Log.i("TalkingDataGA", eventId + " " + params);
    }
}
