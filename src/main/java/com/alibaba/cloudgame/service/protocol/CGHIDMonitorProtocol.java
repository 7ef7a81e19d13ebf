/*
 * Observer for input activity: mouse, keyboard and touch callbacks carry an account id, and
 * gamepad events do not. Periodic data arrives as a map, setReceiveDateTime takes an int, and
 * onDestroy ends the observer.
 */
package com.alibaba.cloudgame.service.protocol;

import android.view.MotionEvent;

import com.alibaba.cloudgame.service.model.CGCustomGamepadEventObj;
import com.alibaba.cloudgame.service.model.CGMouseEventObj;

import java.util.Map;

public interface CGHIDMonitorProtocol {
    void onMouseEvent(String accountId, CGMouseEventObj mouseEventObj);
    void onKeyBoardEvent(String accountId, int keyCode, int action);
    void onTouchEvent(String accountId, MotionEvent motionEvent);
    void onGamepadEvent(CGCustomGamepadEventObj eventObj);
    void onIntervalReportData(Map<String, Object> data);
    void setReceiveDateTime(int receiveDateTime);
    void onDestroy();

}
