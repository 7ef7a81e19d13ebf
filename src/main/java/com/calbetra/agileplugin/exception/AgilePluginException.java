package com.calbetra.agileplugin.exception;

/**
 * 插件安装异常，exceptionId 为 PluginResultCode 中的错误码
 */
public class AgilePluginException extends Exception {
    public int exceptionId;

    public AgilePluginException(int exceptionId, Throwable cause) {
        super(cause);
        this.exceptionId = exceptionId;
    }

    public AgilePluginException(int exceptionId, String message, Throwable cause) {
        super(message, cause);
        this.exceptionId = exceptionId;
    }
}
