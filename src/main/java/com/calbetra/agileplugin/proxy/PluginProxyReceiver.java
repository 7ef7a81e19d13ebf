package com.calbetra.agileplugin.proxy;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.log.PluginLog;
import com.calbetra.agileplugin.runtime.PluginClassLoader;
import com.calbetra.agileplugin.utils.ClassLoaderHelper;
import com.calbetra.agileplugin.utils.LogTagUtils;
import com.calbetra.agileplugin.view.ViewProvider;

public abstract class PluginProxyReceiver extends BroadcastReceiver {

    private BroadcastReceiver mRealReceiverObject;
    private boolean mInitSuccess = false;
    private String TAG = "APlugin";

    public abstract String getPluginName();

    public abstract String getReceiverName();

    /**
     * Unlike the provider proxy, this calls initBeforeConstructor before the isProviderSet check,
     * and the first log line still uses the default TAG. The abstract getters run before subclass
     * fields are initialized.
     */
    public PluginProxyReceiver() {
        PluginLog.e(TAG, "init receiver: " + getReceiverName());
        initBeforeConstructor();
        if (ViewProvider.isProviderSet()) {
            return;
        }
        TAG = LogTagUtils.buildTag(getPluginName());
        if (isPluginReady()) {
            this.init();
        } else {
            // The PluginProxy is not kept, so its listener cannot be removed later.
            new PluginProxy(getPluginName()).startAndDoInit(new Runnable() {
                @Override
                public void run() {
                    PluginProxyReceiver.this.init();
                }
            });
        }
    }

    protected void initBeforeConstructor() {
    }

    public boolean isPluginReady() {
        return AgilePluginManager.instance().isPluginReady(getPluginName());
    }

    public void init() {
        try {
            PluginClassLoader classLoader = AgilePluginManager.instance().getPlugin(getPluginName()).getPluginClassLoader();
            String receiverName = getReceiverName();
            Class clazz = null;
            if (AgilePluginManager.instance().getPlugin(getPluginName()).isOptimizedStartup()) {
                receiverName = PluginProxy.getOptComponentName(getPluginName(), getReceiverName());
                clazz = classLoader.loadClass(receiverName);
            } else {
                clazz = classLoader.loadOwnClass(receiverName);
            }
            // A null class is logged and init returns early, leaving mInitSuccess false.
            if (clazz == null) {
                PluginLog.e(TAG, "receiver init fail, can not found class: " + receiverName);
                return;
            }
            mRealReceiverObject = (BroadcastReceiver) clazz.newInstance();
            mInitSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            mInitSuccess = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PluginLog.e(TAG, "receiver intent: " + intent + " at " + getReceiverName());
        if (mInitSuccess) {
            ClassLoaderHelper.attachClassLoader(intent, mRealReceiverObject.getClass().getClassLoader());
            // The plugin receiver gets the plugin's Application, not the context passed to this
            // method.
            Application app = AgilePluginManager.instance().getPlugin(getPluginName()).getApplication();
            mRealReceiverObject.onReceive(app, intent);
        } else {
            PluginLog.e(TAG, "receiver intent: " + intent + " at " + getReceiverName() + ", but plugin not init complete.");
        }
    }

}
