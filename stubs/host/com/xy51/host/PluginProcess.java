/*
 * Stand-in for a new app process, as far as the plugin framework is concerned: Robolectric keeps one JVM, so
 * restart() puts every static field of the framework's classes back to the value it had when first seen
 * (the singletons, settings and caches a process start would begin without). Files on disk stay.
 */
package com.xy51.host;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class PluginProcess {
    private static final String[] CLASSES = {
        "com.calbetra.agileplugin.AgilePluginManager",
        "com.calbetra.agileplugin.AgilePluginHost",
        "com.calbetra.agileplugin.AgilePluginConfig",
        "com.calbetra.agileplugin.redirect.HostRedirect",
        "com.calbetra.agileplugin.dynamic.DynamicProxyManager2",
        "com.calbetra.agileplugin.storage.PathManager",
        "com.calbetra.agileplugin.view.ViewProvider",
        "com.calbetra.agileplugin.download.Downloader",
        "com.calbetra.agileplugin.update.PluginUpdater",
        "com.calbetra.agileplugin.utils.DebugFlag",
        "com.calbetra.agileplugin.utils.ProcessUtils",
        "com.calbetra.agileplugin.event.PluginEventDispatcher",
        "com.calbetra.agileplugin.log.PluginLog",
    };
    private static final Map<Field, Object> initial = new HashMap<>();

    public static synchronized void restart() throws Exception {
        for (String name : CLASSES) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                    continue;
                }
                field.setAccessible(true);
                if (!initial.containsKey(field)) {
                    initial.put(field, field.get(null));
                }
                field.set(null, initial.get(field));
            }
        }
    }
}
