package com.lordalia.utils;

import android.content.Context;

import com.lordalia.ysdk.utils.CpuInfo;
import com.lordalia.ysdk.utils.DeviceInfoManager;

/**
 * 设备信息（云游初始化配置的参数）
 */
public class Tool {

    public static String getSystemModel() {
        return DeviceInfoManager.getDeviceModel();
    }

    public static String getDeviceBrand() {
        return DeviceInfoManager.getDeviceBrand();
    }

    public static String getSystemVersion() {
        return DeviceInfoManager.getPhoneRelease();
    }

    public static String getCPUName() {
        return CpuInfo.getInstance().getCpuInfo()[0].trim();
    }

    public static int getCpuCount() {
        return DeviceInfoManager.getNumberOfCPUCores();
    }

    //总内存，MB
    public static String getRam(Context context) {
        return DeviceInfoManager.getTotalMemoryLong(context) / 1024 / 1024 + "";
    }

    public static String getCPUMaxFreqMHz() {
        return (int) (CpuInfo.getInstance().getMaxCpu() * 1000) + "";
    }
}
