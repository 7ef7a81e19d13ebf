package com.calbetra.agileplugin.utils;

import android.content.res.AssetManager;
import android.content.res.Resources;

import com.calbetra.agileplugin.AgilePluginManager;

import java.lang.reflect.Method;

public class AssetLoader {

    /**
     * bundle 插件: 一个同时包含宿主和插件资源的 AssetManager
     */
    public static AssetManager loadAssets(Resources hostResources, String apkPath) throws Exception {
        AssetManager assets = AssetManager.class.newInstance();
        Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
        addAssetPath.setAccessible(true);
        addAssetPath.invoke(assets, AgilePluginManager.instance().getHostApplication().getPackageResourcePath());
        addAssetPath.invoke(assets, apkPath);
        return assets;
    }
}
