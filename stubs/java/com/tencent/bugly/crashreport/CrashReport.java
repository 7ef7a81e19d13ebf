/*
 * Stand-in for Bugly's crash report (a remote service): records its set-up; crashes stay with the
 * platform's default handler.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    public static String appId;

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        CrashReport.appId = appId;
        Log.i("CrashReport", "init " + appId + " channel " + strategy.channel);
    }

    public static class UserStrategy {
        String channel;

        public UserStrategy(Context context) {
        }

        public void setAppChannel(String channel) {
            this.channel = channel;
        }
    }
}
