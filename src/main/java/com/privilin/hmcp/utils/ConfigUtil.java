package com.privilin.hmcp.utils;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.WindowManager;

/**
 * Facts of the device the play depends on: the screen, the network, the bit rate a play needs.
 */
public class ConfigUtil {

    /**
     * lowest measured speed, in kbit/s, that a play may start with
     */
    public static final int MINIMUM_PLAY_BIT_RATE = 2000;

    /**
     * the current network: "wifi", "mobile", "ethernet", "other" or "none"
     */
    public static volatile String sNetType = "none";

    /**
     * The full size of the screen, system bars included.
     */
    public static void getScreenSize(Context context, Point outSize) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealSize(outSize);
    }

    public static int getScreenWidth(Context context) {
        Point size = new Point();
        getScreenSize(context, size);
        return size.x;
    }

    public static int getScreenHeight(Context context) {
        Point size = new Point();
        getScreenSize(context, size);
        return size.y;
    }

    /**
     * @param bitRate the measured speed in kbit/s
     */
    public static boolean isAllowedPlay(int bitRate) {
        return bitRate >= MINIMUM_PLAY_BIT_RATE;
    }

    /**
     * Takes the network the device is on now; the reports carry it.
     */
    public static void updateNetInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            sNetType = "none";
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            sNetType = "wifi";
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            sNetType = "mobile";
        } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            sNetType = "ethernet";
        } else {
            sNetType = "other";
        }
    }
}
