/*
 * Reads device facts for reporting: build fields, CPU model, core count and maximum frequency,
 * memory sizes, and a device identifier. The Build getters wrap each field read in a try block and
 * return an empty string, or 0, if it throws. CPU and memory values come from parsing /proc and
 * /sys text files. getIMEI picks an identifier through a fallback chain of private helpers and
 * never returns an empty string.
 */
package com.eldero.cas.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * 设备信息工具类
 */
@SuppressWarnings("all")
public class DeviceUtil {

    private static final String TAG = "DeviceUtil";

    /**
     * Last-resort identifier from getIMEI when every source is empty or throws.
     */
    private static final String UNKNOWN = "unknown";

    /**
     * Device manufacturers
     */
    public static String getDeviceManufacturer() {
        String name = "";
        try {
            name = Build.MANUFACTURER;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.getMessage());
        }
        return name;
    }

    /**
     * Device product
     */
    public static String getDeviceProduct() {
        String name = "";
        try {
            name = Build.PRODUCT;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.getMessage());
        }
        return name;
    }

    /**
     * Device brand
     */
    public static String getDeviceBrand() {
        String model = "";
        try {
            model = Build.BRAND;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.getMessage());
        }
        return model;
    }

    /**
     * 设备型号
     */
    public static String getDeviceModel() {
        String model = "";
        try {
            model = Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.getMessage());
        }
        return model;
    }

    /**
     * SDK level
     */
    public static int getBuildLevel() {
        int level = 0;
        try {
            level = Build.VERSION.SDK_INT;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.getMessage());
        }
        return level;
    }

    /**
     * System version
     */
    public static String getBuildVersion() {
        String version = "";
        try {
            version = Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.getMessage());
        }
        return version;
    }

    /**
     * Device name
     */
    public static String getDeviceName() {
        String name = "";
        try {
            name = Build.DEVICE;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.getMessage());
        }
        return name;
    }

    /**
     * Device board
     */
    public static String getDeviceBoard() {
        String name = "";
        try {
            name = Build.BOARD;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.getMessage());
        }
        return name;
    }

    /**
     * CPU Information
     */
    public static String getDeviceCpuModel() {
        String str = "";
        String num = "";
        String cpuInfo = "";
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            // Scans every line, so if several lines start with Hardware, the last one wins.
            while ((str = br.readLine()) != null)
            {
                if (str.startsWith("Hardware")) {
                    num = str;
                }
            }
            // 取 Hardware 行中 "Hardware" 和 ":" 之后的部分
            String[] result = num.split("\\s+");
            if (result.length > 0) {
                for (int index = 2; index < result.length; index++) {
                    cpuInfo += result[index] + " ";
                }
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.getMessage());
            return "";
        }
        return cpuInfo.trim();
    }

    /**
     * Reads cpu0's maximum frequency as the raw integer in the sysfs file; returns 0 when the file
     * is missing, unreadable or empty.
     */
    public static int getMaxCpuFreq() {
        int result = 0;
        FileReader reader = null;
        BufferedReader bf = null;
        try {
            String path = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

            reader = new FileReader(path);
            bf = new BufferedReader(reader);
            String line = bf.readLine();
            if (line != null) {
                result = Integer.parseInt(line.trim());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, e.getMessage());
                }
            }
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Total memory
     */
    public static String getTotalMemorySize(Context context) {
        long blockSize = 0;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            // Only the first line of /proc/meminfo is read, e.g. "MemTotal: 2048 kB" splits to
            // [MemTotal:, 2048, kB], and index 1 is taken as kilobytes.
            String memSize = br.readLine().split("\\s+")[1];
            // Multiplying by 1024L works in long, so 2048 kB becomes 2097152 bytes without int
            // overflow; on IOException the size stays 0.
            blockSize = Integer.valueOf(memSize) * 1024L;
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.getMessage());
        }
        return Formatter.formatFileSize(context, blockSize);
    }

    /**
     * 获取设备的imei号
     *
     * @param context
     */
    public static String getIMEI(Context context) {
        String uuId = "";
        try {
            // From Android Q on, the Android ID is tried first; on older releases the telephony
            // device ID is tried first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                uuId = DeviceUtil.getAndroidId(context);
            } else {
                uuId = DeviceUtil.getDeviceId(context);
            }
            // Fallback order when the first choice is empty: Android ID, then the build serial,
            // then UNKNOWN. Any exception on the way also yields UNKNOWN.
            if (TextUtils.isEmpty(uuId)) {
                uuId = DeviceUtil.getAndroidId(context);
                if (TextUtils.isEmpty(uuId)) {
                    uuId = DeviceUtil.getDeviceSerial();
                    if (TextUtils.isEmpty(uuId)) {
                        uuId = UNKNOWN;
                    }
                }
            }
        } catch (Exception e) {
            uuId = UNKNOWN;
            e.printStackTrace();
            LogUtils.e(TAG, e.getMessage());
        }

        return uuId;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    private static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // From Android M on, READ_PHONE_STATE is a runtime permission; without it an empty
            // string is returned, which sends getIMEI to its fallbacks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return "";
                }
                deviceId = tm.getDeviceId();
            } else {
                deviceId = tm.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.getMessage());
        }
        return deviceId;
    }

    private static String getDeviceSerial() {
        String serial = "";
        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.getMessage());
        }
        return serial;
    }

    @SuppressLint("HardwareIds")
    private static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.getMessage());
        }
        return androidId;
    }

    /**
     * 获取cpu核心数
     *
     * @return
     */
    public static int getDeviceCPUCores() {
        // Gets the number of cores available in this device, across all processors.
        // Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
        int cores;
        try {
            // Counts the entries under /sys/devices/system/cpu whose whole name is "cpu" plus one
            // digit, so cpu0 and cpu7 count, while cpufreq and cpuidle do not.
            cores = new File("/sys/devices/system/cpu/").listFiles(new CpuDirFilter()).length;
        } catch (Exception e) {
            // Any failure, including listFiles returning null, reports a single core.
            cores = 1;
            e.printStackTrace();
            LogUtils.e(TAG, e.getMessage());
        }
        return cores;

    }

    static class CpuDirFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            // Pattern.matches requires the entire name to match, not just a prefix.
            return Pattern.matches("cpu[0-9]", file.getName());
        }
    }

    // 获取可用内存大小
    public static String getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Formats the system's available-memory figure in bytes as a human-readable size string
        // for the context's locale.
        return Formatter.formatFileSize(context, mi.availMem);
    }

}
