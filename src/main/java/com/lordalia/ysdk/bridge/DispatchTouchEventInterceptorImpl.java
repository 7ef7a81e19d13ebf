/*
 * Default touch interceptor that logs each call and returns false for every event; a game changes
 * the return value to suit its own needs.
 */
package com.lordalia.ysdk.bridge;

import android.view.MotionEvent;

import com.lordalia.pay.virtual.utils.LOG;

/**
 * @Description 触摸事件分发拦截，通过LaunchParameter#setDispatchTouchEventInterceptor设置
 */
public class DispatchTouchEventInterceptorImpl implements DispatchTouchEventInterceptor {

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        LOG.i("wj", "dispatchTouchEvent====");

        // 可根据游戏需要配置，具体返回值视游戏业务而定。
        return false;
    }
}
