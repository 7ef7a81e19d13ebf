package com.calbetra.agileplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbetra.agileplugin.dynamic.DynamicProxyHelper;
import com.calbetra.agileplugin.dynamic.component.ProxySlots;
import com.calbetra.agileplugin.dynamic.transit.AgileTransitService1;
import com.calbetra.agileplugin.entity.InstallStep;
import com.calbetra.agileplugin.entity.PluginInfo;
import com.calbetra.agileplugin.resolver.ResolverBridge;
import com.calbetra.agileplugin.storage.PathManager;
import com.calbetra.agileplugin.task.PluginTaskQueue;
import com.calbetra.agileplugin.utils.ProcessUtils;
import com.calbetra.agileplugin.view.ViewProvider;
import com.calbetra.testplugin.PluginMainActivity;
import com.calbetra.testplugin.PluginReceiver;
import com.calbetra.testplugin.PluginService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Plugin components run through the host's proxy slots: activities, services, providers, receivers. */
@RunWith(RobolectricTestRunner.class)
public class DynamicProxyTest extends PluginTestBase {
    private static final String MAIN_ACTION = "com.calbetra.testplugin.action.MAIN";
    private static final String PING_ACTION = "com.calbetra.testplugin.action.PING";

    private static String text(Activity activity) {
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return view instanceof TextView ? ((TextView) view).getText().toString() : String.valueOf(view);
    }

    private PluginInfo installed(PluginInfo info) throws Exception {
        AgilePluginManager.instance().initPluginInfo(app);
        assertNotNull(install(info, InstallStep.INSTALL_APPLICATION)[0]);
        return info;
    }

    @Test
    public void aPluginActivityRunsInAProxySlot() throws Exception {
        PluginInfo info = installed(plugin(",\"dynamicProxyEnable\":true"));

        AgilePluginManager.instance().startActivity(info, new Intent(MAIN_ACTION), app);

        Intent proxy = shadowOf(app).getNextStartedActivity();
        assertEquals(ProxySlots.MainStandard0.class.getName(), proxy.getComponent().getClassName());
        assertEquals(PluginMainActivity.class.getName(), proxy.getStringExtra("agile_component_name"));
        Activity activity = Robolectric.buildActivity(ProxySlots.MainStandard0.class, proxy).setup().get();
        assertEquals("Hello from the test plugin", text(activity));
        assertEquals(MAIN_ACTION, PluginMainActivity.last.getIntent().getAction());
    }

