package com.lordalia.ysdk.utils;

import android.content.Context;

import com.lordalia.pay.virtual.utils.LOG;

import java.io.InputStream;
import java.util.Properties;

/**
 * 应用配置，读自 assets/ysdk_config.properties（appId、渠道、协议地址、云类型、服务器地址等）
 */
public class ChannelUtils {
    public static final String CONFIG_FILE = "ysdk_config.properties";
    private static Properties config;

    public static synchronized Properties getConfig(Context context) {
        if (config == null && context != null) {
            Properties properties = new Properties();
            try (InputStream in = context.getApplicationContext().getAssets().open(CONFIG_FILE)) {
                properties.load(in);
            } catch (Exception e) {
                LOG.e("ChannelUtils", "read " + CONFIG_FILE + " fail:" + e.getMessage());
            }
            config = properties;
        }
        return config == null ? new Properties() : config;
    }

    public static String getValue(Context context, String key) {
        return getConfig(context).getProperty(key, "").trim();
    }

    public static String getXiaoYSDKChannel(Context context) {
        return getChannelWithAsset(context);
    }

    public static String getChannelWithAsset(Context context) {
        return getValue(context, "channel");
    }

    public static String getPrivacyWithAsset(Context context) {
        return getValue(context, "privacyUrl");
    }
}
