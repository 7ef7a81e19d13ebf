/*
 * Stand-in for the stvgamesdk plugin's entry (the plugin ships in assets/plugin.dat as a dex; it is not in
 * this tree). SDKCore loads this class by name and calls launch(LaunchParameter) for the PluginInterface,
 * and releaseSDK() when the game's main activity goes.
 */
package com.lordalia.stvgamesdk.plugin;

import com.lordalia.ysdk.bridge.LaunchParameter;
import com.lordalia.ysdk.bridge.PluginInterface;

public class Launcher {
    private static StvPlugin plugin;

    public static PluginInterface launch(LaunchParameter parameter) {
        releaseSDK();
        plugin = new StvPlugin(parameter);
        return plugin;
    }

    public static void releaseSDK() {
        if (plugin != null) {
            plugin.release();
            plugin = null;
        }
    }
}
