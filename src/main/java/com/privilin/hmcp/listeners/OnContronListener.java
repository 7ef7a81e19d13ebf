package com.privilin.hmcp.listeners;

public interface OnContronListener {

    void pinCodeResult(boolean success, String cid, String pinCode, String msg);

    void contronResult(boolean success, String msg);

    void contronLost();
}
