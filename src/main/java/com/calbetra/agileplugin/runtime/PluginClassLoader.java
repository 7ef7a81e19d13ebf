package com.calbetra.agileplugin.runtime;

import dalvik.system.DexClassLoader;

/**
 * 插件的 ClassLoader: 先问父 ClassLoader（宿主），再找插件自己的 dex
 */
public class PluginClassLoader extends DexClassLoader {
    private final ClassLoader mParentClassLoader;
    private final String dexPath;

    public PluginClassLoader(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, librarySearchPath, parent);
        this.mParentClassLoader = parent;
        this.dexPath = dexPath;
    }

    public String getDexPath() {
        return dexPath;
    }

    /**
     * 优先加载插件 dex 中的类，插件中没有时才交给父 ClassLoader
     */
    public Class<?> loadOwnClass(String name) throws ClassNotFoundException {
        Class<?> clazz = findLoadedClass(name);
        if (clazz != null) {
            return clazz;
        }
        try {
            return findClass(name);
        } catch (ClassNotFoundException e) {
            return loadClass(name);
        }
    }
}
