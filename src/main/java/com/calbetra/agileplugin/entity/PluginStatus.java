/*
 * Mutable record of one plugin's status, created with a name and a type, and optionally an error
 * code and an exception. Every field is public and can be set directly.
 */
package com.calbetra.agileplugin.entity;

/**
 * 记录状态
 */
public class PluginStatus {

    public static final int STATE_NONE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_CANCELLED = 3;
    public static final int STATE_UNKNOWN = -1;

    public String pluginName;
    public int type;
    /**
     * The text fields start as empty strings, while the version fields and releaseNote start as
     * null.
     */
    public String mSource = "";
    public String mTarget = "";
    public String mMessage = "";
    public String mDetail = "";
    public String mTag = "";
    public boolean mSuccess = false;
    public int errorCode = 0;
    public Exception exception = null;
    public String oldVersion;
    public String oldVersionName;
    public String newVersion;
    public String newVersionName;
    public String releaseNote;
    public boolean forceUpdate = false;

    public PluginStatus(String name, int type) {
        this.pluginName = name;
        this.type = type;
    }

    /**
     * The remaining fields keep their declared defaults.
     */
    public PluginStatus(String name, int type, int errorCode, Exception exception) {
        this.pluginName = name;
        this.type = type;
        this.errorCode = errorCode;
        this.exception = exception;
    }
}
