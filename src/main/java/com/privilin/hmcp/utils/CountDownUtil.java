package com.privilin.hmcp.utils;

import android.content.Context;

/**
 * Named count-downs of the SDK (such as "cidCacheTimer"). Nothing in the SDK starts one, so there is none
 * to cancel.
 */
public class CountDownUtil {

    public static void cancel(String name) {
    }

    public static void cancel(String name, Context context) {
    }

    public static void cancelAll() {
    }
}
