package com.lordalia.pay.virtual;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 接入方的 Application 监听，由 meta-data XY_APPLICATION_PROXY_NAME 指定类名
 */
public interface IApplicationListener {

    void onProxyCreate();

    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration config);
}
