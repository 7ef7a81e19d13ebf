/*
 * Static logging helpers that write to Android logcat only while the mutable DEBUG flag is true.
 * The i, w and e methods log under one fixed tag and fold the caller's tag into the message, and
 * e() also mirrors each message to the zz channel. A lazily created instance exists only for
 * hzw().
 */
package com.lordalia.pay.virtual.utils;

import android.os.Environment;

import java.io.File;

public class LOG {
	public static final boolean DEBUG2 = false;
	public static final boolean DEBUG3 = false;
	public static final boolean DEBUG4 = false;
	public static final boolean DEBUG_NETWORK = false;
	public static final boolean DEBUG_CACHE = true;
	/**
	 * Not final, unlike the other flags, so it can be switched at runtime; every output method
	 * checks it.
	 */
	public static boolean DEBUG = true;
	public static final boolean DEBUG_MD = false;

	private LOG() {

		// the debug flag file is probed but has no effect
		if (Environment.getExternalStorageState().equals("mounted")) {
			File debugFlag = new File(Environment.getExternalStorageDirectory(),
					"debug.xy");
			debugFlag.exists();
		}
	}

	private static LOG instance;

	public static LOG self() {
		if (null == instance) {
			instance = new LOG();
		}

		return instance;
	}

	// 注意，现在 v 和 i 的 TAG 使用了同一个
	public static void CC(final String text) {
		if (DEBUG) {
			android.util.Log.i("CC", text);
		}
	}

	// 5个级别的log
	public static void v(final String tag, final String text) {
		if (DEBUG) {
			// Unlike i, w and e, this leaves the tag argument out of the message.
			android.util.Log.v("STV_SDK", text);
		}
	}

	public static void i(final String tag, final String text) {
		if (DEBUG) {
			android.util.Log.i("STV_SDK", tag + ":" + text);
		}
	}

	public static void w(final String tag, final String text) {
		if (DEBUG) {
			android.util.Log.w("STV_SDK", tag + ":" + text);
		}
	}

	public static void e(final String tag, final String text) {
		if (DEBUG) {
			android.util.Log.e("STV_SDK", tag + ":" + text);
			LOG.zz(tag, text, "e");
		}
	}

	public static void zz(final String tag, final String text) {
		if (DEBUG) {
			LOG.zz(tag, text, "d");
		}
	}

	public void hzw(final String text) {
		if (DEBUG) {
			android.util.Log.e("hzw", text);
		}
	}

	// log接口 需要外部再分一层tag
	public static void zz(final String tag, final String text, final String level){
		if(DEBUG){
			// Level matching ignores case, so "E" and "e" both log at error; any other level logs
			// only the tag plus "invalid log level" at error and drops the text.
			if(level.equalsIgnoreCase("d")){
				android.util.Log.d("zz", tag+"|||"+text);
			}
			else if(level.equalsIgnoreCase("i")){
				android.util.Log.i("zz", tag+"|||"+text);
			}
			else if(level.equalsIgnoreCase("w")){
				android.util.Log.w("zz", tag+"|||"+text);
			}
			else if(level.equalsIgnoreCase("e")){
				android.util.Log.e("zz", tag+"|||"+text);
			}
			else{
				android.util.Log.e("zz", tag+" invalid log level");
			}
		}
	}
}
