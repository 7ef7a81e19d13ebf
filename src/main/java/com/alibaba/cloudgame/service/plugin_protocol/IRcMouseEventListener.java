package com.alibaba.cloudgame.service.plugin_protocol;

/**
 * Stream Engine 遥控插件，鼠标事件监听。
 *
 */

public interface IRcMouseEventListener {
    /**
     * @param eventType
     * @param xfactor
     * @param yfactor
     * @param buttonCode
     * @param wheelDelta
     */
    void onMouseEvent(int eventType, int xfactor, int yfactor, int buttonCode, int wheelDelta);
}
