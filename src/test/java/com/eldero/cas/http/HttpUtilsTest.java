package com.eldero.cas.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;

import com.eldero.cas.common.CloudAppConfig;
import com.eldero.cas.manager.CloudAppManager;
import com.google.gson.JsonObject;
import com.xy51.host.DeviceCollectServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** The device report that gets the decode type from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpUtilsTest {
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private final HttpUtils.CallBack callBack = new HttpUtils.CallBack() {
        @Override
        public void onSuccess(int decodeType) {
            results.add("success " + decodeType);
        }

        @Override
        public void onFailed(String reason) {
            results.add("failed " + reason);
        }
    };

    private String report(String baseUrl) throws InterruptedException {
        CloudAppManager.getInstance().setApplicationContext(RuntimeEnvironment.getApplication());
        HttpUtils.reportDeviceInfo(Robolectric.buildActivity(Activity.class).setup().get(), baseUrl, callBack);
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return results.poll();
    }

    @Test
    public void reportSetsTheDecodeTypeTheServerGivesTheModel() throws Exception {
        DeviceCollectServer server = new DeviceCollectServer(Collections.singletonMap(Build.MODEL, 2));
        try {
            assertEquals("success 2", report(server.start(0)));
        } finally {
            server.stop();
        }
        assertEquals(2, CloudAppConfig.DECODE_TYPE);
        CloudAppConfig.DECODE_TYPE = 0;
        JsonObject sent = server.reports().get(0);
        assertEquals(Build.MODEL, sent.get("model").getAsString());
        assertEquals("1.0.0", sent.get("sdkVersion").getAsString());
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), sent.get("apiVersion").getAsString());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("cas_config", Context.MODE_PRIVATE);
        assertEquals(2, prefs.getInt("key_decode_type", -1));
        assertFalse(prefs.getBoolean("KEY_IS_REPORTED", true));
    }

    @Test
    public void reportFailsWithoutAServer() throws Exception {
        assertEquals("failed url is null", report(""));
        assertEquals("failed result is null", report("http://127.0.0.1:1"));
    }
}
