package com.alibaba.cloudgame.service.plugin_protocol;

import android.view.KeyEvent;

/**
 * Call initController before forwarding key events and releaseController when done. onKeyDown and
 * onKeyUp take the same arguments as the Android key callbacks.
 */
public interface CGRemoteControllerProtocol {
    /**
     * 初始化控制器
     *
     * @param inputType 0：text 1：mouse 2:both 3: none
     * @param defaultMode 0: absolute 1: relative
     */
    void initController(int inputType, int defaultMode);

    /**
     * 释放控制器
     */
    void releaseController();

    /**
     * 设置当前操作用户index
     * @param index
     */
    void setPlayerIdx(int index);

    /**
     * 分发辅助设备的down事件
     * @param keyCode
     * @param event
     * @return
     */
    boolean onKeyDown(int keyCode, android.view.KeyEvent event);

    /**
     * 分发辅助设备的up事件
     * @param keyCode
     * @param event
     * @return
     */
    boolean onKeyUp(int keyCode, KeyEvent event);
}
