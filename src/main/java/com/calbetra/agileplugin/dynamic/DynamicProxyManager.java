/*
 * Reads the host package's proxy declarations and turns them into lookups for plugin components.
 * `loadPackage` gathers the proxy process names from meta-data, passes the prefixed activities and
 * services to a `DynamicMappingTable`, and records the transit services and providers for each
 * process. `mapProcessName` then picks a proxy process for a plugin component. The activity,
 * service and provider lookups use that process name to find a proxy component, and
 * `releaseMapping` hands activity slots back to the table.
 */
package com.calbetra.agileplugin.dynamic;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.calbetra.agileplugin.log.PluginLog;
import com.calbetra.agileplugin.utils.LogTagUtils;
import com.calbetra.agileplugin.utils.ProcessUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DynamicProxyManager {
    private static final String TAG = LogTagUtils.buildTag("DynamicProxy");

    /**
     * The meta-data value is a colon-separated list of process suffixes, for example "main:b:a".
     */
    private static final String PROXY_PROCESSES_KEY = "agile_dynamic_proxy_processes";
    /**
     * Only manifest components whose class names start with this prefix act as dynamic proxies.
     */
    private static final String COMPONENT_PREFIX = "com.calbetra.agileplugin.dynamic.component";
    private static final String TRANSIT_PREFIX = "com.calbetra.agileplugin.dynamic.transit";

    private DynamicMappingTable mappingTable;
    private String defaultProcess;
    private List<String> proxyProcesses = new ArrayList<String>();
    private Map<String, ServiceInfo> transitServices = new HashMap<String, ServiceInfo>();
    private Map<String, ProviderInfo> providers = new HashMap<String, ProviderInfo>();
    private String packageName;

    {
        this.mappingTable = new DynamicMappingTable();
    }


    /**
     * The collect steps must run before the table is opened, and `setProcessCount` must run before
     * `open`, because `open` reads the count to check for stale data.
     */
    public void loadPackage(Context context, PackageInfo packageInfo) {
        if (packageInfo == null) {
            return;
        }

        this.packageName = packageInfo.packageName;
        // Falls back to the package name when the application declares no process name, which
        // matches the platform default.
        this.defaultProcess = packageInfo.applicationInfo.processName != null ?
            packageInfo.applicationInfo.processName : packageInfo.packageName;
        //parse proxy processes
        parseProxyProcesses(packageInfo.applicationInfo);

        collectActivities(packageInfo.activities);
        collectServices(packageInfo.services);
        collectProviders(packageInfo.providers);

        // Reserves one header lock byte for each proxy process plus five more.
        mappingTable.setProcessCount(proxyProcesses.size() + 5);
        mappingTable.open(context);
    }

    /**
     * Example: defaultProcess "com.x" with "main:b:a" gives ["com.x:main", "com.x:a", "com.x:b"].
     * The first part always stays at index 0 and the rest are sorted.
     */
    private void parseProxyProcesses(ApplicationInfo ai) {
        if (ai == null || ai.metaData == null) {
            return ;
        }
        String processes = ai.metaData.getString(PROXY_PROCESSES_KEY);
        if (processes == null || processes.length() <= 0) {
            return ;
        }
        String[] parts = processes.split(":");
        if (parts.length <= 0) {
            return ;
        }

        for (int i = 1; i < parts.length; ++ i) {
            proxyProcesses.add(defaultProcess + ":" + parts[i]);
        }

        Collections.sort(proxyProcesses);
        proxyProcesses.add(0, defaultProcess + ":" + parts[0]);
    }

    private void collectActivities(ActivityInfo[] activities) {
        if (activities == null) {
            return ;
        }
        List<ActivityInfo> dynamicActivities = new ArrayList<ActivityInfo>();
        for (ActivityInfo ai : activities) {
            // A null processName is filled in with the default process, so the table's range keys
            // match the names that `mapProcessName` returns.
            if (ai.name.startsWith(COMPONENT_PREFIX)) {
                if (ai.processName == null) {
                    ai.processName = defaultProcess;
                }
                dynamicActivities.add(ai);
            }
        }
        mappingTable.addActivities(dynamicActivities);
    }

    private void collectServices(ServiceInfo[] services) {
        if (services == null) {
            return ;
        }
        List<ServiceInfo> dynamicServices = new ArrayList<ServiceInfo>();
        for (ServiceInfo si : services) {
            if (si.name.startsWith(COMPONENT_PREFIX)) {
                if (si.processName == null) {
                    si.processName = defaultProcess;
                }
                dynamicServices.add(si);
            } else if (si.name.startsWith(TRANSIT_PREFIX)) {
                // Transit services are keyed by their own processName, with no default applied.
                transitServices.put(si.processName, si);
            }
        }
        mappingTable.addServices(dynamicServices);
    }

    private void collectProviders(ProviderInfo[] providers) {
        if (providers == null) {
            return ;
        }
        for (ProviderInfo pi : providers) {
            if (pi.name.startsWith(COMPONENT_PREFIX)) {
                String processName = pi.processName;
                if (TextUtils.isEmpty(processName)) {
                    processName = defaultProcess;
                }
                // Only one provider is kept per process; a later declaration for the same process
                // replaces an earlier one.
                this.providers.put(processName, pi);
            }
        }
    }


    public ActivityInfo getDynamicActivity(ReceiverRecord component) {
        if (component == null) {
            return null;
        }
        ActivityInfo ai = mappingTable.findActivity(component, mapProcessName(component),
            ((ActivityInfo) component.componentInfo).launchMode);
        PluginLog.e(TAG, "get activity from dynamic mapping table for: "
            + component.componentInfo.name + ", result: " + ai);
        return ai;
    }

    public ServiceInfo getDynamicService(ReceiverRecord component) {
        if (component == null) {
            return null;
        }
        ServiceInfo si = mappingTable.findService(component, mapProcessName(component));
        PluginLog.e(TAG, "get service from dynamic mapping table for: "
            + component.componentInfo.name + ", result: " + si);
        return si;
    }

    public ProviderInfo getDynamicProvider(ReceiverRecord component) {
        String processName = mapProcessName(component);
        if (TextUtils.isEmpty(processName)) {
            PluginLog.e(TAG, "getDynamicProvider processName null!");
            return null;
        }
        return providers.get(processName);
    }

    /**
     * Maps a plugin process index onto the proxy list, wrapping with modulo. For example, index 5
     * with 3 proxies gives proxyProcesses[2]. An empty proxy list yields defaultProcess.
     */
    public String mapProcessName(ReceiverRecord component) {
        ComponentInfo ci = component.componentInfo;
        PluginPackage plugin = component.plugin;
        String pn = ci.processName;
        if (!plugin.debuggable) {
            // Outside the debuggable case, host components always run in the default process.
            if (ProcessUtils.isHostComponent(ci)) {
                pn = defaultProcess;
            } else {
                int idx = plugin.getProcessIndex(pn);
                if (!proxyProcesses.isEmpty() && idx >= proxyProcesses.size()) {
                    idx = idx % proxyProcesses.size();
                }
                pn = proxyProcesses.isEmpty() ? defaultProcess : proxyProcesses.get(idx);
            }
        } else {
            // In this branch, a host component's `ComponentInfo.processName` is overwritten in
            // place before its index is looked up.
            if (ProcessUtils.isHostComponent(ci)) {
                ci.processName = ci.applicationInfo.processName != null ?
                    ci.applicationInfo.processName : ci.packageName;
            }
            int idx = plugin.getProcessIndex(ci.processName);
            if (!proxyProcesses.isEmpty() && idx >= proxyProcesses.size()) {
                idx = idx % proxyProcesses.size();
            }
            pn = proxyProcesses.isEmpty() ? defaultProcess : proxyProcesses.get(idx);
        }
        PluginLog.e(TAG, "dynamic process mapping from " + ci.processName
            + " to " + pn + ", is third: " + plugin.debuggable);
        return pn;
    }

    /**
     * Returns null when no transit service was declared for that exact process name.
     */
    public ComponentName getTransitComponent(String processName) {
        ServiceInfo si = transitServices.get(processName);
        if (si != null) {
            return new ComponentName(packageName, si.name);
        }
        return null;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<String> getProxyProcesses() {
        return proxyProcesses;
    }

    public void resetTable() {
        if (mappingTable != null) {
            mappingTable.reset();
        }
    }

    public int releaseMapping(String pluginId, String componentName,
        String processName, int launchMode) {
        return mappingTable.release(pluginId, componentName, processName, launchMode);
    }
}
