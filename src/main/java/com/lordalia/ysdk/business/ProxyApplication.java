/*
 * Carries an Application's lifecycle for the SDK: the host Application forwards attachBaseContext,
 * onCreate and onConfigurationChanged to it. attachBaseContext must run first, since it records
 * the package name, installs MultiDex and builds an optional listener from manifest meta-data.
 * onCreate then notifies that listener, initializes YTSSDK and registers foreground/background
 * logging. onConfigurationChanged is passed on to the listener when one exists.
 */
package com.lordalia.ysdk.business;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.lordalia.pay.virtual.IApplicationListener;
import com.lordalia.ysdk.api.YTSSDK;
import com.lordalia.ysdk.utils.AppFrontBackHelper;

public class ProxyApplication {
    /**
     * Manifest meta-data key whose value names an IApplicationListener class. A leading dot is
     * resolved against the package name.
     */
    private static final String PROXY_NAME = "XY_APPLICATION_PROXY_NAME";
    Application app;

    public ProxyApplication(Application application) {
        this.app = application;
    }

    /**
     * Set in attachBaseContext and read by initProxyApplication to expand relative class names.
     */
    private String DEFAULT_PKG_NAME;
    private IApplicationListener listener;

    public void onCreate() {
        MultiDex.install(app);
        // listener is null when attachBaseContext has not run, no meta-data is set, or the class
        // failed to load.
        if (listener != null)
            listener.onProxyCreate();
        YTSSDK.getInstance().init(app);
        //前后台
        AppFrontBackHelper appFrontBackHelper = new AppFrontBackHelper();
        appFrontBackHelper.register(app, new AppFrontBackHelper.OnAppStatusListener() {
            //应用处于前台
            @Override
            public void onFront() {
                Log.i("info", "前台");
            }

            //应用处于后台
            @Override
            public void onBack() {
                Log.i("onBack", "后台");
            }
        });
    }

    public void attachBaseContext(Context base) {
        // Must be set before initProxyApplication, which reads it.
        DEFAULT_PKG_NAME = base.getPackageName();
        MultiDex.install(base);
        // Meta-data is looked up through the app passed to the constructor, not through base.
        listener = initProxyApplication();
        if (listener != null) {
            listener.onProxyAttachBaseContext(base);
        }
    }


    public void onConfigurationChanged(Configuration newConfig) {
        if (listener != null) {
            listener.onProxyConfigurationChanged(newConfig);
        }
    }

    private IApplicationListener initProxyApplication() {
        String pkgName = getMetaData(app, PROXY_NAME);
        // getMetaData returns "" for a missing key and may return null for a non-string value.
        // Both cases mean no listener.
        if (null == pkgName || TextUtils.isEmpty(pkgName)) {
            return null;
        }
        // With ".MyListener" and package "com.example.game", this becomes
        // "com.example.game.MyListener".
        pkgName = pkgName.startsWith(".") ? (DEFAULT_PKG_NAME + pkgName) : pkgName;
        IApplicationListener listener = null;
        try {
            Class<?> aClass = Class.forName(pkgName);
            // Needs an accessible no-argument constructor. The load failures caught below leave
            // listener null; a class that does not implement IApplicationListener throws an
            // uncaught ClassCastException.
            listener = (IApplicationListener) aClass.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return listener;
    }


    public static String getMetaData( Application application, String key) {
        PackageManager packageManager = application.getPackageManager();
        String pkgName = application.getPackageName();
        Bundle metadata = getAppMetaDataBundle(packageManager, pkgName);
        if (metadata != null && metadata.containsKey(key)) {
            // Bundle.getString returns null when the value under the key is not a String.
            return metadata.getString(key);
        }
        return "";
    }

    /**
     * 获取metadata数据
     */
    private static Bundle getAppMetaDataBundle( PackageManager packageManager,  String pkgName) {
        Bundle metaData = null;
        try {
            // A missing package is logged and yields a null bundle, which getMetaData treats as
            // absent.
            metaData = packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getMetaDataBundle", e.getMessage(), e);
        }
        return metaData;
    }
}
