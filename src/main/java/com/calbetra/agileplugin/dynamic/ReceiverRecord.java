/*
 * Holds a plugin's declared component together with its intent filters and a cached receiver
 * instance.
 */
package com.calbetra.agileplugin.dynamic;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ComponentInfo;

import java.util.List;

public class ReceiverRecord {
    public PluginPackage plugin;
    public ComponentInfo componentInfo;
    public List<IntentFilter> filters;

    /**
     * Null until the dispatcher first creates the receiver locally.
     */
    public BroadcastReceiver receiver;

    public ReceiverRecord(PluginPackage plugin, ComponentInfo componentInfo) {
        this.plugin = plugin;
        this.componentInfo = componentInfo;
    }
}
