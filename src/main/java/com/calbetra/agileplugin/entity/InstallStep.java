package com.calbetra.agileplugin.entity;

/**
 * 安装步骤
 * 
 */
public enum InstallStep {
    /**
     * Order matters. InstallRecord compares steps against INSTALL_NOP, so INSTALL_FAIL must stay
     * before it and every real step after it.
     */
    INSTALL_FAIL, //失败
    INSTALL_NOP, //未开始
    INSTALL_PRE_INIT, //初始化
    INSTALL_APK, //安装apk
    INSTALL_PACKAGE_INFO,//PackageInfo
    INSTALL_LOADED_APK, // PluginLoadedApk
    INSTALL_SO, // 提取so
    INSTALL_DEX, // 提取dex
    INSTALL_CONTEXT, //Context
    INSTALL_APPLICATION, //Application
    INSTALL_COMPLETE //完成
}
