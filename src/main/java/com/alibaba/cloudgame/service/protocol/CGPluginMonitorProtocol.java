/*
 * Reports one attribute map per call.
 */
package com.alibaba.cloudgame.service.protocol;

import java.util.Map;

public interface CGPluginMonitorProtocol {
    void report(Map<String, Object> attr);
}
