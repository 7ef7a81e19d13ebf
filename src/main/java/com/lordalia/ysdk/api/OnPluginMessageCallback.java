/*
 * Receives message strings that YTSSDKImpl forwards from the SDK's plugin message event.
 */
package com.lordalia.ysdk.api;

/**
 * @Description 插件消息回调接口
 */
public interface OnPluginMessageCallback {
    void onPluginMessage(String message);
}
