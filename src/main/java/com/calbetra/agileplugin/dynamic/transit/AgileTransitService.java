/*
 * Started service that forwards a wrapped intent to a plugin component. It parses the plugin info
 * JSON and pulls out the real intent. For the broadcast transit type it hands both, with the
 * component name, to DynamicProxyHelper.dispatchToReceiver using the application context. Every
 * path returns START_STICKY, including the early returns.
 */
package com.calbetra.agileplugin.dynamic.transit;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calbetra.agileplugin.dynamic.DynamicProxyHelper;
import com.calbetra.agileplugin.entity.PluginInfo;
import com.calbetra.agileplugin.log.PluginLog;
import com.calbetra.agileplugin.utils.LogTagUtils;

/**
 * 用于将接收到Intent转移给对应的组件
 *
 */
@SuppressWarnings("ALL")
public class AgileTransitService extends Service {
    public static final int SERVICE_NOTIFY_ID = 291;
    private static final String TAG = LogTagUtils.getTag("AgileTransitService");

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            PluginLog.e(TAG, "onStartCommand intent null!");
            // A sticky service that the system restarts receives a null intent, which ends here
            // without forwarding.
            return START_STICKY;
        }
        //插件信息
        PluginInfo pluginInfo = PluginInfo.fromJson(intent.getStringExtra("agile_plugin_info"));
        if (pluginInfo == null) {
            PluginLog.e(TAG, "onStartCommand pluginInfo null!");
            return START_STICKY;
        }
        //真实的Intent
        Intent realIntent = intent.getParcelableExtra("agile_real_intent");
        if (realIntent == null) {
            PluginLog.e(TAG, "onStartCommand realIntent null!");
            return START_STICKY;
        }

        //转发类型
        String transitType = intent.getStringExtra("agile_transit_type");

        // Only "transit_type_broadcast" is acted on; any other type falls through and the service
        // just returns.
        switch (transitType) {
            case "transit_type_broadcast": //转发广播
                //组件名称
                String componentName = intent.getStringExtra("agile_component_name");
                DynamicProxyHelper.dispatchToReceiver(pluginInfo, componentName, realIntent, getApplicationContext());
                break;
        }
        return START_STICKY;
    }
}
