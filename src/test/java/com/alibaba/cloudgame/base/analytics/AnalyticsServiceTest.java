package com.alibaba.cloudgame.base.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.alibaba.cloudgame.base.analytics.impl.alicloud.AlicloudAnalyticsService;
import com.alibaba.cloudgame.base.analytics.impl.sls.CGSLSAnalyticsService;
import com.alibaba.cloudgame.base.utils.StorageTools;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.model.CGHttpCallBack;
import com.alibaba.cloudgame.service.model.CGHttpRequest;
import com.alibaba.cloudgame.service.model.CGHttpResponse;
import com.alibaba.cloudgame.service.protocol.CGHttpRequestProtocol;
import com.alibaba.sdk.android.common.analytics.AlicloudCommonAnalytics;
import com.aliyun.sls.android.producer.LogProducerClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The analytics back-ends: SLS with its stored or fetched token, and Alicloud. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> initResults = new ArrayList<>();
    private final CGAnalyticsService.OnInitListener listener = new CGAnalyticsService.OnInitListener() {
        @Override
        public void onInitSuccess() {
            initResults.add("success");
        }

        @Override
        public void onInitFailed(int code, String msg) {
            initResults.add(code + " " + msg);
        }
    };

    @Test
    public void slsWithAStoredTokenLogsEachEventWithOnlyItsOwnFields() {
        storeToken("token-1", System.currentTimeMillis() + 3600_000L);
        CGSLSAnalyticsService sls = new CGSLSAnalyticsService();
        sls.init(app, "ak", "app-key", "game-1", "utdid-1", listener);
        assertEquals(Collections.singletonList("success"), initResults);

        int before = LogProducerClient.LOGS.size();
        Map<String, Object> args = new HashMap<>();
        args.put("chainType", "10");
        Map<String, Object> first = new HashMap<>();
        first.put("args", args);
        first.put("first_only", "1");
        sls.commitEvent("alicgPaaS", "event", first);
        sls.commitEvent("alicgPaaS", "init", new HashMap<String, Object>());

        Map<String, String> one = LogProducerClient.LOGS.get(before).getContent();
        Map<String, String> two = LogProducerClient.LOGS.get(before + 1).getContent();
        assertEquals("10", one.get("chain_type"));
        assertEquals("1", one.get("first_only"));
        assertEquals("token-1", one.get("token"));
        assertEquals("game-1", one.get("game_id"));
        assertEquals("utdid-1", two.get("utdid"));
        assertEquals("init", two.get("phase"));
        assertFalse(two.containsKey("first_only"));
        assertFalse(two.containsKey("chain_type"));
    }

    @Test
    public void anExpiredSlsTokenIsFetchedAgainThroughTheHttpService() {
        storeToken("old", System.currentTimeMillis() - 1000);
        final List<String> apis = new ArrayList<>();
        CloudGameService.registerService(CGHttpRequestProtocol.class, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CGHttpRequestProtocol.class}, (proxy, method, args) -> {
                    if (method.getName().equals("asyncRequest")) {
                        apis.add(((CGHttpRequest) args[0]).apiName);
                        CGHttpResponse response = new CGHttpResponse();
                        response.dataJson = "{\"token\":\"new\",\"accessKeyId\":\"id\",\"accessKeySecret\":\"secret\",\"currentTime\":1,"
                                + "\"expireTime\":" + (System.currentTimeMillis() + 3600_000L) + ",\"bizSig\":\"sig\","
                                + "\"logEndpoint\":\"sls.example\",\"logProject\":\"p\",\"logStore\":\"s\"}";
                        ((CGHttpCallBack) args[1]).callBack(response);
                    }
                    return null;
                }));
        try {
            new CGSLSAnalyticsService().init(app, "ak", "app-key", "game-1", "utdid-1", listener);
        } finally {
            CloudGameService.unRegisterService(CGHttpRequestProtocol.class);
        }

        assertEquals(Collections.singletonList("emas.cloudgame.gaming.cgconfig.sls.querytoken"), apis);
        assertEquals(Collections.singletonList("success"), initResults);
        assertEquals("new", StorageTools.getPreference(app, "token"));
    }

    @Test
    public void alicloudHandsEachEventToItsClient() {
        AlicloudAnalyticsService alicloud = new AlicloudAnalyticsService();
        alicloud.init(app, "ak", "app-key", "game-1", "utdid-1", listener);
        alicloud.commitEvent("alicgPaaS", "init", Collections.<String, Object>singletonMap("api", "loadPlugin"));

        assertEquals(Collections.singletonList("success"), initResults);
        Map<String, Object> event = AlicloudCommonAnalytics.EVENTS.get(AlicloudCommonAnalytics.EVENTS.size() - 1);
        assertEquals("init", event.get("phase"));
        assertEquals("loadPlugin", event.get("api"));
        assertEquals("ak", event.get("appKey"));
    }

    private void storeToken(String token, long expireTime) {
        for (String[] pref : new String[][]{{"token", token}, {"access_id", "id"}, {"access_key", "secret"},
                {"end_point", "sls.example"}, {"project", "p"}, {"log_store", "s"}, {"biz_sig", "sig"},
                {"currentTime", "1"}, {"expireTime", String.valueOf(expireTime)}}) {
            StorageTools.savePreference(app, pref[0], pref[1]);
        }
    }
}
