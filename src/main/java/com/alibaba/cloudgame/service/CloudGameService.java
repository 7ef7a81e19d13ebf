/*
 * Process-wide registry that maps a class's fully qualified name to one service object, which the
 * static helpers use to look services up. Registering a name already present replaces the earlier
 * object. Looking up an absent name gives null, and removing one does nothing.
 */
package com.alibaba.cloudgame.service;

import android.support.annotation.NonNull;

import java.util.HashMap;

public class CloudGameService {

    private static CloudGameService     sInstance = new CloudGameService();
    private HashMap<String, Object> mServices = new HashMap<String, Object>(12);

    public static boolean registerService(@NonNull Class clazz, @NonNull Object service) {
        sInstance.mServices.put(clazz.getName(), service);
        return true;
    }

    /**
     * 获取服务Service，如果未匹配到，返回null
     */
    public static <T> T getService(@NonNull Class<T> service) {
        String clsName = service.getName();
        if (sInstance.mServices.containsKey(clsName)) {
            return (T)sInstance.mServices.get(clsName);
        }
        return null;
    }

    public static void unRegisterService(@NonNull Class clazz) {
        String clsName = clazz.getName();
        if (sInstance.mServices.size() > 0 && sInstance.mServices.containsKey(clsName)) {
            sInstance.mServices.remove(clsName);
        }

    }
}
