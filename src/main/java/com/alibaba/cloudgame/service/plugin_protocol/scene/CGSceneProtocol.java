/*
 * Declares the contract for a scene component tied to an Activity. init and destroy bracket its
 * use, and key events are dispatched into it. Its key and mouse output goes to the OnKeyEvent
 * given to registerMouseEvent, and its logging goes to an ISceneLog.
 */
package com.alibaba.cloudgame.service.plugin_protocol.scene;

import android.app.Activity;
import android.view.KeyEvent;

public interface CGSceneProtocol {

    void init(Activity activity);

    void destroy();

    boolean isEnabled();

    boolean onBackPressed();

    boolean isFocusMode();

    void registerMouseEvent(OnKeyEvent onKeyEvent);

    void dispatchKeyEvent(int event, KeyEvent keyEvent);

    void setEnabled(boolean enabled);

    void setFocusable(boolean focusable);

    void setLogout(ISceneLog sceneLog);

    void setLogEnabled(boolean logEnabled);
}
