/*
 * Stick listener that receives axis updates from a view and can request vibration.
 */
package com.alibaba.cloudgame.service.plugin_protocol;

import android.view.View;

/**
 * Stream Engine 遥控插件，摇杆事件监听。
 */
public interface IRcStickEventListener {
     void onUpdateAxis(View view, int xAxis, int yAxis, boolean hasCallBack);
     void vibrateIf();
}
