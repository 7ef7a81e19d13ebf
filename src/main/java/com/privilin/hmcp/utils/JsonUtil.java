package com.privilin.hmcp.utils;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;

import java.util.Map;

/**
 * JSON helpers for reports and callbacks.
 */
public class JsonUtil {

    /**
     * The bean as JSON, through its public fields and getters.
     */
    public static String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }

    public static JSONObject getJsonObj(Map<String, ?> map) {
        return new JSONObject(map);
    }
}
