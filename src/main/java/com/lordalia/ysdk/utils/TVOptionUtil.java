/*
 * Decides whether to treat the device as a TV by checking for telephony support, and keeps the
 * answer in a static flag that the setters can override.
 */
package com.lordalia.ysdk.utils;

import com.lordalia.pay.virtual.utils.LOG;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 判断手机和电视
 */
public class TVOptionUtil {
	/**是否为电视优化*/
	public static boolean isTvOpt = false;

	public static boolean isTv(Context context) {
		PackageManager pm = context.getPackageManager();
		// Any device lacking the telephony feature counts as a TV.
		TVOptionUtil.isTvOpt = !(pm
				.hasSystemFeature(PackageManager.FEATURE_TELEPHONY));
		LOG.i("isTvOpt", ""+isTvOpt);
		return TVOptionUtil.isTvOpt;
	}

	public static void setIsTv() {
		TVOptionUtil.isTvOpt = true;
	}
	public static void setIsPhone() {
		TVOptionUtil.isTvOpt = false;
	}
}
