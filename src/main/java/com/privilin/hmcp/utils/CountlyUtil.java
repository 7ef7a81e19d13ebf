package com.privilin.hmcp.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.eldero.cas.utils.LogUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's analytics events. Each event carries the play it belongs to; they are posted to the
 * analytics server once one is set (httpCountly), the failed ones again by CountlyResendFailEventsManager.
 */
public class CountlyUtil {
    private static final String TAG = "CountlyUtil";
    private static final String APP_KEY = "HMCPAndroidEvent";
    /**
     * event of the SDK's own errors
     */
    private static final String ERROR_EVENT_ID = "10000";

    public static volatile String mUID = "";
    public static volatile int mSEQ;
    public static volatile String mExtraId = "";
    public static volatile String mLastCloudID = "";
    public static volatile String mResolutionID = "";
    public static volatile String mAccessKey = "";
    /**
     * the analytics server; null until the SDK is given one
     */
    public static volatile HttpCountly httpCountly;

    private static volatile String sAppName = "";
    private static volatile String sAppChannel = "";
    private static final ExecutorService POSTER = Executors.newSingleThreadExecutor();

    public static void setAppInfo(String appName, String appChannel) {
        sAppName = appName == null ? "" : appName;
        sAppChannel = appChannel == null ? "" : appChannel;
    }

    public static void recordEvent(String eventId) {
        recordEvent(eventId, "");
    }

    public static void recordEvent(String eventId, String eventData) {
        final Map<String, String> event = new HashMap<>();
        event.put("eventID", eventId);
        event.put("eventData", eventData == null ? "" : eventData);
        event.put("uid", mUID);
        event.put("seq", String.valueOf(mSEQ));
        event.put("cid", mLastCloudID);
        event.put("extraId", mExtraId);
        event.put("resolutionId", mResolutionID);
        event.put("accessKeyId", mAccessKey);
        event.put("appName", sAppName);
        event.put("appChannel", sAppChannel);
        event.put("netType", ConfigUtil.sNetType);
        event.put("time", String.valueOf(System.currentTimeMillis()));
        LogUtils.d(TAG, "event " + eventId + ": " + event.get("eventData"));
        final HttpCountly countly = httpCountly;
        if (countly == null) {
            return;
        }
        POSTER.execute(new Runnable() {
            @Override
            public void run() {
                ConcurrentLinkedQueue<Map> events = new ConcurrentLinkedQueue<>();
                events.add(event);
                countly.postEventData(APP_KEY, events, 1);
            }
        });
    }

    public static void recordErrorEvent(String errorData) {
        recordEvent(ERROR_EVENT_ID, errorData);
    }

    /**
     * Whether a failed event is kept to be posted again.
     */
    public static boolean isCacheEvent(String eventId) {
        return !TextUtils.isEmpty(eventId);
    }

    /**
     * Posts events to the analytics server as {"app_key":..., "events":[...]}.
     */
    public static class HttpCountly {
        private final String mServerUrl;

        public HttpCountly(String serverUrl) {
            mServerUrl = serverUrl;
        }

        /**
         * Posts count events of the queue; the ones that could not be posted go to the resend queue.
         */
        public void postEventData(String appKey, ConcurrentLinkedQueue<Map> events, int count) {
            List<Map> batch = new ArrayList<>();
            for (int i = 0; i < count && !events.isEmpty(); i++) {
                batch.add(events.poll());
            }
            Map<String, Object> body = new HashMap<>();
            body.put("app_key", appKey);
            body.put("events", batch);
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(mServerUrl).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
                out.close();
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code);
                }
            } catch (IOException e) {
                LogUtils.e(TAG, "post events failed: " + e);
                ConcurrentLinkedQueue<Map> failed = new ConcurrentLinkedQueue<>(batch);
                CountlyResendFailEventsManager.getInstance().addEvents(failed);
                CountlyResendFailEventsManager.getInstance().startResend();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
