/*
 * Keeps one shared front end over a DynamicProxyManager registry that pairs plugin component
 * records with host proxy components. createProxyIntent picks a proxy activity or service for a
 * ReceiverRecord and wraps the original intent inside a new intent aimed at that proxy. The
 * remaining methods pass straight through to the registry for package loading, provider and
 * process mappings, and table reset.
 */
package com.calbetra.agileplugin.dynamic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

import com.calbetra.agileplugin.entity.PluginInfo;
import com.calbetra.agileplugin.log.PluginLog;
import com.calbetra.agileplugin.utils.LogTagUtils;

import java.util.List;

public class DynamicProxyManager2 {
    private static final String TAG = LogTagUtils.buildTag("DynamicProxyManager");

    private static DynamicProxyManager2 instance = null;

    private DynamicProxyManager registry = new DynamicProxyManager();

    /**
     * Lazily creates the shared instance with double-checked locking. The registry is created once
     * along with it, so all callers share one mapping table.
     */
    public static DynamicProxyManager2 getInstance() {
        if (instance == null) {
            synchronized(DynamicProxyManager2.class) {
                if (instance == null) {
                    instance = new DynamicProxyManager2();
                }
            }

        }

        return instance;
    }

    public void registerPackage(Context context,PackageInfo packageInfo) {
        registry.loadPackage(context,packageInfo);
    }

    /**
     * Returns the registry's proxy activity for the record, logging a miss before returning null;
     * findProxyService does the same for services.
     */
    public ActivityInfo findProxyActivity(ReceiverRecord record) {
        ActivityInfo activityInfo = this.registry.getDynamicActivity(record);
        if (activityInfo != null) {
            return activityInfo;
        } else {
            PluginLog.e(TAG,"start activity can not find proxy activity: " + record.componentInfo.name + ", plugin: " + record.plugin.pluginId);
            return null;
        }
    }

    public ServiceInfo findProxyService(ReceiverRecord record) {
        ServiceInfo info = this.registry.getDynamicService(record);
        if (info != null) {
            return info;
        } else {
            PluginLog.e(TAG,"start service not find proxy service: " + record.componentInfo.name + ", plugin: " + record.plugin.pluginId);
            return null;
        }
    }

    /**
     * Returns null when the record is neither an activity nor a service, or when no proxy of the
     * matching kind is registered. Providers are mapped through getProxyProvider instead.
     */
    public Intent createProxyIntent(ReceiverRecord record, Intent intent, PluginInfo pluginInfo) {
        if (record.componentInfo instanceof ActivityInfo) {
            ActivityInfo proxy = findProxyActivity(record);
            if (proxy != null) {
                return buildProxyIntent(proxy, intent, record,pluginInfo);
            }
        } else if (record.componentInfo instanceof ServiceInfo) {
            ServiceInfo proxy = findProxyService(record);
            if (proxy != null) {
                return buildProxyIntent(proxy, intent, record, pluginInfo );
            }
        }
        return null;
    }

    /**
     * Builds a fresh intent rather than editing the caller's. It targets the proxy by explicit
     * class name and carries the original intent whole under agile_real_intent, plus the plugin
     * id, the serialized plugin info and the real component's name and package.
     */
    private Intent buildProxyIntent(ComponentInfo component, Intent intent, ReceiverRecord record, PluginInfo pluginInfo) {
        Intent intentCopy = new Intent();
        intentCopy.setClassName(component.packageName, component.name);
        intentCopy.putExtra("agile_real_intent", intent);
        intentCopy.putExtra("agile_plugin_name", record.plugin.pluginId);
        intentCopy.putExtra("agile_plugin_info", pluginInfo.toJsonString());
        intentCopy.putExtra("agile_component_name", record.componentInfo.name);
        intentCopy.putExtra("agile_component_package", record.componentInfo.packageName);

        // Only the flags are copied, so launch flags such as FLAG_ACTIVITY_NEW_TASK still apply to
        // the proxy. Action, data and categories stay inside the wrapped intent.
        intentCopy.setFlags(intent.getFlags());

        return intentCopy;
    }

    public ComponentName getProxyComponent(String proxyName) {
        return this.registry.getTransitComponent(proxyName);
    }

    public String mapProcessName(ReceiverRecord processName) {
        return this.registry.mapProcessName(processName);
    }

    public ProviderInfo getProxyProvider(ReceiverRecord record)
    {
        return this.registry.getDynamicProvider(record);
    }

    public List<String> listProxyNames() {
        return this.registry.getProxyProcesses();
    }

    public void clearProxies() {
        this.registry.resetTable();
    }

    public void registerProxy(String processName, String packageName, String pluginName, int hashCode)
    {
        this.registry.releaseMapping(processName, packageName, pluginName, hashCode);
    }
}
