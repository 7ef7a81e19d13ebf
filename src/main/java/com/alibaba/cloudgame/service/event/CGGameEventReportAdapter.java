/*
 * Default event-report implementation that forwards every event to the static helpers in
 * CGGameEventUtil. The two chain-specific calls fix the chain type to "0" or "10". Only broadcast
 * events get special routing in reportMonitorEvent.
 */
package com.alibaba.cloudgame.service.event;

import android.text.TextUtils;

import com.alibaba.cloudgame.service.protocol.CGGameEventReportProtocol;

import java.util.Map;

public class CGGameEventReportAdapter implements CGGameEventReportProtocol {
    public CGGameEventReportAdapter() {
    }

    @Override
    public void reportMonitorChainInitEvent(String type, String entity, String apiName, Object apiValue, String extra1, String extra2, Map<String, Object> ext) {
        this.reportMonitorEvent("0", type, entity, apiName, apiValue, extra1, extra2, ext);
    }

    @Override
    public void reportMonitorChainGamingEvent(String type, String entity, String apiName, Object apiValue, String extra1, String extra2, Map<String, Object> ext) {
        this.reportMonitorEvent("10", type, entity, apiName, apiValue, extra1, extra2, ext);
    }

    @Override
    public void reportMonitorEvent(String chainType, String type, String entity, String apiName, Object apiValue, String extra1, String extra2, Map<String, Object> ext) {
        // Only type "event" with entity "broadCast" is filtered. For those, apiName "280" is
        // dropped, "220" and "250" are reported after an asynchronous ping stores the network
        // state, and any other apiName is reported directly. Example: a broadcast with apiName
        // "250" returns at once and is reported later on the executor thread.
        boolean needPingState = TextUtils.equals("event", type) && TextUtils.equals("broadCast", entity);
        if (needPingState) {
            if (TextUtils.equals("280", apiName)) {
                return;
            }

            if (!TextUtils.equals("220", apiName) && !TextUtils.equals("250", apiName)) {
                CGGameEventUtil.reportMonitorEvent(chainType, type, entity, apiName, apiValue, extra1, extra2, ext);
            } else {
                CGGameEventUtil.reportMonitorEventWithPingState(chainType, type, entity, apiName, apiValue, extra1, extra2, ext);
            }
        } else {
            CGGameEventUtil.reportMonitorEvent(chainType, type, entity, apiName, apiValue, extra1, extra2, ext);
        }

    }
}
