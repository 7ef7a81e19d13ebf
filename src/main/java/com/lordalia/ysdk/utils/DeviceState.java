/*
 * Collects device, screen, storage, memory, CPU and app facts for the SDK, mostly through static
 * helpers that query Android services, Build fields, /proc/meminfo and the package manager. A
 * lazily built shared instance holds a Context for the two identifier methods and getIP. Both
 * identifier methods can fall back to a random UUID saved in preferences under PHONE_STATE_ID, so
 * once saved the same value is reused, and both cut their result to at most 15 characters. The
 * screen helpers build on getRealScreenSize: the diagonal, its rounded form and the reduced aspect
 * ratio all start from its width and height.
 */
package com.lordalia.ysdk.utils;

import com.lordalia.pay.virtual.utils.LOG;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

public class DeviceState {

	/**
	 * Preference key under which the generated UUID is saved and read back by both identifier
	 * methods.
	 */
	public static final String PHONE_STATE_ID = "PHONE_STATE_ID";
	
	private static DeviceState mPhoneState = null;
	private Context mContext = null;
	private final static String TAG = "DeviceState";
	
	//2/3G手机网络
	public static final int    NETWORK_TYPE_EVDO_B             = 0x0c;
	public static final int    NETWORK_TYPE_IDEN                = 0x0b;
	public static final int    NETWORK_TYPE_LTE                 = 0x0d;
	public static final int    NETWORK_TYPE_EHRPD               = 0x0e;
	public static final int    NETWORK_TYPE_HSPAP               = 0x0f;

	//手机类型
	public static final int PHONE_TYPE_SIP             = 0x03;	
	
	private DeviceState(Context context) {
		mContext = context;
	}
	
	public static DeviceState get(Context context) {
		// The Context given on the first call stays in use for every later call; later context
		// arguments are ignored once the instance exists.
		if (mPhoneState == null)
			mPhoneState = new DeviceState(context);
		
		return mPhoneState;
	}
	
	public String getPhoneId() {
		String androidId = "";
		
		if (androidId.isEmpty()) {
			if (!androidId.isEmpty()) {
				if (!"9774d56d682e549c".equals(androidId))
				{
					androidId = android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
				}
			}
		}
		
		// androidId is still empty when this is reached, so the result comes from the stored UUID:
		// the first call generates and saves it, and later calls read it back.
		if (androidId.isEmpty() || "0".equals(androidId)) {
			PreferenceUitl pref = PreferenceUitl.getInstance(mContext);
			androidId = pref.getString(PHONE_STATE_ID, "");
			if (TextUtils.isEmpty(androidId)) {
				androidId = UUID.randomUUID().toString();
				pref.saveString(PHONE_STATE_ID, androidId);
			}
		}
		
		if (LOG.DEBUG) LOG.i(TAG, "getPhoneId() androidId = " + androidId);
		// A UUID string is 36 characters, so the result is its first 15, e.g. "123e4567-e89b-1";
		// shorter ids are returned whole.
		return androidId.length() > 15 ? androidId.substring(0, 15) : androidId;
	}

	public String getDeviceId()
	{
		String androidId = android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		
		if (!TextUtils.isEmpty(androidId)) {
			if ("9774d56d682e549c".equals(androidId)) {

			} 
		}
		
		// When ANDROID_ID is missing or "0", the same stored UUID as getPhoneId is used, so both
		// methods then return the same value.
		if (TextUtils.isEmpty(androidId) || "0".equals(androidId)) {
			PreferenceUitl pref = PreferenceUitl.getInstance(mContext);
			androidId = pref.getString(PHONE_STATE_ID, "");
			if (TextUtils.isEmpty(androidId)) {
				androidId = UUID.randomUUID().toString();
				pref.saveString(PHONE_STATE_ID, androidId);
			}
		}
		
		if (LOG.DEBUG) LOG.i(TAG, "getPhoneId() androidId = " + androidId);
		return androidId.length() > 15 ? androidId.substring(0, 15) : androidId;
	}
	
	public int getMobileNetType() {
		return 0;
	}
		
	public int getPhoneType() {
		return 0;
	}
	
	public String getNetworkOpertor() {
		return  "null";
	}
	
	public String getPhoneIMSI() {
		return "null";
	}
	
	public static String getPhoneModel() {
		return Build.MODEL;
	}
	
	public static String getDevice() {
		return Build.DEVICE;
	}
	
	public static String getPhoneSDK() {
		return Build.VERSION.SDK;
	}
			
