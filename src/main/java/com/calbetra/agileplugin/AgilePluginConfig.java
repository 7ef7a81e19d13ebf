package com.calbetra.agileplugin;

public class AgilePluginConfig {
    /**
     * 为 true 时，插件 application 在安装线程上创建，否则交给 TaskExecutor
     */
    public static boolean synchronousInstall = false;
}
