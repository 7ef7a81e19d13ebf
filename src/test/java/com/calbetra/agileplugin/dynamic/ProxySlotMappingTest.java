package com.calbetra.agileplugin.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.PluginTestBase;
import com.calbetra.agileplugin.dynamic.component.ProxySlots;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Plugin activities take the manifest's proxy slots by process and launchMode. */
@RunWith(RobolectricTestRunner.class)
public class ProxySlotMappingTest extends PluginTestBase {

    private ReceiverRecord activity(PluginPackage plugin, String name, int launchMode) {
        ActivityInfo info = new ActivityInfo();
        info.name = name;
        info.packageName = plugin.packageInfo.packageName;
        info.applicationInfo = plugin.packageInfo.applicationInfo;
        info.launchMode = launchMode;
        return new ReceiverRecord(plugin, info);
    }

    private String slot(ReceiverRecord record) {
        ActivityInfo proxy = DynamicProxyManager2.getInstance().findProxyActivity(record);
        return proxy == null ? null : proxy.name.substring(proxy.name.indexOf('$') + 1);
    }

    @Test
    public void eachActivityKeepsItsSlotUntilReleasedAndEveryDeclaredSlotIsUsed() {
        AgilePluginManager.instance().initPluginInfo(app);
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = "com.example.plugin";
        packageInfo.applicationInfo = new ApplicationInfo();
        PluginPackage plugin = new PluginPackage(app, "plugin.apk", "slots-" + System.nanoTime(), false, packageInfo);
        ReceiverRecord a = activity(plugin, "A", ActivityInfo.LAUNCH_MULTIPLE);
        ReceiverRecord b = activity(plugin, "B", ActivityInfo.LAUNCH_MULTIPLE);
        ReceiverRecord c = activity(plugin, "C", ActivityInfo.LAUNCH_MULTIPLE);
        ReceiverRecord d = activity(plugin, "D", ActivityInfo.LAUNCH_MULTIPLE);

        assertEquals("MainStandard0", slot(a));
        assertEquals("MainStandard1", slot(b));
        assertEquals("MainStandard0", slot(a));
        assertEquals("MainStandard2", slot(c));
        assertNull(slot(d));
        // a one-slot group is usable, and stays with its activity however often that starts
        ReceiverRecord e = activity(plugin, "E", ActivityInfo.LAUNCH_SINGLE_TOP);
        for (int i = 0; i < 256; i++) {
            assertEquals("MainSingleTop", slot(e));
        }
        assertNull(slot(activity(plugin, "F", ActivityInfo.LAUNCH_SINGLE_TOP)));

        // DynamicProxyActivity.onDestroy: a standard slot is freed once its last activity is gone
        DynamicProxyManager2.getInstance().registerProxy(plugin.pluginId, "B", app.getPackageName(), ActivityInfo.LAUNCH_MULTIPLE);
        assertEquals("MainStandard1", slot(d));
        assertEquals(ProxySlots.class.getName() + "$MainStandard1", DynamicProxyManager2.getInstance().findProxyActivity(d).name);
    }
}
