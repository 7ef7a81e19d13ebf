package com.calbetra.agileplugin.event;

public interface PluginEventListener {
    void onEvent(PluginEvent event);
}
