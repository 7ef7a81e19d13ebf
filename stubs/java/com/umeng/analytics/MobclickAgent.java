/*
 * Stand-in for Umeng's analytics (com.umeng.umsdk, not served): keeps the events it is given, in memory,
 * and logs them; nothing is sent anywhere.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private static void keep(String event) {
        events.add(event);
        Log.i("MobclickAgent", event);
    }

    public static void onEvent(Context context, String eventId) {
        keep(eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        keep(eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        keep(eventId + " " + params);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> params, int value) {
        keep(eventId + " " + params + " " + value);
    }

    public static void onResume(Context context) {
        keep("onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        keep("onPause " + context.getClass().getName());
    }

    public static void onKillProcess(Context context) {
        keep("onKillProcess");
    }
}
