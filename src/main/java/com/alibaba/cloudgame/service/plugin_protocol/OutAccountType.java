package com.alibaba.cloudgame.service.plugin_protocol;

/**
 * 第三方账号类型，取值由登录插件定义
 */
public enum OutAccountType {
}
