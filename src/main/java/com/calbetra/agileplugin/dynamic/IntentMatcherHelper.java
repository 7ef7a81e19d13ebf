/*
 * Tests an intent against a list of IntentFilter objects and answers true as soon as one filter
 * matches; a null or empty list never matches.
 */
package com.calbetra.agileplugin.dynamic;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.util.List;
import java.util.Set;

public class IntentMatcherHelper {
    private static final String TAG = "IntentMatcherHelper";
    private static final boolean DEBUG = false;
    public static boolean matchesAnyFilter(Context context, Intent intent, List<IntentFilter> filters) {
        if (filters == null || filters.size() <= 0) {
            return false;
        }

        String action = intent.getAction();
        // For content: data with no explicit type, this asks the ContentResolver for the MIME
        // type.
        String type = intent.resolveTypeIfNeeded(context.getContentResolver());
        Uri data = intent.getData();
        String scheme = intent.getScheme();
        Set<String> categories = intent.getCategories();

        for (IntentFilter intentFilter : filters) {
            // IntentFilter.match returns a negative code on failure and a non-negative category on
            // success.
            int match = intentFilter.match(action, type, scheme, data, categories, "ComponentList");
            if (match >= 0) {
                return true;
            }
        }

        return false;
    }
}
