/*
 * Tracks the install state of one plugin: its two listeners, its readiness flags and a counter of
 * install attempts.
 */
package com.alibaba.cloudgame.plugin;

import com.calbetra.agileplugin.InstallListener;
import com.calbetra.agileplugin.update.UpdateCallback;

import java.io.Serializable;

public class CGPluginDataObj implements Serializable{
    //最大尝试安装次数
    public static final int MAX_TRY_INIT_PLUGIN_COUNT = 2;

    //插件名字
    public String mPluginName;

    //插件监听
    public InstallListener mPluginInitListener;

    //插件监听
    public UpdateCallback mPluginUpdateListener;

    //判断插件是否加载完成
    public boolean mIsPluginReady = false;

    //当前安装次数
    public int mCurrentInstallCount = 1;

    //排除插件当前json配置，并且本地没有的，不是必要插件的情况
    public boolean mExcludePlugin = false;

    //必要插件，安装在base包，无须下载安装
    public boolean mNotDependentPlugin = false;

    /**
     * The counter starts at 1 and the cap is 2, so only one retry is allowed: a count of 1 gives
     * true and a count of 2 gives false.
     */
    public boolean needTryAgain(){
        return mCurrentInstallCount < MAX_TRY_INIT_PLUGIN_COUNT;
    }

    public boolean isPluginReady(){
        // Any single flag is enough for the plugin to count as ready, so an excluded or built-in
        // plugin is ready without loading.
        return mExcludePlugin || mIsPluginReady || mNotDependentPlugin;
    }
}
