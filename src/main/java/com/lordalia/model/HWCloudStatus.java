package com.lordalia.model;

/**
 * 华为云手机的状态回调
 */
public interface HWCloudStatus {
    void status(int state, String msg);
}
