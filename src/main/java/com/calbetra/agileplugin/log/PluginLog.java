package com.calbetra.agileplugin.log;

import android.util.Log;

/**
 * 插件框架日志，未设置 ILog 时输出到 android.util.Log
 */
public class PluginLog {
    private static final String TAG = "APlugin";

    private static ILog logger;

    public static void setLogger(ILog log) {
        logger = log;
    }

    public static void d(String tag, String msg) {
        if (logger != null) {
            logger.d(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (logger != null) {
            logger.w(tag, msg);
        } else {
            Log.w(tag, msg);
        }
    }

    public static void e(String msg) {
        e(TAG, msg, null);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (logger != null) {
            logger.e(tag, msg, tr);
        } else {
            Log.e(tag, msg, tr);
        }
    }
}
