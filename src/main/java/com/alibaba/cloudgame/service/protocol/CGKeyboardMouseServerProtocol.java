/*
 * Routes Android keyboard, mouse and touch events; isMousePid gives a yes or no answer for a
 * single MotionEvent.
 */
package com.alibaba.cloudgame.service.protocol;

import android.view.KeyEvent;
import android.view.MotionEvent;

public interface CGKeyboardMouseServerProtocol {
    void dispatchKeyEventKeyboard(KeyEvent keyEvent);
    void dispatchGenericMotionEventMouse(MotionEvent motionEvent);
    void defaultTouchEventMouse(MotionEvent motionEvent);
    boolean isMousePid(MotionEvent ev);
}
