/*
 * Helpers that read configuration from the app's assets, either as one string or as a properties
 * map, and look up string values in the application's manifest meta-data. Failures are printed or
 * logged and turned into empty results rather than thrown.
 */
package com.lordalia.pay.virtual.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 *
 * 通用工具方法
 */
public class SDKTools {

	/**
	 * Android assets目录下配置文件的工具方法
	 *
	 * @return 读到的配置文件字符串
	 *
	 */
	public static String getAssetConfigs(Context context, String propertyPath) {
		AssetManager am = context.getAssets();
		InputStream is;
		// Returned unchanged when the asset cannot be opened, so callers get an empty string
		// instead of an exception.
		String propresult = "";
		try {
			is = am.open(propertyPath);
			propresult = getStringFromInputStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return propresult;
	}

	/**
	 * inputstream 字符串转换
	 */
	private static String getStringFromInputStream(InputStream a_is) {
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			br = new BufferedReader(new InputStreamReader(a_is));
			while ((line = br.readLine()) != null) {
				// readLine drops line terminators, so lines are joined with no separator: a
				// two-line asset "a" and "b" yields "ab".
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}


	/**
	 * Android assets目录下配置文件的工具方法
	 *
	 * @param context
	 * @param propertyPath
	 * @return 类似于一Android assets目录下配置文件的工具方法，把propertyPath指定的properties文件放到Map中返回
	 */
	public static Map<String, String> getAssetPropConfig(Context context,
			String propertyPath) {
		// Stays empty if the asset cannot be opened or parsed, because entries are copied only
		// after load succeeds.
		Map<String, String> hashMap = new HashMap<String, String>();
		AssetManager am = context.getAssets();
		InputStream is;
		try {
			is = am.open(propertyPath);
			Properties prop = new Properties();
			prop.load(is);
			for (Map.Entry<Object, Object> entry : prop.entrySet()) {
				hashMap.put((String) entry.getKey(), (String) entry.getValue());
				LOG.e("SDKParams:", entry.getKey() + "  :   "
						+ entry.getValue());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	public static String getMetaData(Application application, String name) {
		PackageManager pm = application.getPackageManager();
		String packageName = application.getPackageName();
		Bundle applicationInfo = getAppMetaDataBundle(pm, packageName);
		if (applicationInfo != null) {
			// An absent key or a missing meta-data bundle falls through to the empty string;
			// Bundle.getString returns null for a key holding a non-string value such as an
			// integer.
			if (applicationInfo.containsKey(name)) {
				return applicationInfo.getString(name);
			}
		}
		return "";
	}

	private static Bundle getAppMetaDataBundle(PackageManager pm,
			String packageName) {
		Bundle ret = null;
		try {
			ApplicationInfo ai = pm.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data, which getMetaData treats
			// like a missing key.
			ret = ai.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("getMetaDataBundle", e.getMessage(), e);
		}
		return ret;
	}
}
