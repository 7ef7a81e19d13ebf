package com.calbetra.agileplugin.proxy;

import com.calbetra.agileplugin.log.PluginLog;

/**
 * 宿主 Service 启动拦截。
 * 系统的 startService 不在这里挂钩：宿主启动带 meta-data AGILE_PLUGIN 的壳 Service 前，
 * 调用 ServiceChecker.checkServiceReady，插件就绪后由其回调再启动。
 */
public class ServiceIntercept {

    public static void intercept(ClassLoader hostClassLoader) {
        PluginLog.d("APlugin", "service starts go through ServiceChecker.checkServiceReady, classloader: " + hostClassLoader);
    }
}
