/*
 * Success or failure callback that YTSSDKImpl uses for login results and the exit notification.
 */
package com.lordalia.ysdk.api;

import android.os.Bundle;

public interface ResultCallback {

    void onFailure(int errorCode, String errorMsg);

    void onSuccess(Bundle data);
}
