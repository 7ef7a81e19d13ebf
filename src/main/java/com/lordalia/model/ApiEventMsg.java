package com.lordalia.model;

import java.util.Map;

/**
 * 与云游戏互通的事件：{"event":..., "value":{...}}
 */
public class ApiEventMsg {
    private String event;
    private Map<String, Object> value;

    public ApiEventMsg(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }

    public Map<String, Object> getValue() {
        return value;
    }

    public void setValue(Map<String, Object> value) {
        this.value = value;
    }
}
