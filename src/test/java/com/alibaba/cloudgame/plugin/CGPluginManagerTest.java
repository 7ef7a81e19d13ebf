package com.alibaba.cloudgame.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.cloudgame.ACGGamePaaSService;
import com.alibaba.cloudgame.plugin.network.DnsResponse;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.protocol.CGPaaSListenerProtocol;
import com.alibaba.cloudgame.service.protocol.CGPluginMonitorProtocol;
import com.alibaba.cloudgame.service.protocol.jsbridge.CGJSCoreProtocol;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.download.Downloader;
import com.calbetra.agileplugin.download.HttpRequester;
import com.calbetra.agileplugin.download.HttpResponse2;
import com.calbetra.agileplugin.update.PluginUpdater;
import com.xy51.host.HttpDnsServer;
import com.xy51.host.PluginProcess;
import com.xy51.host.PluginUpdateServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's plugin bootstrap (CGPluginManager) and its HTTPDNS. The manager is a process-wide singleton, so the
 * tests run in name order on the one SDK that the first start brings up.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CGPluginManagerTest {
    private static CGPluginManager manager;
    private static HttpDnsServer dns;
    private static PluginUpdateServer updates;
    private static String updateUrl;
    private static final List<String> successes = Collections.synchronizedList(new ArrayList<String>());
    private static final List<String> failures = Collections.synchronizedList(new ArrayList<String>());
    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static final List<String> listenerEvents = Collections.synchronizedList(new ArrayList<String>());
    private static final List<Map<String, Object>> monitored = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    private static final CGPluginManager.PluginCallback callback = new CGPluginManager.PluginCallback() {
        @Override
        public void onPluginInitSuccess(String pluginName) {
            successes.add(pluginName);
        }

        @Override
        public void onPluginInitFailure(String pluginName) {
            failures.add(pluginName);
        }
    };

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startSdkOnce() throws Exception {
        if (manager != null) {
            // the same SDK, on this test's app
            CGPluginManager.initialize(app, callback, "handler-1");
            return;
        }
        dns = new HttpDnsServer(Collections.singletonMap("appupgrade-a.example", "127.0.0.1"));
        dns.start();
        updates = PluginUpdateServer.fromFile("stubs/data/paas-plugins.json");
        // the SDK's update host, which only HTTPDNS resolves
        updateUrl = updates.start().replace("127.0.0.1", "appupgrade-a.example");
        PluginProcess.restart();
        PluginUpdater.setUpdateUrl(updateUrl);
        CloudGameService.registerService(CGJSCoreProtocol.class, (CGJSCoreProtocol) (code, data) -> events.add(code));
        CloudGameService.registerService(CGPluginMonitorProtocol.class, (CGPluginMonitorProtocol) monitored::add);
        manager = ACGGamePaaSService.initialize(app, "ak", "app-key", "game-1", callback, "handler-1");
        CloudGameService.getService(CGPaaSListenerProtocol.class).addListener(
                (module, entity, phase, chainId, event) -> listenerEvents.add(module + " " + entity + " " + event));
        for (int i = 0; i < 200 && (successes.size() < 4 || loggedInstalls("loadPlugin").size() < 5); i++) {
            idle(100);
            Thread.sleep(20);
        }
    }

    @AfterClass
    public static void stopServers() {
        updates.stop();
        dns.stop();
    }

    @Test
    public void a_initializeInstallsTheRegisteredPluginsAndSaysWhenAllAreReady() {
        assertEquals(set("emas-plugin", "gamecore-plugin", "joystick-plugin", "acgse-plugin"), new HashSet<>(successes));
        assertTrue(events.contains("301020"));
        assertTrue(monitored.stream().anyMatch(attr -> "Paas.All".equals(attr.get("mPluginName")) && Boolean.TRUE.equals(attr.get("mIsInstallSuccess"))));
        assertTrue(monitored.stream().anyMatch(attr -> "acgse-plugin".equals(attr.get("mPluginName")) && attr.get("sinceInstall") instanceof Long));
        assertTrue(manager.isAllPluginReady());
        assertTrue(manager.isMobilePluginReady());
        assertTrue(manager.isPluginSuccessByIsv(1));
        // wl-plugin and the biz helper are left out of this build: not installed, never ready
        assertFalse(manager.isPluginSuccessByIsv(2));
        assertFalse(manager.isPluginSuccessByIsv(9999));
        assertNull(AgilePluginManager.instance().getPlugin(CGPluginManager.WL_PLUGIN));
        // the independent scene plugin is installed too, without a callback; every install is a monitor event
        assertTrue(AgilePluginManager.instance().isPluginReady(CGPluginManager.SCENE_PLUGIN));
        assertEquals(set("emas-plugin", "gamecore-plugin", "joystick-plugin", "acgse-plugin", CGPluginManager.SCENE_PLUGIN),
                loggedInstalls("loadPlugin").keySet());
    }

    @Test
    public void b_requestsResolveTheirHostOnceThroughHttpDnsAndKeepTheAnswerForTheDay() throws Exception {
        assertTrue(request(updateUrl, "gamecore-plugin").contains("\"version\":2"));
        assertEquals("{\"success\":true}", request(updateUrl, "emas-plugin").trim());
        assertTrue(request(updateUrl.replace("update/resource", "none"), "emas-plugin").contains("\"mHttpCode\":404"));
        assertEquals(1, dns.requests.size());
        assertEquals("127.0.0.1", manager.getHttpDnsIp(updateUrl));
        assertEquals("", manager.getHttpDnsIp("http://appdownload.example/a.apk"));
        DnsResponse saved = JSON.parseObject(CGPluginManager.getPreference(app, "PLUGIN_DNS"), DnsResponse.class);
        assertEquals(CGPluginManager.getCurrentDate(), saved.mValidTime);
        assertEquals("appupgrade-a.example", saved.dns.get(0).host);
    }

    @Test
    public void c_aPluginFailingTwiceEndsInOnErrorAndStopsTheHttpDnsAddresses() {
        manager.installPlugin("no-such-plugin", CGPluginManager.TYPE_USER);

        assertEquals(Arrays.asList("no-such-plugin", "no-such-plugin"), failures);
        assertTrue(listenerEvents.contains("handler-1 onError 103030"));
        assertEquals("-301", loggedInstalls("loadPlugin").get("no-such-plugin").getJSONObject("params").getString("mErrorCode"));
        assertEquals("", manager.getHttpDnsIp("http://appupgrade-a.example/update/resource"));
        assertEquals("127.0.0.1", manager.lookupDnsIp("http://appupgrade-a.example/update/resource"));
    }

    @Test
    public void d_theSecondConnectivityChangeRetriesThePluginsNotReady() {
        System.setProperty("paas.ping.ip", "127.0.0.1");
        CGPluginManager.NetWorkChangeReceiver receiver = new CGPluginManager.NetWorkChangeReceiver(manager);
        Intent change = new Intent(CGPluginManager.CONNECTIVITY_CHANGE_ACTION);
        int before = failures.size();

        receiver.onReceive(app, change);
        assertEquals(before, failures.size());
        receiver.onReceive(app, change);
        assertEquals(before + 2, failures.size());
        assertEquals(CGPluginManager.TYPE_NETWORK_CHANGE,
                loggedInstalls("loadPlugin").get("no-such-plugin").getJSONObject("params").getString("mLoadType"));
    }

    @Test
    public void e_theInitTimerSaysWhenThePluginsAreLate() {
        manager.setInitTimeout(500);
        manager.startInitTimer();
        idle(9900);
        assertFalse(events.contains("301010"));
        idle(200);
        assertTrue(events.contains("301010"));
    }

    /** The latest monitor event of each plugin that reached the analytics stand-in with this api, by plugin. */
    private static Map<String, JSONObject> loggedInstalls(String api) {
        Map<String, JSONObject> byPlugin = new HashMap<>();
        synchronized (LogProducerClient.LOGS) {
            for (Log log : LogProducerClient.LOGS) {
                JSONObject args = JSON.parseObject(log.getContent().get("args"));
                if (args != null && api.equals(args.getString("api"))) {
                    byPlugin.put(args.getString("code"), args);
                }
            }
        }
        return byPlugin;
    }

    private static String request(String url, String plugin) throws InterruptedException {
        Map<String, String> form = new HashMap<>();
        form.put("code", plugin);
        form.put("version", "1");
        final String[] body = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        Downloader.getHttpClient().request(url, form, new HttpRequester.ResponseCallback() {
            @Override
            public void onResponse(HttpResponse2 response) {
                try {
                    byte[] bytes = response.getInputStream().readAllBytes();
                    body[0] = bytes.length == response.getLength() ? new String(bytes, "UTF-8") : "length " + response.getLength();
                } catch (Exception e) {
                    body[0] = e.toString();
                }
                done.countDown();
            }

            @Override
            public void onError(Exception e) {
                body[0] = e.toString();
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return body[0];
    }

    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
