package com.alibaba.cloudgame.base.utils;

import android.content.Context;

/**
 * SDK 本地存储，未保存的 key 返回 ""
 */
public class StorageTools {
    private static final String PREFERENCE_NAME = "cloudgame_paas_sdk";

    public static String getPreference(Context context, String key) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void savePreference(Context context, String key, String value) {
        if (context != null) {
            context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
        }
    }
}
