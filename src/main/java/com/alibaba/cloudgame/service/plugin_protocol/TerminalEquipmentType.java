package com.alibaba.cloudgame.service.plugin_protocol;

/**
 * 终端设备类型，取值由登录插件定义
 */
public enum TerminalEquipmentType {
}
