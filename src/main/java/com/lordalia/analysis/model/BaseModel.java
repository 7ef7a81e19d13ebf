/*
 * Base for analytics records: the constructor fills three public snapshots, which Gson serializes
 * by field name. They hold the host app's identity, the device hardware, screen, storage and
 * gamepads, and the time zone, locale and network type. All three are built inside a single try,
 * in order. If one throws, including an unchecked error from StatFs, the exception is only printed
 * and that snapshot and any after it stay null. For example, a failing AppInfo leaves device_info
 * and misc_info null as well.
 */
package com.lordalia.analysis.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.StatFs;
import android.view.InputDevice;

import com.lordalia.analysis.Analysis;
import com.lordalia.ysdk.utils.DeviceState;
import com.lordalia.ysdk.utils.NetworkUtils;
import com.lordalia.analysis.utils.AnalysiDeviceState;
import com.lordalia.analysis.utils.AnalysiFileUtils;
import com.lordalia.analysis.utils.AnalysiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public abstract class BaseModel {
    public AppInfo app_info;

    public DeviceInfo device_info;

    public MiscInfo misc_info;

    protected BaseModel(Context context) {
	try {
	    app_info = new AppInfo(context);
	    device_info = new DeviceInfo(context);
	    misc_info = new MiscInfo(context);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public static final class DeviceInfo {
	public String device_id;

	public String mac_address;

	public String model;

	public String cpu_info;

	public String os;

	public String os_version;

	public Resolution resolution;

	// Hardware
	public String device_board;
	public String device_brand;
	public long device_manutime;
	public String device_manufacturer;
	public String device_manuid;
	public String device_name;

	public GPUInfo gpu_info;

	public List<MountsStorage> mounts_storages;// Mounted storage volumes

	public List<Gamepad> gamepads;

	/**
	 * Anything thrown here propagates to the BaseModel constructor, which leaves device_info null.
	 */
	public DeviceInfo(Context context) throws PackageManager.NameNotFoundException {

	    device_id = DeviceState.get(context).getPhoneId();
	    mac_address = AnalysiDeviceState.getMacAddress(context);
	    model = DeviceState.getTvModelWithoutSpacing();
	    cpu_info = DeviceState.getCpuString();
	    os = "Android";
	    os_version = android.os.Build.VERSION.RELEASE;
	    resolution = new Resolution(context);
	    // Hardware
	    device_board = android.os.Build.BOARD;
	    device_brand = android.os.Build.BRAND;
	    device_manutime = android.os.Build.TIME;
	    device_manufacturer = android.os.Build.MANUFACTURER;
	    device_manuid = android.os.Build.ID;
	    device_name = android.os.Build.MODEL;

	    // GPU
	    gpu_info = new GPUInfo();

	    List<String> devMounts = AnalysiFileUtils.scanDevMounts();
	    for (int i = 0; i < devMounts.size(); i++) {
		// The list is created only when the first mount is found, so with no mounts it stays null
		// rather than empty; Gson omits null fields by default. gamepads works the same way.
		if (mounts_storages == null) {
		    mounts_storages = new ArrayList<MountsStorage>();
		}

		mounts_storages.add(new MountsStorage(devMounts.get(i)));
	    }

	    // Checks every input device the system currently lists and keeps only those
	    // AnalysiUtils.isGamepad accepts.
	    int[] deviceIds = InputDevice.getDeviceIds();
	    for (int deviceId : deviceIds) {
		InputDevice dev = InputDevice.getDevice(deviceId);
		if (AnalysiUtils.isGamepad(dev)) {
		    if (gamepads == null)
			gamepads = new ArrayList<Gamepad>();

		    gamepads.add(new Gamepad(dev));
		}
	    }
	}

	public static final class Resolution {
	    public int width;
	    public int height;

	    public Resolution(Context context) {
		// Takes the array as width at index 0 and height at index 1.
		int[] rect = DeviceState.getRealScreenSize(context);
		width = rect[0];
		height = rect[1];
	    }

	}

	public static final class MountsStorage {
	    public long free;
	    public long total;

	    /**
	     * Byte counts come from block counts times block size; for example, 1000 available blocks
	     * of 4096 bytes give free = 4,096,000. StatFs throws on a path it cannot stat.
	     */
	    public MountsStorage(String devMount) {
		File file = new File(devMount);

		StatFs sf = new StatFs(file.getPath());
		long blockSize = sf.getBlockSize();

		long freeBlocks = sf.getAvailableBlocks();
		free = freeBlocks * blockSize;

		long totalBlocks = sf.getBlockCount();
		total = totalBlocks * blockSize;
	    }
	}

	public static final class GPUInfo {
	    public String gl_renderer;
	    public String gl_vendor;
	    public String gl_version;
	    public String gl_extensions;

	    public GPUInfo() {

	    }

	    public GPUInfo(String renderer, String vendor, String version, String extensions) {
		this.gl_renderer = renderer;
		this.gl_vendor = vendor;
		this.gl_version = version;
		this.gl_extensions = extensions;
	    }
	}

	public static final class Gamepad {
	    public String descriptor = ""; // Input device descriptor
	    public String name; // Device name

	    @SuppressLint("NewApi")
	    public Gamepad(InputDevice dev) {
		// The descriptor is read only when AnalysiUtils.isKeyAdaptableMinVersion allows it;
		// otherwise it stays "".
		if (AnalysiUtils.isKeyAdaptableMinVersion()) {
		    descriptor = dev.getDescriptor();
		}
		name = dev.getName();
	    }
	}

    }

    public static final class AppInfo {
	public String version_name;// Version name
	public int version_Code;// Version
	public String package_name;// Package Name
	public String label;
	public String app_id;// appid
	public String channel;

	public AppInfo(Context context) throws PackageManager.NameNotFoundException {
	    PackageManager pm = context.getPackageManager();
	    PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
	    ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
	    String title = (String) pm.getApplicationLabel(ai);
	    // app_id and channel hold whatever the static Analysis getters return when this object is
	    // built.
	    app_id = Analysis.getStvAppID();
	    version_name = pi.versionName;
	    version_Code = pi.versionCode;
	    package_name = context.getPackageName();
	    label = title;
	    channel = Analysis.getChannel();

	}
    }

    public static final class MiscInfo {
	public String time_zone;
	public String language;
	public String country;
	public String access_type;

	public MiscInfo(Context context) {
	    // Stores the time zone's long display name in the default locale, not its ID.
	    time_zone = TimeZone.getDefault().getDisplayName();
	    language = Locale.getDefault().getLanguage();
	    country = Locale.getDefault().getCountry();
	    // Stores the enum constant's name as text.
	    access_type = NetworkUtils.getNetworkState(context).name();
	}
    }
}
