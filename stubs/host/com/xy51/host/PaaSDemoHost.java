/*
 * The cloud-game SDK's example: an Android device (Robolectric) whose app does a host app's part with
 * com.alibaba.cloudgame, against the HTTPDNS stand-in (HttpDnsServer) and the plugin update server stand-in
 * (PluginUpdateServer, data stubs/data/paas-plugins.json) on loopback; the SDK's plugins are the stand-in plugin
 * (stubs/plugin) shipped as assets/agile_plugins/<name>.apk. It prints each step:
 *   [plugin]    ACGGamePaaSService.initialize → CGPluginManager.initialize with the host's PluginCallback:
 *               onPluginInitSuccess for each plugin the SDK waits for; [event] the "all ready" event 301020;
 *   [update]    15 s later the plugins' update checks (HTTPDNS asked, then the update server at its address):
 *               gamecore-plugin's version 2 downloaded by the download queue, checked, recorded for the next start;
 *   [http]      HttpApi post and get against the update server, at the address HTTPDNS gave for its host;
 *   [analytics] the monitor events that reached the analytics stand-in (the SLS log producer);
 *   [fail]      a plugin this build does not ship (wl-plugin): onPluginInitFailure, then [listener] onError 103030.
 */
package com.xy51.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.cloudgame.ACGGamePaaSService;
import com.alibaba.cloudgame.plugin.CGPluginManager;
import com.alibaba.cloudgame.plugin.httpclient.HttpApi;
import com.alibaba.cloudgame.plugin.httpclient.HttpCallback;
import com.alibaba.cloudgame.plugin.httpclient.HttpResponse2;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.protocol.CGPaaSListenerProtocol;
import com.alibaba.cloudgame.service.protocol.jsbridge.CGJSCoreProtocol;
import com.alibaba.fastjson.JSON;
import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.calbetra.agileplugin.storage.VersionTagUtil;
import com.calbetra.agileplugin.update.PluginUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PaaSDemoHost {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the network probe pings this machine unless told otherwise (the SDK's default is a public address)
        System.setProperty("paas.ping.ip", System.getProperty("paas.ping.ip", "127.0.0.1"));
        Map<String, String> records = new HashMap<>();
        for (String host : new String[]{"appdownload.example", "appupgrade-a.example", "appupgrade-b.example"}) {
            records.put(host, "127.0.0.1");
        }
        HttpDnsServer dns = new HttpDnsServer(records);
        dns.start();
        PluginUpdateServer updates = PluginUpdateServer.fromFile("stubs/data/paas-plugins.json");
        // the SDK's update host, which only HTTPDNS resolves
        String updateUrl = updates.start().replace("127.0.0.1", "appupgrade-a.example");
        try {
            PluginProcess.restart();
            PluginUpdater.setUpdateUrl(updateUrl);
            // the four plugins the SDK waits for, and the "all ready" event
            final CountDownLatch allReady = new CountDownLatch(5);
            CloudGameService.registerService(CGJSCoreProtocol.class, (CGJSCoreProtocol) (code, data) -> {
                System.out.println("[event] " + code + " " + data);
                if ("301020".equals(code)) {
                    allReady.countDown();
                }
            });
            final CountDownLatch failed = new CountDownLatch(1);
            CGPluginManager manager = ACGGamePaaSService.initialize(app, "demo-access-key", "demo-app-key", "demo-game",
                    new CGPluginManager.PluginCallback() {
                        @Override
                        public void onPluginInitSuccess(String pluginName) {
                            System.out.println("[plugin] onPluginInitSuccess " + pluginName);
                            allReady.countDown();
                        }

                        @Override
                        public void onPluginInitFailure(String pluginName) {
                            System.out.println("[fail] onPluginInitFailure " + pluginName);
                        }
                    }, "init-1");
            CloudGameService.getService(CGPaaSListenerProtocol.class).addListener((module, entity, phase, chainId, event) -> {
                System.out.println("[listener] " + module + " " + entity + " " + phase + " " + chainId + " " + event);
                failed.countDown();
            });
            idle(allReady, 20);
            System.out.println("[plugin] all ready " + manager.isAllPluginReady() + ", acgse ready for ISV type 1: "
                    + manager.isPluginSuccessByIsv(1));

            for (int i = 0; i < 300 && VersionTagUtil.getVersionParts(app, "gamecore-plugin").length < 2; i++) {
                idle(null, 0);
            }
            System.out.println("[update] HTTPDNS asked for " + dns.requests.get(0) + "; gamecore-plugin version tag "
                    + String.join("-", VersionTagUtil.getVersionParts(app, "gamecore-plugin")) + ", still running version "
                    + com.calbetra.agileplugin.AgilePluginManager.instance().getPlugin("gamecore-plugin").getVersionCode());

            String ip = manager.lookupDnsIp(updateUrl);
            final CountDownLatch answered = new CountDownLatch(2);
            Map<String, String> form = new HashMap<>();
            form.put("code", "gamecore-plugin");
            form.put("version", "1");
            HttpApi.post(updateUrl, ip, form, new HttpCallback.StringCallback2() {
                @Override
                public void onSuccess(Object body) {
                    System.out.println("[http] POST " + updateUrl + " via " + ip + ": " + body.toString().trim());
                    answered.countDown();
                }

                @Override
                public void onFailure(int code, String message) {
                    System.out.println("[http] POST failed " + code + " " + message);
                    answered.countDown();
                }
            });
            String apkUrl = updateUrl.replace("appupgrade-a.example", "appdownload.example").replace("update/resource", "download/gamecore-plugin/2/plugin.apk");
            HttpApi.get(apkUrl, manager.lookupDnsIp(apkUrl), null, new HttpCallback.ResponseCallback() {
                @Override
                public void onSuccess(Object response) {
                    try {
                        System.out.println("[http] GET " + apkUrl + " via " + ip + ": "
                                + ((HttpResponse2) response).inputStream.readAllBytes().length + " bytes");
                    } catch (Exception e) {
                        System.out.println("[http] GET read failed " + e);
                    }
                    answered.countDown();
                }

                @Override
                public void onFailure(int code, String message) {
                    System.out.println("[http] GET failed " + code + " " + message);
                    answered.countDown();
                }
            });
            answered.await(20, TimeUnit.SECONDS);

            System.out.println("[analytics] " + LogProducerClient.LOGS.size() + " logs kept by the SLS stand-in, the first:");
            Log first = LogProducerClient.LOGS.get(0);
            System.out.println("[analytics]   module " + first.getContent().get("module") + ", phase " + first.getContent().get("phase")
                    + ", api " + JSON.parseObject(first.getContent().get("args")).getString("api")
                    + ", plugin " + JSON.parseObject(first.getContent().get("args")).getString("code")
                    + ", utdid " + first.getContent().get("utdid"));

            manager.installPlugin("wl-plugin", CGPluginManager.TYPE_USER);
            idle(failed, 20);
        } finally {
            updates.stop();
            dns.stop();
        }
    }

    /** Runs the main looper (app time) while background work goes on, until the latch opens (or 100 ms once). */
    private static void idle(CountDownLatch until, int maxSeconds) throws InterruptedException {
        for (int i = 0; i == 0 || (i < maxSeconds * 10 && until.getCount() > 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
