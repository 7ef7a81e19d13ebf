package com.privilin.hmcp.listeners;

public interface OnSendWsMessageListener {

    void sendWsMessageFail(String message);
}
