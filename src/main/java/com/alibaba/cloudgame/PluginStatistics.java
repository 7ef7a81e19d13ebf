package com.alibaba.cloudgame;

import com.alibaba.cloudgame.plugin.CGPluginMonitorObj;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.protocol.CGPluginMonitorProtocol;
import com.alibaba.fastjson.JSON;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 插件安装统计，交给监控服务上报
 */
public class PluginStatistics {
    // 每个插件最近一次发起安装的时间
    private static final Map<String, Long> sInstallTimes = new ConcurrentHashMap<>();

    public static void recordInstall(String pluginName) {
        sInstallTimes.put(pluginName, System.currentTimeMillis());
    }

    public static void report(CGPluginMonitorObj monitorObj) {
        CGPluginMonitorProtocol monitor = CloudGameService.getService(CGPluginMonitorProtocol.class);
        if (monitor == null) {
            return;
        }
        Map<String, Object> attr = (Map<String, Object>) JSON.toJSON(monitorObj);
        Long start = monitorObj.mPluginName == null ? null : sInstallTimes.get(monitorObj.mPluginName);
        if (start != null) {
            attr.put("sinceInstall", System.currentTimeMillis() - start);
        }
        monitor.report(attr);
    }
}
