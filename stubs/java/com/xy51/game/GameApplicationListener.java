/*
 * Stand-in for the integrating game: its IApplicationListener (named by the manifest's meta-data
 * XY_APPLICATION_PROXY_NAME) hands its main activity to YTSSDK, as a game does.
 */
package com.xy51.game;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.lordalia.pay.virtual.IApplicationListener;
import com.lordalia.ysdk.api.YTSSDK;

public class GameApplicationListener implements IApplicationListener {

    @Override
    public void onProxyCreate() {
        // YTSSDK.init runs just after this, in the Application's onCreate
        new Handler(Looper.getMainLooper()).post(() -> YTSSDK.getInstance().setCPMainActivity(GameMainActivity.class));
    }

    @Override
    public void onProxyAttachBaseContext(Context base) {
    }

    @Override
    public void onProxyConfigurationChanged(Configuration config) {
    }
}
