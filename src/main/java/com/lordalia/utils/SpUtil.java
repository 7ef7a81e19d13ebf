/*
 * Process-wide wrapper over the private SharedPreferences file "PREFERENCE_PLUGIN_CL", with typed
 * getters and setters. The instance is created once under double-checked locking. Every write goes
 * through one shared Editor and is committed synchronously, so it is stored when the call returns.
 */
package com.lordalia.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor edit;
    private static volatile SpUtil mInstance;
    /**
     * Overwritten by every getInstance call but read only by the constructor, so only the first
     * caller's context decides where the file is opened.
     */
    private static Context context;

    private SpUtil() {
        preferences = context.getSharedPreferences("PREFERENCE_PLUGIN_CL", Context.MODE_PRIVATE);
        edit = preferences.edit();
    }

    public static SpUtil getInstance(Context context) {
        SpUtil.context = context;
        if (mInstance == null) {
            synchronized (SpUtil.class) {
                if (mInstance == null) {
                    mInstance = new SpUtil();
                }
            }
        }
        return mInstance;
    }

    public void putString(String key, String val) {
        edit.putString(key, val).commit();
    }

    public String getString(String key, String val) {
        return preferences.getString(key, val);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        edit.putBoolean(key, value).commit();
    }

    public void putInt(String key, int val) {
        edit.putInt(key, val).commit();
    }

    public int getInt(String key, int val) {
        return preferences.getInt(key, val);
    }

    public void remove(String key) {
        edit.remove(key).commit();
    }

    public void clear() {
        edit.clear().commit();
    }
}
