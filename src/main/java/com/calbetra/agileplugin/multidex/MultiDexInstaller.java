package com.calbetra.agileplugin.multidex;

import android.content.Context;

import com.calbetra.agileplugin.log.PluginLog;
import com.calbetra.agileplugin.runtime.PluginClassLoader;
import com.calbetra.agileplugin.utils.LogTagUtils;

import java.lang.reflect.Method;

/**
 * 把 apk 的全部 dex 装入插件 ClassLoader。ART 上 DexClassLoader 已加载自身 apk 的 classesN.dex，
 * 只有来自别的 apk（优化启动时的宿主 apk）的 dex 需要追加。
 */
public class MultiDexInstaller {

    public static void install(Context context, String apkPath, String odexDir, ClassLoader classLoader, String pluginName) throws Exception {
        if (classLoader instanceof PluginClassLoader && apkPath.equals(((PluginClassLoader) classLoader).getDexPath())) {
            return;
        }
        PluginLog.d(LogTagUtils.tag(pluginName), "add dex path: " + apkPath + " to " + classLoader);
        Method addDexPath = findMethod(classLoader.getClass(), "addDexPath", String.class);
        addDexPath.invoke(classLoader, apkPath);
    }

    private static Method findMethod(Class<?> clazz, String name, Class<?>... types) throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // try super class
            }
        }
        throw new NoSuchMethodException(name);
    }
}
