/*
 * Hook points for input events and game messages. Mouse and keyboard each have a default and a
 * custom variant, with keyboard input as key code and action ints. Gamepad, touch and string
 * messages have one method each.
 */
package com.alibaba.cloudgame.service.protocol;

import android.view.MotionEvent;

import com.alibaba.cloudgame.service.model.CGCustomGamepadEventObj;
import com.alibaba.cloudgame.service.model.CGMouseEventObj;

public interface CGISVHookProtocol {
    void onMouseEvent(CGMouseEventObj mouseEvent);
    void onCustomMouseEvent(CGMouseEventObj mouseEvent);
    void onKeyBoardEvent(int keyCode, int action);
    void onCustomKeyBoardEvent(int keyCode, int action);
    void onGamepadEvent(CGCustomGamepadEventObj eventObj);
    void onTouchEvent(MotionEvent motionEvent);
    void sendMSGToGame(String msg);
}
