package com.privilin.hmcp.listeners;

public interface OnSendMessageListener {

    /**
     * @param success whether the cloud acknowledged the message
     * @param mid     the message id, or the reason when it failed
     */
    void result(boolean success, String mid);
}
