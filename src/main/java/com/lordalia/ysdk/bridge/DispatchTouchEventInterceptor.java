/*
 * Touch-event interception hook that LaunchParameter carries; an implementation returns a boolean
 * decision for each motion event.
 */
package com.lordalia.ysdk.bridge;

import android.view.MotionEvent;

/**
 * @Description 触摸事件分发拦截
 */
public interface DispatchTouchEventInterceptor {
    boolean dispatchTouchEvent(MotionEvent motionEvent);
}
