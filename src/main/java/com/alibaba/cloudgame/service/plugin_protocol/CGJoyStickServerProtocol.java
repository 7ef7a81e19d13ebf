/*
 * Server side for phone joystick clients. After init with a Context and a control type, a
 * CGReceiveListener receives the client input. broadcastGamePadInfo announces the pad, the client
 * count and list report connections, and injectKeyCmd sends key commands to the clients.
 */
package com.alibaba.cloudgame.service.plugin_protocol;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedList;

public interface CGJoyStickServerProtocol {

    /**
     * init
     */
    void init(Context context, int steamControlType);

    /**
     * 客户端的数据
     * @param listener
     */
    void setJoySticklistener(CGReceiveListener listener);

    /**
     * 广播GamePad信息
     */
    void broadcastGamePadInfo();

    /**
     * 释放
     */
    void drestyoy();

    /**
     * 重置手柄信息
     */
    void resetGamePadInfo();

    /**
     * 数据获取
     */
    HashMap<String, String> getCustomGamePadInfo();

    /**
     * 获取client数量
     */
    int getClientCount();

    /**
     * 手机连接列表
     */
    LinkedList<String> getClientList();

    /**
     * 服务端向client发送信息
     *
     */
    void injectKeyCmd(int keyEvent, int keyValue, int keyStatus);
}
