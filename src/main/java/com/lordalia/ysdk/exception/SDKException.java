package com.lordalia.ysdk.exception;

public class SDKException extends Exception {

    public SDKException(int code, String msg) {
        super(code + ":" + msg);
    }
}
