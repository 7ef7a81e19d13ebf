/*
 * Supplies extra query parameters for one plugin's update check, given its name.
 */
package com.calbetra.agileplugin.update;

import java.util.HashMap;

public interface ExtraParamsProvider {
    HashMap<String, String> getParams(String pluginName);
}
