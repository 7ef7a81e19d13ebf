/*
 * Callback passed to launch: it reports whether SDK startup succeeded and the result of each
 * logout.
 */
package com.lordalia.ysdk.api;

import android.os.Bundle;

public interface LaunchCallback {

    /**
     * 启动回调
     * @param successful 是否启动成功
     */
    void onComplete(boolean successful);

    void onLogoutFailure(int errorCode, String errorMsg);

    void onLogoutSuccess(Bundle data);
}
