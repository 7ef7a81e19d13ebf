package com.lordalia.pay.virtual;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.lordalia.pay.virtual.utils.LOG;
import com.lordalia.ysdk.business.ProxyApplication;
import com.lordalia.ysdk.utils.ChannelUtils;

/**
 * 宿主 Application：创建 meta-data XY_APPLICATION_PROXY_NAME 指定的 IApplicationListener 并转发生命周期
 */
public class XYApplication extends Application {
    private static final String PROXY_NAME = "XY_APPLICATION_PROXY_NAME";
    private IApplicationListener listener;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        listener = initProxyApplication(base.getPackageName());
        if (listener != null) {
            listener.onProxyAttachBaseContext(base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //应用配置先读入：接口地址（ApiConstant）在类加载时就取 server
        ChannelUtils.getConfig(this);
        if (listener != null) {
            listener.onProxyCreate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (listener != null) {
            listener.onProxyConfigurationChanged(newConfig);
        }
    }

    private IApplicationListener initProxyApplication(String packageName) {
        String name = ProxyApplication.getMetaData(this, PROXY_NAME);
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        name = name.startsWith(".") ? packageName + name : name;
        try {
            return (IApplicationListener) Class.forName(name).newInstance();
        } catch (Exception e) {
            LOG.e("XYApplication", "create " + name + " fail:" + e);
            return null;
        }
    }
}
