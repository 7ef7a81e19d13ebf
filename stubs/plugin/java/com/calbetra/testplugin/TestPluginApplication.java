/*
 * Stand-in for a plugin's Application (stubs/plugin): the framework creates it and calls its setters;
 * onCreate reads a string from the plugin's own resources.
 */
package com.calbetra.testplugin;

import android.app.Application;
import android.content.pm.PackageInfo;

import java.util.Map;

public class TestPluginApplication extends Application {
    public Application hostApplication;
    public PackageInfo packageInfo;
    public Map<String, Object> pluginInfo;
    public String greeting;

    public void setHostApplication(Application application) {
        hostApplication = application;
    }

    public void setPackageInfo(PackageInfo info) {
        packageInfo = info;
    }

    public void setPluginInfo(Map<String, Object> info) {
        pluginInfo = info;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        greeting = getString(R.string.plugin_hello);
    }
}
