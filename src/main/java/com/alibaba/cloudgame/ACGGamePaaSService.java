package com.alibaba.cloudgame;

import android.content.Context;

import com.alibaba.cloudgame.base.analytics.CGAnalyticsService;
import com.alibaba.cloudgame.plugin.CGPluginManager;
import com.alibaba.cloudgame.plugin.ReportExtraInfoImpl;
import com.alibaba.cloudgame.plugin.broadcast.GameEventBroadcaster;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.event.CGGameEventReportAdapter;
import com.alibaba.cloudgame.service.protocol.CGGameEventProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameEventReportProtocol;
import com.alibaba.cloudgame.service.protocol.CGPaaSListener;
import com.alibaba.cloudgame.service.protocol.CGPaaSListenerProtocol;
import com.alibaba.cloudgame.service.protocol.CGPaasUTProtocol;
import com.alibaba.cloudgame.service.protocol.CGPluginManagerProtocol;
import com.alibaba.cloudgame.service.protocol.CGReportExtraInfoProtocol;
import com.ut.device.UTDevice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * PaaS SDK 入口：注册默认服务，初始化埋点，再加载远程插件
 */
public class ACGGamePaaSService {
    private static volatile CGPluginManager sPluginManager;

    public static CGPluginManager getCGPluginManager() {
        return sPluginManager;
    }

    public static CGPluginManager initialize(Context context, String accessKey, String appKey, String gameId,
                                             CGPluginManager.PluginCallback callback, String handlerId) {
        Context app = context.getApplicationContext();
        CloudGameService.registerService(CGPaaSListenerProtocol.class, new PaaSListeners());
        CloudGameService.registerService(CGPaasUTProtocol.class, new AnalyticsUT());
        CloudGameService.registerService(CGGameEventReportProtocol.class, new CGGameEventReportAdapter());
        CloudGameService.registerService(CGGameEventProtocol.class, new GameEventBroadcaster());
        CGAnalyticsService.getInstance().init(app, accessKey, appKey, gameId, UTDevice.getUtdid(app), null);
        // 在埋点初始化之后创建，带上全局公共参数
        CloudGameService.registerService(CGReportExtraInfoProtocol.class, new ReportExtraInfoImpl());
        sPluginManager = CGPluginManager.initialize(app, callback, handlerId);
        CloudGameService.registerService(CGPluginManagerProtocol.class, sPluginManager);
        return sPluginManager;
    }

    /**
     * SDK 对外事件：分发给宿主注册的 CGPaaSListener
     */
    static class PaaSListeners implements CGPaaSListenerProtocol {
        private final List<CGPaaSListener> mListeners = new CopyOnWriteArrayList<>();

        @Override
        public boolean addListener(CGPaaSListener listener) {
            return listener != null && !mListeners.contains(listener) && mListeners.add(listener);
        }

        @Override
        public boolean removeListener(CGPaaSListener listener) {
            return mListeners.remove(listener);
        }

        @Override
        public List<CGPaaSListener> getListeners() {
            return mListeners;
        }

        @Override
        public void clearData() {
            mListeners.clear();
        }

        @Override
        public void onListener(String module, String entity, String phase, String desc, Object chainId) {
            for (CGPaaSListener listener : mListeners) {
                listener.onGameEvent(module, entity, phase, chainId, desc);
            }
        }
    }

    /**
     * 自定义埋点：交给 SDK 的埋点服务
     */
    static class AnalyticsUT implements CGPaasUTProtocol {
        @Override
        public void trackCustomEvent(String plugName, int event, String args, String args1, String args2, Map<String, Object> object) {
            Map<String, Object> eventArgs = object == null ? new HashMap<String, Object>() : new HashMap<>(object);
            eventArgs.put("event", args1);
            eventArgs.put("entity", args2);
            Map<String, Object> params = new HashMap<>();
            params.put("args", eventArgs);
            CGAnalyticsService.getInstance().commitEvent(args, args1, params);
        }

        @Override
        public void trackCustomEvent(String plugName, String plugVersion, Map<String, Object> object) {
            CGAnalyticsService.getInstance().commitEvent(plugName, plugVersion, object);
        }

        @Override
        public Map<String, String> getNormalArgs(int type) {
            Map<String, String> args = new HashMap<>();
            for (Map.Entry<String, Object> entry : CGAnalyticsService.getInstance().getNormalArgs(String.valueOf(type)).entrySet()) {
                args.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            return args;
        }
    }
}
