package com.lordalia.cloud.mqtt.listener;

/**
 * MQTT 消息回调
 */
public interface OnMqttMsgListener {
    void onMessageArrived(String topic, String jsonString);

    void onConnectLost(Throwable cause);
}
