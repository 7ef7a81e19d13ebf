/*
 * Holds a process-wide debug switch in a static field that reads false until setDebugMode is
 * called.
 */
package com.calbetra.agileplugin.utils;

public class DebugFlag {

    // 是否是开发模式
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }
}
