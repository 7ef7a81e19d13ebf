package com.privilin.hmcp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the SDK keeps across starts.
 */
public class DataUtils {
    private static final String PREFERENCES_NAME = "privilin_hmcp_data";
    private static volatile DataUtils sInstance;
    private final SharedPreferences mPreferences;

    private DataUtils(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static DataUtils getSharedInstance(Context context) {
        if (sInstance == null) {
            synchronized (DataUtils.class) {
                if (sInstance == null) {
                    sInstance = new DataUtils(context);
                }
            }
        }
        return sInstance;
    }

    public long getPreferences(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    public void putPreferences(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }
}
