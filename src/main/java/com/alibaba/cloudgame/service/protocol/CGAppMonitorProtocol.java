/*
 * Monitoring in two steps: registerMonitor declares dimension and measure names as sets for a
 * module and monitor point, then commitMonitor supplies dimension and measure values as string
 * maps for that module and point.
 */
package com.alibaba.cloudgame.service.protocol;

import java.util.HashMap;
import java.util.HashSet;

public interface CGAppMonitorProtocol {
    void registerMonitor(String module, String monitorPoint, HashSet<String> dimensions, HashSet<String> measures);
    void commitMonitor(String module, String monitorPoint, HashMap<String, String> dimensions, HashMap<String, String> measures);
}
