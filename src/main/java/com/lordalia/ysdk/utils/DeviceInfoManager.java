/*
 * Static helpers that report device, system and app details for an Android app. Storage figures
 * come from StatFs on the data directory, and memory comes from ActivityManager or from scanning
 * /proc/meminfo. CPU data comes from the CpuInfo singleton, /proc/cpuinfo and the cpuN entries
 * under /sys. Build and PackageManager supply identity fields, which getDeviceInfo and getOsInfo
 * join into labelled, CRLF-separated text. Several methods return 0, "-1", an empty string or null
 * rather than throwing when a source cannot be read.
 */
package com.lordalia.ysdk.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class DeviceInfoManager {
    private static final String TAG = "DeviceState";

    private Context mContext;

    /**
     * Get the internal data partition space
     *
     * @return formatted size for "availableSpace", "useredSpace" or "totalSpace", otherwise an empty string
     */
    public static String getInternalSpace(Context context, String state) {
        // StatFs is built on the data partition's path, and block size times a block count gives
        // bytes.
        String sdcard = Environment.getDataDirectory().getPath();
        Log.d(TAG, "root path is " + sdcard);
        StatFs statFs = new StatFs(sdcard);
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        long blocks = statFs.getBlockCount();
        String totalMem = "";
        // The state must be non-null, since a switch on a String calls its hashCode; an unknown
        // key returns the empty string.
        switch (state) {
            //可用空间
            case "availableSpace":
                // getAvailableBlocks counts only blocks free to ordinary apps, which can be fewer
                // than all free blocks.
                totalMem = Formatter.formatFileSize(context, blockSize * availableBlocks);
                break;
            //已用空间
            case "useredSpace":
                // Used space is total blocks minus blocks available to apps; formatFileSize turns
                // the byte count into a short human-readable size.
                totalMem = Formatter.formatFileSize(context, blockSize * (blocks - availableBlocks));
                break;
            //总空间
            case "totalSpace":
                totalMem = Formatter.formatFileSize(context, blockSize * blocks);
                break;
            default:
                break;
        }
        return totalMem;
    }

    /**
     * Get the available space of the internal data partition
     *
     * @return available space in MB
     */
    public static String getInternalSpace(Context context) {
        String sdcard = Environment.getDataDirectory().getPath();
        Log.d(TAG, "root path is " + sdcard);
        StatFs statFs = new StatFs(sdcard);
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        long blocks = statFs.getBlockCount();
        // Divides bytes by 1024 twice, truncating, to get MiB; e.g. 262144 blocks of 4096 bytes
        // give 1024.
        long totalMem = blockSize * availableBlocks / 0x400 / 0x400;
        return String.valueOf(totalMem);
    }

    /**
     * Get the max OpenGL Version
     *
     * @return the max open gl version
     */
    public static String getMaxOpenGlVersion(Context context) {
        String version = "-1";
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ConfigurationInfo info = am.getDeviceConfigurationInfo();
            // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the
            // lower 16; 0x30002 in hex reads "30002", and replacing "000" yields "3.2". Without
            // the activity service, "-1" is returned.
            int mOpenGLVersion = info.reqGlEsVersion;
            version = "OpenGL ES " + Integer.toHexString(mOpenGLVersion).replace("000", ".");
        }
        return version;
    }

    public static String getCpuString() {
        String cpuString;
        CpuInfo cpuInfo = CpuInfo.getInstance();
        CpuInfo.Cpu cpu = cpuInfo.getCpu();
        StringBuilder stringBuilder = new StringBuilder();
        // Commas are stripped from both names; the processor name is appended only when the
        // hardware name is empty.
        String str = cpu.getHardware().replace(",", "");
        String processor = cpu.getProcessor().replace(",", "");
        stringBuilder.append(str);
        List<CpuInfo.CpuCore> cpuCores = cpu.getCpuCores();
        // Without a core list, only the hardware name is returned; otherwise, e.g., hardware "ABC,
        // X1", 8 cores and 2016000 kHz give "ABC X1 Cores 8 2.02GHz".
        if (cpuCores != null) {
            if (TextUtils.isEmpty(str)) {
                stringBuilder.append(processor);
            }
            stringBuilder.append(" ");
            stringBuilder.append("Cores ");
            stringBuilder.append(cpuCores.size());
            stringBuilder.append(" ");
            stringBuilder.append(cpuInfo.getMaxCpu());
            stringBuilder.append("GHz");
        }
        cpuString = stringBuilder.toString();
        return cpuString;
    }

    /**
     * 获取公约数
     *
     * @return 公约数
     */
    private static int getNumber(int pitch, int size) {
        // Greatest common divisor by repeated subtraction, which needs two positive inputs; e.g.
        // (12, 8) becomes (4, 8), then (4, 4), and returns 4.
        if (pitch == size) {
            return pitch;
        }
        int max = pitch > size ? pitch : size;
        int min = pitch >= size ? size : pitch;
        return getNumber(max - min, min);
    }

    /**
     * 通过配置的方式获取总内存
     *
     * @return 总内存（字节）
     */
    public static long getTotalMemoryByConfig() {
        long memory;
        // Returns MemTotal in bytes, or 0 if /proc/meminfo cannot be read or has no such line.
        memory = getMemInfoIype("MemTotal");
        return memory;
    }

    /**
     * 通过Api获取闲置的内存，即在不引起swap情况下,长数据类型
     *
     * @return 长数据类型的可利用的内存量
     */
    public static long getFreeMemoryLong(Context context) {
        ActivityManager ama = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo memoryInfo = new MemoryInfo();
        long memSizeLong = 0;
        if (ama != null) {
            ama.getMemoryInfo(memoryInfo);
            // availMem is in bytes; the result stays 0 if the activity service is unavailable.
            memSizeLong = memoryInfo.availMem;
        }
        return memSizeLong;
    }

    /**
     * 通过Api获取总内存， 针对于16及以上的版本，长数据类型
     *
     * @return 长数据类型的总内存量
     */
    @TargetApi(16)
    public static long getTotalMemoryLong(Context context) {
        long memSizeLong = 0;
        try {
            ActivityManager ama = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            MemoryInfo memoryInfo = new MemoryInfo();
            ama.getMemoryInfo(memoryInfo);
            // totalMem is in bytes and exists from API level 16 on; any exception, such as a null
            // service, leaves the result at 0.
            memSizeLong = memoryInfo.totalMem;
        } catch (Exception e) {

        }
        return memSizeLong;
    }

    /**
     * 以行为单位来读取所需要的数据
     * <p>
     * Active:          566240 kB
     *
     * @param type 需要的数据类型的标识 如"MemTotal"; "MemFree"等
     * @return 以字节为单位的值（kB * 1024）
     */
    public static long getMemInfoIype(String type) {
        FileReader fr = null;
        BufferedReader br = null;
        String text;
        long length = 0;
        try {
            fr = new FileReader(MEM_INFO_PATH);
            br = new BufferedReader(fr);
            while ((text = br.readLine()) != null) {
                // Substring match, so the first line containing type anywhere wins and the loop
                // stops there.
                if (text.contains(type)) {
                    String[] strings = text.split("\\s+");
                    // The second whitespace token is the kB figure; e.g. "MemTotal:  3869212 kB"
                    // gives 3869212 × 1024 = 3962073088 bytes.
                    length = Long.parseLong(strings[1]) * 0x400;
                    Log.i(TAG, "length: " + length);
                    break;

                }
            }
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return length;

    }

    /**
     * /proc/meminfo文件，系统内存信息的记录文件
     */
    private static final String MEM_INFO_PATH = "/proc/meminfo";

    /**
     * 以行为单位来读取所需要的CPU信息，并封装在数组中
     *
     * @return 字符串数组
     */
    public static String[] getCpuInfo() {
        String[] dataArray = {"", ""};
        try {
            FileReader fReader = new FileReader("/proc/cpuinfo");

            // Same parsing as CpuInfo.getCpuInfo: 0x2000 is an 8192-char buffer, the first entry
            // gets the first line's tokens from the third on, each with a trailing space, and the
            // second entry gets the third token of the second line.
            BufferedReader bReader = new BufferedReader(fReader, 0x2000);
            String str2 = bReader.readLine();
            String[] strCpuInfo = str2.split("\\s+");
            for (int i = 2; i < strCpuInfo.length; i++) {
                dataArray[0] = dataArray[0] + strCpuInfo[i] + " ";
            }
            str2 = bReader.readLine();

            strCpuInfo = str2.split("\\s+");
            // On an IOException both entries stay empty.
            dataArray[1] += strCpuInfo[2];
            bReader.close();
        } catch (IOException e) {

        }

        return dataArray;
    }

    /**
     * 获取设备名
     */
    public static String getDevice() {
        return android.os.Build.DEVICE;
    }

    /**
     * 获取设备型号
     */
    public static String getPhoneModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取设备平台的api版本
     */
    public static String getPhoneSDK() {
        return android.os.Build.VERSION.SDK;
    }

    /**
     * 获取设备版本号
     */
    public static String getPhoneRelease() {
        return android.os.Build.VERSION.RELEASE;
    }


    /**
     * 获取设电视盒生产商
     */
    public static String getTvFacturerWithoutSpacing() {
        // replaceAll treats " " as a regex matching one space, so each space becomes an
        // underscore.
        return android.os.Build.MANUFACTURER.replaceAll(" ", "_");
    }

    /**
     * 获取设电视盒型号
     */
    public static String getTvModelWithoutSpacing() {
        // Spaces become underscores, as in the manufacturer name.
        return android.os.Build.MODEL.replaceAll(" ", "_");
    }

    /**
     * 获取电视盒厂商信息
     */
    public static String getTvBoxInfo() {
        // E.g. manufacturer "Acme Ltd" and model "Box 2" give "Acme_Ltd_Box_2".
        return getTvFacturerWithoutSpacing() + "_" + getTvModelWithoutSpacing();
    }

    /**
     * 获取应用程序图标
     */
    public static Drawable getAppIcon(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            return ai.loadIcon(pm);
        } catch (Exception e) {
            // Any exception, such as the package not being found, is printed and null is returned;
            // getAppName below works the same way.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取应用程序名称
     */
    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            return ai.loadLabel(pm).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getOrientation(Context context) {
        // Returns the Configuration orientation constant, e.g. ORIENTATION_PORTRAIT or
        // ORIENTATION_LANDSCAPE.
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * Gets the number of cores by counting the cpuN entries in /sys/devices/system/cpu/.
     * Returns 1 on API level 10 and below, 0 if the entries can't be read.
     */
    public static int getNumberOfCPUCores() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            return 1;
        }
        int cores = 0;
        try {
            // listFiles returns null when the directory cannot be listed, which reaches the caught
            // NullPointerException and leaves 0.
            cores = new File("/sys/devices/system/cpu/").listFiles(CPU_FILTER).length;
        } catch (SecurityException e) {
        } catch (NullPointerException e) {
        }
        return cores;
    }

    private static final FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathName) {
            String path = pathName.getName();
            // matches "cpu" followed only by digits
            if (path.startsWith("cpu")) {
                // Every character after "cpu" must be a digit, so "cpu0" and "cpu12" pass while
                // "cpufreq" and "cpuidle" fail; the bare name "cpu" also passes, as the loop runs
                // zero times.
                for (int i = 3; i < path.length(); i++) {
                    if (path.charAt(i) < '0' || path.charAt(i) > '9') {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    public static String getDeviceInfo() {
        String deviceInfo;
        // Reads each Build field once, then prefixes it with its label below.
        String board = android.os.Build.BOARD;
        String bootloader = android.os.Build.BOOTLOADER;
        String brand = android.os.Build.BRAND;
        String device = android.os.Build.DEVICE;
        String display = android.os.Build.DISPLAY;
        String fingerprint = android.os.Build.FINGERPRINT;
        String hardware = android.os.Build.HARDWARE;
        String host = android.os.Build.HOST;
        String id = android.os.Build.ID;
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        String product = android.os.Build.PRODUCT;
        String tags = android.os.Build.TAGS;
        // Build.TIME is the build time in milliseconds since the epoch, reported as a raw number.
        long time = android.os.Build.TIME;
        String type = android.os.Build.TYPE;
        String user = android.os.Build.USER;
        // getRadioVersion can return null, which string concatenation prints as "null".
        String radioVersion = android.os.Build.getRadioVersion();
        String serial = android.os.Build.SERIAL;

        board = "board: " + board;
        bootloader = "bootloader: " + bootloader;
        brand = "brand: " + brand;
        device = "device: " + device;
        display = "display: " + display;
        fingerprint = "fingerprint: " + fingerprint;
        hardware = "hardware: " + hardware;
        host = "host: " + host;
        id = "id: " + id;
        manufacturer = "manufacturer: " + manufacturer;
        model = "model: " + model;
        product = "product: " + product;
        tags = "tags: " + tags;
        String timeInfo = "time: " + time;
        type = "type: " + type;
        String unknown = "unknown: " + android.os.Build.UNKNOWN;
        user = "user: " + user;
        radioVersion = "radioVersion: " + radioVersion;
        serial = "serial: " + serial;
        // Nineteen "label: value" lines joined by CRLF, with no separator after the last.
        deviceInfo = board + "\r\n" + bootloader + "\r\n" + brand + "\r\n" + device + "\r\n" + display + "\r\n" + fingerprint + "\r\n" + hardware + "\r\n" + host + "\r\n" + id + "\r\n" + manufacturer + "\r\n" + model + "\r\n" + product + "\r\n" + tags + "\r\n" + timeInfo + "\r\n" + type + "\r\n" + unknown + "\r\n" + user + "\r\n" + radioVersion + "\r\n" + serial;

        return deviceInfo;
    }

    public static String getOsInfo() {
        // The version name comes from Build.VERSION.INCREMENTAL and the version code from RELEASE,
        // through the getters below.
        String osVersionName = "System Version Name: " + getOsCodeBuildVersionName();
        String osVersionCode = "System Version Code: " + getOsVersionCode();
        String phoneSystemApi = "System API Level: " + android.os.Build.VERSION.SDK_INT;
        // Unlike getDeviceInfo, this text ends with a trailing CRLF.
        return "System: Android" + "\r\n" + osVersionName + "\r\n" + osVersionCode + "\r\n" + phoneSystemApi + "\r\n";
    }

    /**
     * 该API用于返回当前操作系统的内部开发代号
     */
    public static String getOsCodeBuildVersionName() {
        return android.os.Build.VERSION.INCREMENTAL;
    }

    /**
     * 用于返回android操作系统sdk的发行版本。
     */
    public static String getOsVersionCode() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 用于返回sdk的api级别
     */
    public static int getApiLevel() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * 用于返回设备的型号
     */
    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 返回设备的品牌
     */
    public static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * 用于返回设备的硬件制造商。
     */
    public static String getDeviceManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    /**
     * 用于返回手机的无线电固件版本
     */
    public static String getRadioVersion() {
        return android.os.Build.getRadioVersion();
    }
}
