/*
 * Stores string key-value extras and returns them as a map whose values are typed Object.
 */
package com.alibaba.cloudgame.service.protocol;

import java.util.Map;

public interface CGAppContextProtocol {
    void setAppContext(String extraKey, String extraValue);
    Map<String, Object> getAppContextMap();
}