	public static String getPhoneRelease() {
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * Spaces become underscores so the value can be joined with "_" in getTvBoxInfo, e.g.
	 * manufacturer "Big Box" and model "T 2" give "Big_Box_T_2".
	 */
	public static String getTvFacturerWithoutSpacing(){
		return Build.MANUFACTURER.replaceAll(" ", "_");
	}

	public static String getTvModelWithoutSpacing(){
		return Build.MODEL.replaceAll(" ", "_");
	}
	
	public static String getTvBoxInfo() {
		return getTvFacturerWithoutSpacing() + "_" + getTvModelWithoutSpacing();
	}
	
	public String getIP() {
		WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

		if (!wifiMgr.isWifiEnabled())
			return intToIp(0);

		WifiInfo info = wifiMgr.getConnectionInfo();

		// getIpAddress packs the address with its first octet in the lowest byte, which intToIp
		// unpacks in that order.
		return intToIp(info.getIpAddress());
	}

	/**
	 * Returns null if the package lookup or icon loading throws.
	 */
	public static Drawable getAppIcon(Context context) {
		Drawable icon = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(), 0);
			icon = applicationInfo.loadIcon(packageManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return icon;
	}

	public static String getAppName(Context context) {
		// Returns null when the package lookup or label loading throws.
		String pkName = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(), 0);
			CharSequence appName = applicationInfo
					.loadLabel(packageManager);
			pkName = appName.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pkName;
	}

	private String intToIp(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
				+ (ip >> 24 & 0xFF);
	}

	private static final String MEM_INFO_PATH = "/proc/meminfo";
	public static String getTotalMemory(Context context) {
		return getMemInfoIype(context, "MemTotal");
	}
	/**
	 * Returns the first /proc/meminfo line containing type as a formatted size: a line such as
	 * "MemTotal: 2048000 kB" splits on whitespace into three tokens, and token 1 times 1024 gives
	 * 2097152000 bytes for Formatter.
	 */
	public static String getMemInfoIype(Context context, String type) {
		try {

			FileReader fr = new FileReader(MEM_INFO_PATH);
			BufferedReader br = new BufferedReader(fr);
			String text;
			while ((text = br.readLine()) != null) {
				// This is a substring match, so the first line whose text contains type is used,
				// not only an exact key.
				if (text.contains(type)) {
					break;
				}
			}
			String[] totalMemory = text.split("\\s+");
			long length = Long.parseLong(totalMemory[1]) * 1024;

			Log.i(TAG, "length: " + length);
			br.close();

			return Formatter.formatFileSize(context, length);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only when the file can't be opened or read.
		return null;
	}

	/**
	 * Sizes come from block counts of the data partition times the block size; type must be
	 * "useredSpace", "availableSpace" or "totalSpace", and any other value returns "".
	 */
	public static String getInternalSpace(Context context, String type) {

		String unit = "";
		File root = Environment.getDataDirectory();
		String path = root.getPath();
		Log.d(TAG, "root path is " + path);
		StatFs sf = new StatFs(path);
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		long totalCount = sf.getBlockCount();

		switch (type) {
		case "useredSpace":
			// Used space is total minus available blocks, e.g. 1000 total and 400 available with
			// 4096-byte blocks gives 600 * 4096 = 2457600 bytes.
			unit = Formatter.formatFileSize(context, (totalCount - availCount) * blockSize);
			break;

		case "availableSpace":
			unit = Formatter.formatFileSize(context, availCount * blockSize);
			break;

		case "totalSpace":
			unit = Formatter.formatFileSize(context, totalCount * blockSize);
			break;

		}
		return unit;
	}
	
	public static double getScreenInchesFormate(Context context)
	{
		// ROUND_UP rounds away from zero at two decimals, so both 4.5891 and 4.581 become 4.59.
		double inchOrigin = getScreenInches(context);
		BigDecimal inchBig = new BigDecimal(inchOrigin);
		BigDecimal inchScale = inchBig.setScale(2, BigDecimal.ROUND_UP);
		return inchScale.doubleValue();
	}
	
	public static double getScreenInches(Context context)
	{
		// Diagonal in inches from each side's pixel count over its dpi: 1080x1920 at 480 dpi on
		// both axes gives 2.25 and 4.0 inches, so sqrt(5.0625 + 16) ≈ 4.59.
		int[] screenSize = getRealScreenSize(context);
		double x,y;
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// An int divided by the float dpi is float division, so fractional inches are kept.
		x=Math.pow(screenSize[0]/dm.xdpi, 2);
        y=Math.pow(screenSize[1]/dm.ydpi, 2);
        
        return Math.sqrt(x+y);
	}
	
	public static int[] getRealScreenSize(Context context) {
		// 先将宽、高设置为显示信息类提供的宽、高
    	int[] array = new int[2];
    	WindowManager wm = (WindowManager) context.getSystemService(
    			Context.WINDOW_SERVICE);
    	
    	Display d = wm.getDefaultDisplay();
    	
    	DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);
		int realWidth = metrics.widthPixels;
		int realHeight = metrics.heightPixels;
    	// 通过反射获取原始宽高，失败则忽略
    	try {
    		Method mGetRawH = Display.class.getMethod("getRawHeight");
    		Method mGetRawW = Display.class.getMethod("getRawWidth");
    		realWidth = (Integer) mGetRawW.invoke(d);
    		realHeight = (Integer) mGetRawH.invoke(d);
    	} catch (Exception e) {

    	}
    	
    	// 通过反射获取真实尺寸，失败则忽略
		try {
    		Point realSize = new Point();
    		Display.class.getMethod("getRealSize", Point.class).invoke(d, realSize);
    		realWidth = realSize.x;
    		realHeight = realSize.y;
    	} catch (Exception e) {

    	}
    	
    	// Each source overrides the earlier one when its call succeeds, in the order metrics, raw
    	// width/height, then getRealSize; index 0 is width and index 1 height.
    	array[0] = realWidth;
    	array[1] = realHeight;
    	return array;
    }
	
