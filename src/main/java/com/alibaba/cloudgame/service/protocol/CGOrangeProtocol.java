/*
 * Looks up one config value by group and name, with a default to fall back on, or a whole group as
 * a map.
 */
package com.alibaba.cloudgame.service.protocol;

import java.util.Map;

public interface CGOrangeProtocol {
    String getConfig(String groupName, String configName, String defValue);
    Map<String,String> getConfigs(String groupName);
}
