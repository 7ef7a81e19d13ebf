/*
 * Key-event interception hook that LaunchParameter carries; an implementation returns a boolean
 * decision for each event.
 */
package com.lordalia.ysdk.bridge;

import android.view.KeyEvent;

/**
 * @Description 按键分发拦截
 */
public interface DispatchKeyEventInterceptor {
    boolean dispatchKeyEvent(KeyEvent event);
}
