/*
 * Default key interceptor that logs each call and returns false for every event; a game changes
 * the return value to suit its own needs.
 */
package com.lordalia.ysdk.bridge;

import android.view.KeyEvent;

import com.lordalia.pay.virtual.utils.LOG;

/**
 * @Description 按键分发拦截，通过LaunchParameter#setDispatchKeyEventInterceptor设置
 */
public class DispatchKeyEventInterceptorImpl implements DispatchKeyEventInterceptor {

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LOG.i("wj", "dispatchKeyEvent=======");

        // 可根据游戏需要配置，具体返回值视游戏业务而定。
        return false;
    }
}
