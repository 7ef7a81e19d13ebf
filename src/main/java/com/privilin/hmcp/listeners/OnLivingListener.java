package com.privilin.hmcp.listeners;

public interface OnLivingListener {

    void start(boolean success, String msg);

    void stop(boolean success, String msg);
}
