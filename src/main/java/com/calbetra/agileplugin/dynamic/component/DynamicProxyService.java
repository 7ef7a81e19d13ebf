/*
 * Host service that stands in for a plugin service. Each lifecycle callback unwraps the real
 * intent carried in the "agile_real_intent" extra and passes it to the base proxy service. It
 * exposes the plugin and service names it read from the first wrapped intent it received.
 */
package com.calbetra.agileplugin.dynamic.component;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.calbetra.agileplugin.proxy.PluginProxyService;
import com.calbetra.agileplugin.utils.LogTagUtils;

/**
 * 动态代理Service父类
 *
 */
public class DynamicProxyService extends PluginProxyService {
    private String mServiceName;
    private String mPluginName;

    private String TAG = LogTagUtils.getTag("DynamicProxyService");

    public DynamicProxyService() {
        mServiceName = null;
        mPluginName = null;
    }

    /**
     * 将接收的intent进行解析，其中真实的intent存储在extra里面
     * @param proxyIntent 外部的Intent
     */
    private Intent unwrapIntent(Intent proxyIntent) {
        // A null intent stays null, and an intent without the real-intent extra is passed through
        // unchanged, names untouched.
        if(proxyIntent == null) {
            return null;
        } else {
            Intent realIntent = proxyIntent.getParcelableExtra("agile_real_intent");
            if(realIntent != null) {
                // Names are recorded only while mServiceName is null, so the first wrapped intent
                // fixes them for this instance. If that intent lacked the component name, a later
                // intent's extras are read again.
                if(this.mServiceName == null) {
                    this.mServiceName = proxyIntent.getStringExtra("agile_component_name");
                    this.mPluginName = proxyIntent.getStringExtra("agile_plugin_name");
                }

                return realIntent;
            } else {
                return proxyIntent;
            }
        }
    }

    @Override
    public String getPluginName() {
        return this.mPluginName;
    }

    @Override
    public String getServiceName() {
        return this.mServiceName;
    }

    // Service生命周期方法，onStart/onBind/onUnbind/onRebind/onStartCommand等生命周期方法都将接收到的代理intent进行解析，解析成真实的intent传递给真实的Service方法
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent realIntent = unwrapIntent(intent);
        Log.e(TAG, "service onStartCommand, service is " + getServiceName());
        return super.onStartCommand(realIntent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(unwrapIntent(intent));
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(unwrapIntent(intent));
    }

    @Override
    public IBinder onBind(Intent intent) {
        Intent realIntent = unwrapIntent(intent);
        Log.e(TAG, "service onBind, service is " + getServiceName());
        return super.onBind(realIntent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(unwrapIntent(intent), startId);
    }

}
