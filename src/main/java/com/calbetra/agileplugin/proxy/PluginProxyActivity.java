package com.calbetra.agileplugin.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.PluginInstance;
import com.calbetra.agileplugin.R;
import com.calbetra.agileplugin.entity.PluginInfo;
import com.calbetra.agileplugin.log.PluginLog;
import com.calbetra.agileplugin.runtime.PluginClassLoader;
import com.calbetra.agileplugin.runtime.PluginRuntime;
import com.calbetra.agileplugin.utils.LogTagUtils;
import com.calbetra.agileplugin.view.ViewProvider;

import java.lang.reflect.Method;

/**
 * 插件 Activity 的代理: 插件就绪时创建插件 Activity 并转发生命周期，否则显示加载界面、安装插件后重建。
 * 插件 Activity 的 base context 是代理本身；插件通过 superOnXxx 调用代理的系统实现，未调用时由代理补上。
 */
public abstract class PluginProxyActivity extends SuperProxyActivity {
    private PluginProxy mPluginProxy;

    public abstract String getPluginName();

    public abstract String getActivityName();

    public int getActivityType() {
        return 2;
    }

    public boolean isPluginReady() {
        return AgilePluginManager.instance().isPluginReady(getPluginName());
    }

    public void showLoadingView() {
        setContentView(R.layout.agileplugin_activity_proxy);
    }

    /**
     * 插件 Activity 创建后的回调（也由插件经 PluginProxy.initCallback 调用）
     */
    public void initCallback(ActivityInfo activityInfo, Activity pluginActivity, boolean isProxy) {
        mPluginActivityObject = pluginActivity;
        mRealActivity = isProxy ? this : pluginActivity;
        mInitSuccess = true;
        if (activityInfo != null && activityInfo.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(activityInfo.screenOrientation);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mSavedInstanceState = savedInstanceState;
        if (ViewProvider.isProviderSet()) {
            super.onCreate(savedInstanceState);
            View view = ViewProvider.getProvider().createView(this);
            if (view != null) {
                setContentView(view);
            }
            return;
        }
        if (isPluginReady() && createPluginActivity()) {
            forward("onCreate", new Class[]{Bundle.class}, savedInstanceState);
            if (getActivityState() != ON_CREATE) {
                super.onCreate(savedInstanceState);
            }
            return;
        }
        super.onCreate(savedInstanceState);
        showLoadingView();
        PluginInfo pluginInfo = PluginInfo.fromJson(getIntent().getStringExtra("agile_plugin_info"));
        mPluginProxy = pluginInfo != null ? new PluginProxy(pluginInfo) : new PluginProxy(getPluginName());
        mPluginProxy.startAndDoInit(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    recreate();
                }
            }
        }, false);
    }

    @Override
    protected void onStart() {
        forward("onStart", new Class[0]);
        if (getActivityState() != ON_START) {
            super.onStart();
        }
    }

    @Override
    protected void onResume() {
        forward("onResume", new Class[0]);
        if (getActivityState() != ON_RESUME) {
            super.onResume();
        }
    }

    @Override
    protected void onPause() {
        forward("onPause", new Class[0]);
        if (getActivityState() != ON_PAUSE) {
            super.onPause();
        }
    }

    @Override
    protected void onStop() {
        forward("onStop", new Class[0]);
        if (getActivityState() != ON_STOP) {
            super.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        forward("onDestroy", new Class[0]);
        if (getActivityState() != ON_DESTROY) {
            super.onDestroy();
        }
        if (mPluginProxy != null) {
            mPluginProxy.removeRunnable();
        }
        if (ViewProvider.isProviderSet()) {
            ViewProvider.getProvider().onDestroy(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        forward("onActivityResult", new Class[]{int.class, int.class, Intent.class}, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Resources getResources() {
        PluginRuntime runtime = getPluginRuntime();
        return runtime != null ? runtime.getResources() : super.getResources();
    }

    @Override
    public AssetManager getAssets() {
        PluginRuntime runtime = getPluginRuntime();
        return runtime != null ? runtime.getAssets() : super.getAssets();
    }

    @Override
    public ClassLoader getClassLoader() {
        PluginRuntime runtime = getPluginRuntime();
        return runtime != null ? runtime.getClassLoader() : super.getClassLoader();
    }

    private PluginRuntime getPluginRuntime() {
        if (!mInitSuccess) {
            return null;
        }
        PluginInstance plugin = AgilePluginManager.instance().getPlugin(getPluginName());
        return plugin == null ? null : plugin.getPluginContext();
    }

    private boolean createPluginActivity() {
        PluginInstance plugin = AgilePluginManager.instance().getPlugin(getPluginName());
        try {
            PluginClassLoader classLoader = plugin.getPluginClassLoader();
            Class<?> clazz;
            if (plugin.isOptimizedStartup()) {
                clazz = classLoader.loadClass(PluginProxy.getOptComponentName(getPluginName(), getActivityName()));
            } else {
                clazz = classLoader.loadOwnClass(getActivityName());
            }
            Activity pluginActivity = (Activity) clazz.newInstance();
            Method attachBaseContext = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attachBaseContext.setAccessible(true);
            attachBaseContext.invoke(pluginActivity, this);
            pluginActivity.setIntent(getIntent());
            initCallback(findActivityInfo(plugin.getPackageInfo()), pluginActivity, true);
            return true;
        } catch (Exception e) {
            PluginLog.e(LogTagUtils.tag(getPluginName()), "create plugin activity fail: " + getActivityName(), e);
            return false;
        }
    }

    private ActivityInfo findActivityInfo(PackageInfo packageInfo) {
        if (packageInfo != null && packageInfo.activities != null) {
            for (ActivityInfo info : packageInfo.activities) {
                if (info.name.equals(getActivityName())) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * 调用插件 Activity 自己实现的生命周期方法（android.app.Activity 的实现不调用）
     */
    private void forward(String name, Class<?>[] types, Object... args) {
        if (!mInitSuccess || mPluginActivityObject == null) {
            return;
        }
        for (Class<?> c = mPluginActivityObject.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, types);
                method.setAccessible(true);
                method.invoke(mPluginActivityObject, args);
                return;
            } catch (NoSuchMethodException e) {
                // look in the super class
            } catch (Exception e) {
                PluginLog.e(LogTagUtils.tag(getPluginName()), "plugin activity " + name + " fail", e);
                return;
            }
        }
    }
}
