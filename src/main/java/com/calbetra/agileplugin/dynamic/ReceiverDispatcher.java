/*
 * Delivers a plugin broadcast to the plugin's statically declared receivers. An explicit component
 * picks one receiver, and the action otherwise selects receivers whose filters match. For each
 * chosen receiver, `deliverToReceiver` maps the receiver to a process. If that process is the
 * current one, it creates the receiver through the plugin class loader and calls it directly.
 * Otherwise it wraps the intent in a service start aimed at the proxy component of the target
 * process.
 */
package com.calbetra.agileplugin.dynamic;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.entity.PluginInfo;
import com.calbetra.agileplugin.log.PluginLog;
import com.calbetra.agileplugin.utils.LogTagUtils;
import com.calbetra.agileplugin.utils.ProcessUtils;

import java.util.List;

public class ReceiverDispatcher {
    /**
     * Looks the receiver up by class name; a null result is ignored in `deliverToReceiver`.
     */
    public static void sendBroadcast(Intent realIntent, String receiverClassName,
        Context context, PluginPackage plugin, PluginInfo pluginInfo) {

        ReceiverRecord receiver = plugin.getReceiver(receiverClassName);
        deliverToReceiver(realIntent, context, plugin.pluginId, receiver, pluginInfo);
    }

    public static void sendBroadcast(Intent realIntent, Context context,
        PluginPackage plugin, PluginInfo pluginInfo) {
        ComponentName cn = realIntent.getComponent();
        // When the intent has no component of its own, the component is taken from its selector
        // intent, and that selector is what gets delivered.
        if (cn == null && realIntent.getSelector() != null) {
            realIntent = realIntent.getSelector();
            cn = realIntent.getComponent();
        }
        if (cn != null) {
            // An explicit component from another package is dropped, and action matching is not
            // tried for it.
            if (cn.getPackageName().equals(plugin.packageInfo.packageName)) {
                deliverToReceiver(realIntent, context, plugin.pluginId, plugin.getReceiver(cn.getClassName()), pluginInfo);
            }
            return ;
        }
        String action = realIntent.getAction();
        if (!TextUtils.isEmpty(action)) {
            List<ReceiverRecord> receivers = plugin.getReceiversForAction(action);
            if (receivers == null) {
                return ;
            }
            for (ReceiverRecord receiver : receivers) {
                // Receivers registered for the action are also checked against their full filters,
                // so data and category rules can still exclude them.
                if (IntentMatcherHelper.matchesAnyFilter(context, realIntent, receiver.filters)) {
                    deliverToReceiver(realIntent, context, plugin.pluginId, receiver, pluginInfo);
                }
            }
        } else {
            PluginLog.e("sendBroadcastToStaticReceiver action null, intent:" + realIntent);
        }
    }

    private static void deliverToReceiver(Intent realIntent, Context context,
        String pluginId, ReceiverRecord receiver, PluginInfo pluginInfo) {
        if (receiver != null) {
            String processName = DynamicProxyManager2.getInstance().mapProcessName(receiver);
            // Runs the receiver here only when the current process is exactly the mapped process.
            if (ProcessUtils.getProcessName(context).equals(processName)) {
                // local receiver
                if (receiver.receiver == null) {
                    try {
                        receiver.receiver = (BroadcastReceiver) AgilePluginManager.instance().getPlugin(pluginId)
                            .getPluginClassLoader()
                            .loadClass(receiver.componentInfo.name).getConstructor().newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (receiver.receiver != null) {
                    // The receiver gets the plugin's Application as its context, not the caller's
                    // context.
                    receiver.receiver.onReceive(AgilePluginManager.instance().getPlugin(pluginId).getApplication(), realIntent);
                } else {
                    PluginLog.e(LogTagUtils.buildTag(pluginId), "sendBroadcastToStaticReceiver create receiver fail:" + receiver.componentInfo.name);
                }
                return ;
            }
            processName = DynamicProxyManager2.getInstance().mapProcessName(receiver);
            // Nothing is sent when no proxy component exists for the target process.
            ComponentName component = DynamicProxyManager2.getInstance().getProxyComponent(processName);
            if (component != null) {
                Intent proxy = new Intent();
                proxy.setComponent(component);
                proxy.putExtra(TransitExtras.EXTRA_COMPONENT_NAME, receiver.componentInfo.name);
                // The receiving side gets the receiver class, the plugin info as JSON, the
                // original intent and a broadcast marker, so it can repeat the delivery in its own
                // process.
                proxy.putExtra(TransitExtras.EXTRA_PLUGIN_INFO, pluginInfo.toJsonString());
                proxy.putExtra(TransitExtras.EXTRA_REAL_INTENT, realIntent);
                proxy.putExtra(TransitExtras.EXTRA_TRANSIT_TYPE, TransitExtras.TRANSIT_TYPE_BROADCAST);
                context.startService(proxy);
            }
        }
    }
}