	public static String getScreenScale(Context context) {
		String scale = null;
		int[] screenSize = getRealScreenSize(context);
		
		// Both sides are divided by their greatest common divisor: 1920x1080 gives 120, hence
		// "16:9".
		int number = getNumber(screenSize[0], screenSize[1]);
		
		scale = screenSize[0] / number + ":" + screenSize[1] / number;
		return scale;
	}
	
	/**
	 * Greatest common divisor by repeated subtraction, e.g. (1920,1080) → (840,1080) → (840,240) →
	 * (600,240) → (360,240) → (120,240) → (120,120) → 120; both arguments must be positive for the
	 * recursion to reach a == b.
	 */
	private static int getNumber(int a, int b)
    {
        if(a==b) return a;  
        if(a>b) return getNumber(a-b,b);  
        return getNumber(a,b-a);  
    }
	
	public static String getCpuString() {
		CpuInfo.Cpu cpu = CpuInfo.getInstance().getCpu();
		StringBuilder stringBuilder = new StringBuilder();
		String hardware = cpu.getHardware().replace(",", "");
		String processor = cpu.getProcessor().replace(",", "");
		stringBuilder.append(hardware);
		List<CpuInfo.CpuCore> mCore;
		mCore = cpu.getCpuCores();
		// The core count and max frequency are appended only when the core list is non-null, and
		// the processor name only when hardware is empty, e.g. hardware "Foo" with 4 cores gives
		// "Foo Cores 4 " followed by getMaxCpu's value and "GHz".
		if (mCore != null) {
			if (TextUtils.isEmpty(hardware)) {
				stringBuilder.append(processor);
			}
			stringBuilder.append(" ");
			stringBuilder.append("Cores ");
			stringBuilder.append(mCore.size());
			stringBuilder.append(" ");
			
			stringBuilder.append(CpuInfo.getInstance().getMaxCpu());
			stringBuilder.append("GHz");
		}
		
		return stringBuilder.toString();
	}
	
	public static boolean isPhoneDevice(Context context){
		boolean hasCamera = hasCameraFeature(context);
		LOG.i("sjy", "hasCameraFeature = "+hasCamera);
		boolean hasGPS = hasGpsFeature(context);
		LOG.i("sjy", "hasGpsFeature = "+hasGPS);
		boolean hasLTE = hasTelethonyFeature(context);
		LOG.i("sjy", "hasTelethonyFeature = "+hasLTE);
		// Counts as a phone only when camera, GPS and telephony are all reported; lacking any one
		// gives false.
		if(hasCamera&&hasGPS&&hasLTE){
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean hasGpsFeature(Context context){
		return context.getPackageManager().hasSystemFeature("android.hardware.location.gps");
	}
	
	public static boolean hasCameraFeature(Context context){
		return context.getPackageManager().hasSystemFeature("android.hardware.camera");
	}
	
	public static boolean hasTelethonyFeature(Context context){
		return context.getPackageManager().hasSystemFeature("android.hardware.telephony");
	}
	
	public static int getVersionCode(Context ctx){
		try{
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		}catch (Exception e){
			// Any failure, including a missing package, gives 0.
			return 0;
		}
	}
	
	/**
	 * Maps TelephonyManager network codes to short names; NETWORK_TYPE_UNKNOWN and any unlisted
	 * code give "unknown".
	 */
	public static String mobileNetType2String(int type) {
		switch(type) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return "1xrtt";
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return "cdma";
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return "edge";
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return "ehrpd";
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return "evdo_0";
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return "evd0_a";
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return "evdo_b";
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return "gprs";
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return "hsdpa";
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return "hspa";
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return "hspap";
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return "hsupa";
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "iden";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "lte";
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return "umts";
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			return "unknown";
		default :
			return "unknown";
		}
	}
	
	public static String phoneType2String(int type) {
		switch(type) {
		case TelephonyManager.PHONE_TYPE_CDMA:
			return "cdma";
		// SIP uses this class's own constant, value 3; any code other than the four listed gives
		// "unknown".
		case DeviceState.PHONE_TYPE_SIP:
			return "sip";
		case TelephonyManager.PHONE_TYPE_GSM:
			return "gsm";
		case TelephonyManager.PHONE_TYPE_NONE:
			return "none";
		default :
			return "unknown";
		}
	}
	
}