    @Test
    public void aProxyShowsTheLoadingViewThenItsPluginOnceInstalled() throws Exception {
        AgilePluginManager.instance().initPluginInfo(app);
        AgilePluginManager.instance().setLoadingViewProvider(new LoadingViewProvider() {
            @Override
            public View createLoadingView(String pluginName) {
                TextView view = new TextView(app);
                view.setText("loading " + pluginName);
                return view;
            }
        });
        final List<Activity> resumed = new ArrayList<>();
        app.registerActivityLifecycleCallbacks(new Resumed(resumed));

        // not loaded yet: the plugin is installed as far as its manifest, then the proxy starts
        AgilePluginManager.instance().startActivity(plugin(",\"dynamicProxyEnable\":true"), new Intent(MAIN_ACTION), app);
        Intent proxy = null;
        for (int i = 0; i < 200 && proxy == null; i++) {
            Thread.sleep(50);
            proxy = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(InstallStep.INSTALL_LOADED_APK, AgilePluginManager.instance().getPlugin(PLUGIN).getInstallStep());
        final CountDownLatch gate = new CountDownLatch(1);
        PluginTaskQueue.post(PLUGIN, new Runnable() {
            @Override
            public void run() {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        Activity loading = Robolectric.buildActivity(ProxySlots.MainStandard0.class, proxy).setup().get();
        ViewGroup parent = loading.findViewById(R.id.parent);
        assertEquals("loading " + PLUGIN, ((TextView) parent.getChildAt(0)).getText());
        assertEquals(View.GONE, loading.findViewById(R.id.hint).getVisibility());

        gate.countDown();
        for (int i = 0; i < 200 && resumed.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(2, resumed.size());
        assertEquals("Hello from the test plugin", text(resumed.get(1)));
    }

    @Test
    public void withAViewProviderSetTheProxiesShowItInsteadOfThePlugin() throws Exception {
        PluginInfo info = installed(plugin(",\"dynamicProxyEnable\":true"));
        ViewProvider.setProvider(new ViewProvider.ActivityViewCallback() {
            @Override
            public View createView(Activity activity) {
                TextView view = new TextView(activity);
                view.setText("provided view");
                return view;
            }

            @Override
            public void onDestroy(Activity activity) {
            }
        });
        PluginMainActivity.last = null;

        AgilePluginManager.instance().startActivity(info, new Intent(MAIN_ACTION), app);
        Activity activity = Robolectric.buildActivity(ProxySlots.MainStandard0.class, shadowOf(app).getNextStartedActivity()).setup().get();

        assertEquals("provided view", text(activity));
        assertNull(PluginMainActivity.last);
    }

    @Test
    public void aPluginServiceRunsInAProxyServiceSlot() throws Exception {
        PluginInfo info = installed(plugin(",\"dynamicProxyEnable\":true"));
        Intent start = new Intent("go").setClassName("com.calbetra.testplugin", PluginService.class.getName());

        ComponentName started = AgilePluginManager.instance().startService(info, start, app);

        assertEquals(PluginService.class.getName(), started.getClassName());
        Intent proxy = shadowOf(app).getNextStartedService();
        assertEquals(ProxySlots.MainService0.class.getName(), proxy.getComponent().getClassName());
        PluginService.started.clear();
        Robolectric.buildService(ProxySlots.MainService0.class, proxy).create().startCommand(0, 1);
        assertEquals("go", PluginService.started.get(0).getAction());
    }

    @Test
    public void providerUrisGoThroughTheProxyProviderToThePlugins() throws Exception {
        installed(plugin(",\"dynamicProxyEnable\":true"));
        Uri uri = Uri.parse("content://com.calbetra.testplugin.provider/items/7");

        Uri converted = AgilePluginManager.instance().contentResolverUriConvert(PLUGIN, uri);

        assertEquals("content://com.xy51.yts.stream.agileplugin.main/" + PLUGIN + "/com.calbetra.testplugin.provider/items/7", converted.toString());
        assertEquals(converted, new ResolverBridge().call("content_resolver_uri_convert", PLUGIN, uri));
        Robolectric.buildContentProvider(ProxySlots.MainProvider.class).create("com.xy51.yts.stream.agileplugin.main");
        Cursor cursor = app.getContentResolver().query(converted, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(uri.toString(), cursor.getString(0));
        cursor.close();
    }

    @Test
    public void broadcastsReachPluginReceiversHereOrThroughTheTransitService() throws Exception {
        PluginInfo info = installed(plugin(",\"dynamicProxyEnable\":true"));
        PluginReceiver.contexts.clear();
        PluginReceiver.intents.clear();

        DynamicProxyHelper.dispatchToReceiver(info, PluginReceiver.class.getName(), new Intent(PING_ACTION), app);

        assertSame(AgilePluginManager.instance().getPlugin(PLUGIN).getApplication(), PluginReceiver.contexts.get(0));

        // a third-party plugin's receivers live in the proxy process p0: the broadcast goes there by its transit service
        PluginInfo third = PluginInfo.fromJson("{\"name\":\"third-plugin\",\"version\":\"1\",\"path\":\"" + APK_V1 + "\",\"isThird\":true}");
        assertNotNull(install(third, InstallStep.INSTALL_APPLICATION)[0]);
        Application thirdApp = AgilePluginManager.instance().getPlugin("third-plugin").getApplication();
        assertEquals(PathManager.getInternal(app).getFilesDir("third-plugin"), thirdApp.getFilesDir());

        DynamicProxyHelper.dispatchToStaticReceiver(third, new Intent(PING_ACTION), app);

        Intent transit = shadowOf(app).getNextStartedService();
        assertEquals(AgileTransitService1.class.getName(), transit.getComponent().getClassName());
        assertEquals(1, PluginReceiver.intents.size());
        Field processName = ProcessUtils.class.getDeclaredField("processName");
        processName.setAccessible(true);
        processName.set(null, "com.xy51.yts.stream:p0");
        Robolectric.buildService(AgileTransitService1.class, transit).create().startCommand(0, 1);
        assertEquals(PING_ACTION, PluginReceiver.intents.get(1).getAction());
        assertSame(thirdApp, PluginReceiver.contexts.get(1));
    }

    private static class Resumed implements Application.ActivityLifecycleCallbacks {
        private final List<Activity> resumed;

        Resumed(List<Activity> resumed) {
            this.resumed = resumed;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resumed.add(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
