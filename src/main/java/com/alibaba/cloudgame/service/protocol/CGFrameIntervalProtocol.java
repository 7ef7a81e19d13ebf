/*
 * Callback that receives a frame as an Android Bitmap; CGISVCallBackProtocol declares a method
 * with the same signature.
 */
package com.alibaba.cloudgame.service.protocol;

import android.graphics.Bitmap;

public interface CGFrameIntervalProtocol {
    void onFrameIntervalAvailable(Bitmap frameInterval);
}
