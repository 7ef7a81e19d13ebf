package com.privilin.hmcp.listeners;

public interface OnInitCallBackListener {

    void success();

    void fail(String reason);
}
