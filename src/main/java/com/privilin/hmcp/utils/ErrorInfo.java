package com.privilin.hmcp.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of an error handed to the app, in the order they were put.
 */
public class ErrorInfo {
    private final Map<String, Object> errorMap = new LinkedHashMap<>();

    public ErrorInfo put(String key, Object value) {
        errorMap.put(key, value);
        return this;
    }

    public Map<String, Object> getErrorMap() {
        return errorMap;
    }
}
