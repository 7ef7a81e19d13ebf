/*
 * Forwards Android key and generic motion events for gamepads, each with an int type and a data
 * string.
 */
package com.alibaba.cloudgame.service.protocol;

import android.view.KeyEvent;
import android.view.MotionEvent;

public interface CGGamePadServerProtocol {
    void dispatchKeyEventGP(KeyEvent keyEvent,int type,String data);
    void dispatchGenericMotionEventGP(MotionEvent motionEvent, int type, String data);
}
