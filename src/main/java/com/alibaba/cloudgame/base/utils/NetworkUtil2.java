package com.alibaba.cloudgame.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import java.net.InetAddress;

public class NetworkUtil2 {

    /**
     * 当前网络已连接且可用
     */
    public static boolean isNetworkAccessible(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.isAvailable();
    }

    /**
     * 只看系统的连接状态，不做探测
     */
    public static boolean isNetworkConnectedWithoutPing(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * 在 timeout 毫秒内每隔 interval 毫秒探测一次 ip，返回 (是否可达, (耗时, 异常))
     */
    public static Pair<Boolean, Pair<Long, Exception>> checkAccessAble(String ip, int timeout, int interval) {
        long start = System.currentTimeMillis();
        Exception error = null;
        boolean reachable = false;
        try {
            InetAddress address = InetAddress.getByName(ip);
            while (!reachable && System.currentTimeMillis() - start < timeout) {
                reachable = address.isReachable(Math.max(1, timeout - (int) (System.currentTimeMillis() - start)));
                if (!reachable && interval > 0) {
                    Thread.sleep(interval);
                }
            }
        } catch (Exception e) {
            error = e;
        }
        return new Pair<>(reachable, new Pair<>(System.currentTimeMillis() - start, error));
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
