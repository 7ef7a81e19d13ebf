/*
 * Stand-in for TalkingData's game analytics (not served): keeps the events it is given, in memory.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TalkingDataGA {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());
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
        events.add(eventId);
    }

    public static void onEvent(String eventId, Map<String, ?> params) {
        events.add(eventId + " " + params);
    }
}
