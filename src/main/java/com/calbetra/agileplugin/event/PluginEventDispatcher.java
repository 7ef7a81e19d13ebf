package com.calbetra.agileplugin.event;

public class PluginEventDispatcher {
    private static PluginEventListener listener;

    public static void setListener(PluginEventListener eventListener) {
        listener = eventListener;
    }

    public static void dispatch(PluginEvent event) {
        PluginEventListener l = listener;
        if (l != null) {
            l.onEvent(event);
        }
    }
}
