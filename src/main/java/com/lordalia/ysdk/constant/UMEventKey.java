package com.lordalia.ysdk.constant;

import com.lordalia.ysdk.bridge.SDKInterface;

/**
 * 统计事件，经 SDKInterface.onEventValue 上报（值 -1 表示无数值）
 */
public class UMEventKey {

    public static void onEvent(SDKInterface sdkInterface, String eventId) {
        onEvent(sdkInterface, eventId, -1);
    }

    public static void onEvent(SDKInterface sdkInterface, String eventId, int value) {
        if (sdkInterface != null) {
            sdkInterface.onEventValue(eventId, null, null, value);
        }
    }
}
