package com.calbetra.agileplugin.runtime;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;

import com.calbetra.agileplugin.PluginInstance;

/**
 * 插件的 Context: 宿主 Application 之上换成插件的资源、ClassLoader 和 ApplicationInfo
 */
public class PluginRuntime extends ContextWrapper {
    protected final Application mHostApplication;
    protected final PluginClassLoader mClassLoader;
    protected final PluginInstance mPlugin;
    private AssetManager mAssets;
    private Resources mResources;
    private Resources.Theme mTheme;
    private LayoutInflater mInflater;

    public PluginRuntime(Application hostApplication, PluginClassLoader classLoader, PluginInstance plugin) {
        super(hostApplication);
        mHostApplication = hostApplication;
        mClassLoader = classLoader;
        mPlugin = plugin;
    }

    public void attach(AssetManager assets, DisplayMetrics metrics, Configuration configuration, Resources hostResources) {
        mAssets = assets;
        mResources = new Resources(assets, metrics, configuration);
    }

    @Override
    public Resources getResources() {
        return mResources;
    }

    @Override
    public AssetManager getAssets() {
        return mAssets;
    }

    @Override
    public ClassLoader getClassLoader() {
        return mClassLoader;
    }

    @Override
    public Resources.Theme getTheme() {
        if (mTheme == null) {
            int theme = getApplicationInfo().theme;
            mTheme = mResources.newTheme();
            mTheme.applyStyle(theme != 0 ? theme : android.R.style.Theme_DeviceDefault, true);
        }
        return mTheme;
    }

    @Override
    public Object getSystemService(String name) {
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (mInflater == null) {
                mInflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
            }
            return mInflater;
        }
        return super.getSystemService(name);
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        return mPlugin.getPackageInfo().applicationInfo;
    }

    @Override
    public Context getApplicationContext() {
        Application application = mPlugin.getApplication();
        return application != null ? application : this;
    }

    @Override
    public String getPackageCodePath() {
        return getApplicationInfo().sourceDir;
    }

    @Override
    public String getPackageResourcePath() {
        return getApplicationInfo().sourceDir;
    }
}
