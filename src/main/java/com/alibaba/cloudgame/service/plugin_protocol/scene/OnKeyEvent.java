/*
 * Receiver that CGSceneProtocol.registerMouseEvent takes to pass on Android KeyEvent and
 * MotionEvent objects.
 */
package com.alibaba.cloudgame.service.plugin_protocol.scene;

import android.view.KeyEvent;
import android.view.MotionEvent;

public interface OnKeyEvent {
    void sendKeyEvent(KeyEvent keyEvent);

    void sendMouseEvent(MotionEvent motionEvent);
}
