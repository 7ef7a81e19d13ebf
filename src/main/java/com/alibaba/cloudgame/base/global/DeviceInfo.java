package com.alibaba.cloudgame.base.global;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报用的终端信息
 */
public class DeviceInfo {
    public Map<String, Object> deviceInfo = new HashMap<>();

    public DeviceInfo(Context context) {
        deviceInfo.put("os", "android");
        deviceInfo.put("os_version", Build.VERSION.RELEASE);
        deviceInfo.put("device_brand", Build.BRAND);
        deviceInfo.put("device_model", Build.MODEL);
        deviceInfo.put("app_package", context.getPackageName());
    }

    public String getCarrier(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? "" : manager.getNetworkOperatorName();
    }
}
