package com.lordalia.ysdk.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * 插件 SDK 的文件位置：files/sdk/{config.properties, dex, res, plugin.dat, libs/<abi>}
 */
public class Global {

    public static File sdkRootFile(Context context) {
        return new File(context.getFilesDir(), "sdk");
    }

    public static File cfgFile(Context context) {
        return new File(sdkRootFile(context), "config.properties");
    }

    public static File dexFile(Context context) {
        return new File(sdkRootFile(context), "dex");
    }

    public static File resFile(Context context) {
        return new File(sdkRootFile(context), "res");
    }

    public static File sdkFile(Context context) {
        return new File(sdkRootFile(context), "plugin.dat");
    }

    public static File libsFile(Context context) {
        return new File(sdkRootFile(context), "libs");
    }

    public static File armFile(Context context) {
        return new File(libsFile(context), Build.SUPPORTED_ABIS[0]);
    }

    public static String getUUID(Context context) {
        return DeviceState.get(context).getPhoneId();
    }

    /**
     * 剩余时间，如 "1分5秒"
     */
    public static String lastTime(int seconds) {
        if (seconds >= 3600) {
            return seconds / 3600 + "小时" + seconds % 3600 / 60 + "分";
        }
        if (seconds >= 60) {
            return seconds / 60 + "分" + seconds % 60 + "秒";
        }
        return seconds + "秒";
    }
}
