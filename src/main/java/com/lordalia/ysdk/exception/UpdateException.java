package com.lordalia.ysdk.exception;

/**
 * 更新异常，1：下载已停止
 */
public class UpdateException extends Exception {
    private final int errorCode;

    public UpdateException(int errorCode) {
        super("update error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
