package com.alibaba.cloudgame.service.plugin_protocol;

/**
 * 搭配CGJoyStickServerProtocol使用
 */

public interface CGReceiveListener {

    /**
     * 方向键
     *
     * @param keyEvent  key
     * @param keyValue  value 1按住，0按抬
     * @param keyStatus 1 是 keydown
     *                  0 是 keyup
     */
    void processKeyEventGP(int keyEvent, int keyValue, int keyStatus);

    /**
     * 摇杆打点
     *
     * @param stickValueType 按键类型 0x1001:左摇杆 0x1000:右摇杆
     * @param stickDirStatu  按键状态
     * @param degree         移动角度
     * @param distance       移动距离
     * @param status 状态
     */
    void processStick(int stickValueType, int stickDirStatu, int degree, int distance, int status);

    /**
     * 更新状态
     */
    void updateState(boolean isClear);

    /**
     * PC密码
     */
    void showRoomNumber();

    /**
     * 发送文本
     * @param data
     */
    void customSendText(String data);

    /**
     * 发送鼠标事件
     * @param event
     * @param key
     * @param x
     * @param y
     */
    void sendCustomMouseEvent(int event, int x, int y, int key);
}
