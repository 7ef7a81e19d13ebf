package com.calbetra.agileplugin.event;

/**
 * 插件事件: type 6 开始安装, 4 安装结束(InstallRecord), 5 更新结束(PluginStatus)
 */
public class PluginEvent {
    public final String pluginName;
    public final int type;
    public final Object data;

    private PluginEvent(String pluginName, int type, Object data) {
        this.pluginName = pluginName;
        this.type = type;
        this.data = data;
    }

    public static PluginEvent create(String pluginName, int type, Object data) {
        return new PluginEvent(pluginName, type, data);
    }
}
