/*
 * Reports joystick connection results: established, detected, or a device connection error.
 */
package com.alibaba.cloudgame.service.plugin_protocol;

public interface JoyStickCallBack {
    /**
     * 连接
     */
     void establishResult(boolean isEstablish);

    /**
     * 检测
     */
    void detectResult(boolean isDetect);


    void connectDeviceError();
}
