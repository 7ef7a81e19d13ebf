package com.calbetra.agileplugin.proxy;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.IBinder;

import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.entity.PluginInfo;
import com.calbetra.agileplugin.log.PluginLog;
import com.calbetra.agileplugin.runtime.PluginClassLoader;
import com.calbetra.agileplugin.utils.ClassLoaderHelper;
import com.calbetra.agileplugin.utils.LogTagUtils;
import com.calbetra.agileplugin.view.ViewProvider;

import java.lang.reflect.Method;

public abstract class PluginProxyService extends Service {

    private Service mRealServiceObject;
    private boolean mInitSuccess = false;
    /**
     * Computed during field initialization, so getPluginName runs before any subclass constructor
     * code.
     */
    private final String TAG = LogTagUtils.buildTag(getPluginName());
    /**
     * Set before init is attempted, so a failed or still-pending init is not retried on later
     * commands.
     */
    protected boolean hasInit = false;

    public abstract String getPluginName();

    public abstract String getServiceName();

    public boolean isPluginReady() {
        return AgilePluginManager.instance().isPluginReady(getPluginName());
    }

    public void init() {
        try {
            PluginClassLoader classLoader = AgilePluginManager.instance().getPlugin(getPluginName()).getPluginClassLoader();
            Class clazz = null;
            Application app = AgilePluginManager.instance().getPlugin(getPluginName()).getApplication();
            if (AgilePluginManager.instance().getPlugin(getPluginName()).isOptimizedStartup()) {
                clazz = classLoader.loadClass(PluginProxy.getOptComponentName(getPluginName(), getServiceName()));
            } else {
                clazz = classLoader.loadOwnClass(getServiceName());
            }
            mRealServiceObject = (Service) clazz.newInstance();
            // The base context is attached before onCreate so the real service's onCreate already
            // sees the plugin context. If attaching fails, it is only logged and onCreate still
            // runs.
            attachPluginContext(mRealServiceObject, app);
            mRealServiceObject.onCreate();
            mInitSuccess = true;
        } catch (Exception e) {
            PluginLog.e(TAG, "service init fail: ", e);
            mInitSuccess = false;
        }
    }

    private void attachPluginContext(Service service, Context pluginContext) {
        try {
            Class contextWrapperClass = ContextWrapper.class;
            // attachBaseContext is protected on ContextWrapper, so it is looked up with
            // getDeclaredMethod on that class and made accessible.
            Method attachBaseContextMethod = contextWrapperClass.getDeclaredMethod("attachBaseContext", Context.class);
            attachBaseContextMethod.setAccessible(true);
            attachBaseContextMethod.invoke(service, pluginContext);
        } catch (Exception e) {
            PluginLog.e(TAG, "service attachBaseContext fail: ", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    protected void checkInit(final Intent intent) {
        if (hasInit) {
            return;
        }

        hasInit = true;

        // hasInit is already true at this point, so in this mode init is never attempted again.
        if (ViewProvider.isProviderSet()) {
            return;
        }

        if (isPluginReady()) {
            init();
        } else {
            PluginLog.e(TAG, "check plugin " + getPluginName() + " not ready! it should be intercept before start: " + getServiceName() + ", intent: " + intent);
            PluginProxy pluginProxy = null;
            if (intent == null) {
                pluginProxy = new PluginProxy(getPluginName());
            } else {
                String json = intent.getStringExtra("agile_plugin_info");
                PluginInfo pluginInfo = PluginInfo.fromJson(json);
                // A missing or unparsable extra falls back to installing by plugin name.
                if (pluginInfo == null) {
                    pluginProxy = new PluginProxy(getPluginName());
                } else {
                    pluginProxy = new PluginProxy(pluginInfo);
                }
            }
            pluginProxy.startAndDoInit(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            }, false);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkInit(intent);
        if (mInitSuccess) {
            ClassLoaderHelper.attachClassLoader(intent, mRealServiceObject.getClassLoader());
            return mRealServiceObject.onStartCommand(intent, flags, startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // super.onDestroy runs first, then the real service's onDestroy.
        super.onDestroy();
        if (mInitSuccess) {
            mRealServiceObject.onDestroy();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // onUnbind does not call checkInit. It only forwards if an earlier start or bind already
        // initialized the real service.
        if (mInitSuccess) {
            ClassLoaderHelper.attachClassLoader(intent, mRealServiceObject.getClassLoader());
            return mRealServiceObject.onUnbind(intent);
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        checkInit(intent);
        if (mInitSuccess) {
            ClassLoaderHelper.attachClassLoader(intent, mRealServiceObject.getClassLoader());
            mRealServiceObject.onRebind(intent);
        }
        // The superclass's onRebind runs after the real service's onRebind.
        super.onRebind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        checkInit(intent);
        if (mInitSuccess) {
            ClassLoaderHelper.attachClassLoader(intent, mRealServiceObject.getClassLoader());
            return mRealServiceObject.onBind(intent);
        }
        return null;
    }

}
