package com.calbetra.agileplugin.runtime;

import android.app.Application;
import android.content.SharedPreferences;

import com.calbetra.agileplugin.PluginInstance;
import com.calbetra.agileplugin.storage.PathManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * 第三方插件的 Context: 数据放在插件自己的目录 {根目录}/data/{插件} 下
 */
public class ThirdPluginRuntime extends PluginRuntime {

    public ThirdPluginRuntime(Application hostApplication, PluginClassLoader classLoader, PluginInstance plugin) {
        super(hostApplication, classLoader, plugin);
    }

    private PathManager paths() {
        return PathManager.getInternal(mHostApplication);
    }

    @Override
    public File getFilesDir() {
        return paths().getFilesDir(mPlugin.getPluginName());
    }

    @Override
    public File getCacheDir() {
        return paths().getCacheDir(mPlugin.getPluginName());
    }

    @Override
    public File getDatabasePath(String name) {
        return new File(paths().getDatabasesDir(mPlugin.getPluginName()), name);
    }

    @Override
    public File getDir(String name, int mode) {
        return paths().getAppDir(mPlugin.getPluginName(), name, mode);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return super.getSharedPreferences(paths().getPluginKey(name, mPlugin.getPluginName()), mode);
    }

    @Override
    public FileInputStream openFileInput(String name) throws FileNotFoundException {
        return new FileInputStream(new File(getFilesDir(), name));
    }

    @Override
    public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
        return new FileOutputStream(new File(getFilesDir(), name), (mode & MODE_APPEND) != 0);
    }
}
