package com.alibaba.cloudgame.plugin.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xy51.host.PluginUpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The SDK's HTTP client: a request goes to the IP given for its host; anything but a 200 is a failure with its code. */
@RunWith(RobolectricTestRunner.class)
public class HttpApiTest {

    @Test
    public void postGoesToTheGivenIpAndFailuresCarryTheirCode() throws Exception {
        PluginUpdateServer server = PluginUpdateServer.fromFile("stubs/data/paas-plugins.json");
        String url = server.start();
        try {
            Map<String, String> form = new HashMap<>();
            form.put("code", "gamecore-plugin");
            form.put("version", "1");
            Object[] answer = call(url.replace("127.0.0.1", "appupgrade-a.example"), "127.0.0.1", form);
            assertEquals(200, answer[0]);
            assertTrue(answer[1].toString().contains("\"version\":2"));

            assertEquals(404, call(url.replace("update/resource", "download/none/1/plugin.apk"), null, null)[0]);
            Object[] refused = call("http://127.0.0.1:1/update/resource", null, null);
            assertEquals(0, refused[0]);
            assertTrue(refused[1].toString().contains("refused"));
        } finally {
            server.stop();
        }
    }

    /** POST with a form, else GET; returns (200 and the body) or (the failure's code and message). */
    private static Object[] call(String url, String ip, Map<String, String> form) throws InterruptedException {
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        HttpCallback callback = new HttpCallback.StringCallback2() {
            @Override
            public void onSuccess(Object body) {
                result[0] = 200;
                result[1] = body;
                done.countDown();
            }

            @Override
            public void onFailure(int code, String message) {
                result[0] = code;
                result[1] = message;
                done.countDown();
            }
        };
        if (form != null) {
            HttpApi.post(url, ip, form, callback);
        } else {
            HttpApi.get(url, callback);
        }
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result;
    }
}
