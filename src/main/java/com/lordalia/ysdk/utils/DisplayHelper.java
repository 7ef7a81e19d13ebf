package com.lordalia.ysdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 按屏幕短边缩放设计尺寸（设计稿短边 1080）
 */
public class DisplayHelper {
    private static final int DESIGN_MIN_WIDTH = 1080;
    private static DisplayHelper instance;
    private final int minWidth;

    private DisplayHelper(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        minWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static synchronized DisplayHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DisplayHelper(context.getApplicationContext());
        }
        return instance;
    }

    public int getSizeByMinWidth(int size) {
        return Math.round((float) size * minWidth / DESIGN_MIN_WIDTH);
    }
}
