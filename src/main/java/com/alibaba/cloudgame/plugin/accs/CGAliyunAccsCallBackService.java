/*
 * Declares a proxy service that stands for the named service class inside the emas-plugin plugin,
 * by returning the plugin name and the service name.
 */
package com.alibaba.cloudgame.plugin.accs;

import com.calbetra.agileplugin.proxy.PluginProxyService;

public class CGAliyunAccsCallBackService extends PluginProxyService {
    @Override
    public String getPluginName() {
        return "emas-plugin";
    }

    @Override
    public String getServiceName() {
        return "com.alibaba.cloudgame.plugin.accs.CGAliyunAccsCallBackService";
    }
}
