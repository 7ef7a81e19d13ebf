package com.lordalia.ysdk.model;

/**
 * 发给插件的事件：{eventName, data}
 */
public class BaseEvent {
    private String eventName;
    private Object data;

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
