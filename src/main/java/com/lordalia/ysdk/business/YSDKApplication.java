/*
 * Application entry point that, after the parent's setup, initializes the YTSSDK singleton with
 * this application and registers a foreground/background listener whose callbacks only write log
 * lines.
 */
package com.lordalia.ysdk.business;

import android.util.Log;

import com.lordalia.pay.virtual.XYApplication;
import com.lordalia.ysdk.api.YTSSDK;
import com.lordalia.ysdk.utils.AppFrontBackHelper;

public class YSDKApplication extends XYApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        YTSSDK.getInstance().init(this);
        new AppFrontBackHelper().register(this,
                new AppFrontBackHelper.OnAppStatusListener() {
                    @Override
                    public void onFront() {
                        Log.i("info", "前台");
                    }

                    @Override
                    public void onBack() {
                        Log.i("onBack", "后台");
                    }
                });
    }
}
