/*
 * Custom event tracking by plugin name, either with an int event and three argument strings or
 * with a plugin version, plus a map of parameters.
 */
package com.alibaba.cloudgame.service.protocol;

import java.util.HashMap;
import java.util.Map;

public interface CGPaasUTProtocol {

    void trackCustomEvent(String plugName, int event, String args, String args1, String args2, Map<String, Object> object);

    void trackCustomEvent(String plugName, String plugVersion, Map<String, Object> object);

    Map<String, String> getNormalArgs(int type);

    /**
     * Fluent builder: each addParamWith puts into one HashMap, so a repeated key replaces the
     * earlier value. build returns that same map rather than a copy, so later adds still show in
     * it.
     */
    class StatisticsBuild {
        private Map<String, Object> mParamMap;

        public StatisticsBuild() {
            mParamMap = new HashMap<>();
        }

        public StatisticsBuild addParamWith(String key, Object value) {
            mParamMap.put(key, value);
            return this;
        }

        public Map<String, Object> build() {
            return mParamMap;
        }
    }
}
