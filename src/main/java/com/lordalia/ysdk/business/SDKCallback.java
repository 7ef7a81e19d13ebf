/*
 * Abstract base for SDKInterface implementations: it supplies SDKCore's event observable, sends
 * event values to UMEvent with the Context given at construction, and forwards plugin messages to
 * the native side. logout and the third-party login callbacks do nothing here, so subclasses
 * override only what they need.
 */
package com.lordalia.ysdk.business;

import android.content.Context;

import com.lordalia.ysdk.bridge.SDKInterface;
import com.lordalia.ysdk.core.SDKCore;

import java.util.Map;
import java.util.Observable;

public abstract class SDKCallback implements SDKInterface {

    private Context mContext;

    public SDKCallback(Context context) {
        mContext = context;
    }

    @Override
    public Observable getEventObservable() {
        return SDKCore.getEventObservable();
    }

    @Override
    public void onEventValue(String eventId, String label, Map<String, String> map, int value) {
        UMEvent.onEventValue(mContext, eventId, label, map, value);
    }

    @Override
    public void onPluginMessage(String path) {
        // 转发给native层
        try {
            // Throwable is caught so an UnsatisfiedLinkError, raised when no native library binds
            // this method, is printed instead of crashing.
            SdkHelper.nativeAndroidMessage(path);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void logout() {
    }

    @Override
    public void thirdLogin(int channelType, String openId, int age, int gender, int level, String name, String pictureUrl) {
    }

    @Override
    public void thirdLoginComplete(boolean isLogin) {
    }
}
