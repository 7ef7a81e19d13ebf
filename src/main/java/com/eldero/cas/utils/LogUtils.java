/*
 * Wraps android.util.Log behind one global threshold LEVEL. A call prints only when LEVEL is at or
 * below that call's level, so VERBOSE (1) prints everything and NOTHING (6) silences all. The
 * tagged error method also adds the caller's thread, file, class, method and line, which
 * getLogInfo takes from the stack, and derives a tag from the caller's file name when none is
 * given.
 */
package com.eldero.cas.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

/**
 * 日志工具类
 */
public class LogUtils {

    public static final String SEPARATOR = ",";

    public static final int NOTHING = 6;
    public static final int ERROR = 5;
    public static final int WARN = 4;
    public static final int INFO = 3;
    public static final int DEBUG = 2;
    public static final int VERBOSE = 1;

    /**
     * Public and mutable, so every caller shares one threshold; setLogLevel changes it for the
     * whole process.
     */
    public static int LEVEL = VERBOSE;

    private static final String TAG = "CasJavaLogUtils-->";

    /**
     * please invoke it before this class use
     * 设置log等级
     *
     * @param level log等级
     */
    public static void setLogLevel(int level) {
        LEVEL = level;
    }

    public static void v(String msg) {
        if (LEVEL <= VERBOSE) {
            Log.v(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (LEVEL <= DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (LEVEL <= INFO) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (LEVEL <= WARN) {
            Log.w(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (LEVEL <= ERROR) {
            Log.e(TAG, msg);
        }
    }

    //带有tag的方法
    public static void v(String tag, String msg) {
        if (LEVEL <= VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (LEVEL <= DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (LEVEL <= INFO) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (LEVEL <= WARN) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (LEVEL <= ERROR) {
            // Index 3 skips the stack-walking frames and this method itself, so it points at
            // whoever called e; calling e through another wrapper would shift this by one frame.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
            // An empty or null tag is replaced by the caller's file name without its extension.
            String logTag = TextUtils.isEmpty(tag) ? getDefaultTag(caller) : tag;
            msg = getLogInfo(caller) + msg;
            Log.e(logTag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (LEVEL <= ERROR) {
            Log.e(tag, msg, tr);
        }
    }

    public static void ifmt(String tag, String format, Object... args) {
        if (LEVEL <= INFO) {
            // Locale.US keeps number and decimal formatting the same on any device locale.
            Log.i(tag, String.format(Locale.US, format, args));
        }
    }


    public static String getDefaultTag(StackTraceElement caller) {
        String callerClazzName = caller.getFileName();
        // Keeps the text before the first dot, so "VideoSurface.java" gives "VideoSurface".
        callerClazzName = callerClazzName.split("\\.")[0];
        return callerClazzName;
    }

    /**
     * Builds a prefix such as "[
     * threadID=1,threadName=main,fileName=A.java,className=com.x.A,methodName=run,lineNumber=42 ]
     * ", which e prepends to the message.
     */
    public static String getLogInfo(StackTraceElement caller) {
        StringBuilder logInfoBuilder = new StringBuilder();
        String threadName = Thread.currentThread().getName();
        long threadId = Thread.currentThread().getId();
        String fileName = caller.getFileName();
        String className = caller.getClassName();
        String methodName = caller.getMethodName();
        int lineNumber = caller.getLineNumber();
        logInfoBuilder.append("[ ");
        logInfoBuilder.append("threadID=").append(threadId).append(SEPARATOR);
        logInfoBuilder.append("threadName=").append(threadName).append(SEPARATOR);
        logInfoBuilder.append("fileName=").append(fileName).append(SEPARATOR);
        logInfoBuilder.append("className=").append(className).append(SEPARATOR);
        logInfoBuilder.append("methodName=").append(methodName).append(SEPARATOR);
        logInfoBuilder.append("lineNumber=").append(lineNumber);
        logInfoBuilder.append(" ] ");
        return logInfoBuilder.toString();
    }

}
