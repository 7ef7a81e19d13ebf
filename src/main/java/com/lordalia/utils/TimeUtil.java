package com.lordalia.utils;

import android.content.Context;

import com.lordalia.ysdk.utils.PreferenceUitl;

/**
 * 新用户时间段的计算
 */
public class TimeUtil {
    //一天的毫秒数
    public static final long day = 24 * 60 * 60 * 1000L;
    private static final String FIRST_START_TIME = "firstStartTime";

    //距首次启动的时长，毫秒
    public static long getDifferenceTime(Context context) {
        PreferenceUitl pref = PreferenceUitl.getInstance(context);
        long now = System.currentTimeMillis();
        long firstStartTime = pref.getLong(FIRST_START_TIME, 0);
        if (firstStartTime == 0) {
            firstStartTime = now;
            pref.saveLong(FIRST_START_TIME, now);
        }
        return now - firstStartTime;
    }
}
