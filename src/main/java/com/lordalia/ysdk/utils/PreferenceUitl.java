/*
 * Wraps one named SharedPreferences file behind a lazily created shared instance that holds a
 * reader (sp) and an editor (ed). getInstance builds the instance on its first call and runs init
 * on every call. Each save method commits synchronously. Most readers and writers use sp or ed
 * directly, so they depend on init having succeeded.
 */
package com.lordalia.ysdk.utils;

import com.lordalia.pay.virtual.utils.LOG;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 内部存储Utils
 */
public class PreferenceUitl {

	public final static String PREFERENCE_NAME = "PREFERENCE_PLUGIN_CL";
	private SharedPreferences sp;
	private SharedPreferences.Editor ed;
	private static PreferenceUitl preferenceUitl;
	public static final String TAG = "PreferenceUitl";

	private PreferenceUitl(Context context) {
		init(context);
	}

	/**
	 * Opens the file only when sp or ed is unset. Any exception is swallowed, which leaves the
	 * fields as they were.
	 */
	public void init(Context context) {
		try {
			if (sp == null || ed == null) {
				sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
				ed = sp.edit();
			}
		} catch (Exception e) {
			return;
		}
	}

	public static PreferenceUitl getInstance(Context context) {
		if (preferenceUitl == null) {
			preferenceUitl = new PreferenceUitl(context);
		}
		// On an existing instance this call does nothing unless its fields have been cleared.
		preferenceUitl.init(context);
		return preferenceUitl;
	}

	public void saveLong(String key, long data) {
		ed.putLong(key, data);
		// commit writes synchronously and blocks until the value is stored.
		ed.commit();
	}

	public long getLong(String key, long defaultdata) {
		return sp.getLong(key, defaultdata);
	}

	public void saveBoolean(String key, boolean data) {
		ed.putBoolean(key, data);
		ed.commit();
	}

	public boolean getBoolean(String key, boolean defaultdata) {
		return sp.getBoolean(key, defaultdata);
	}

	public void saveInt(String key, int data) {

		// saveInt is the only writer that checks for a missing editor. In that case it logs a
		// warning in debug builds and does not store the value.
		if (null != ed) {
			ed.putInt(key, data);
			ed.commit();
		} else {
			if (LOG.DEBUG) {
				LOG.w(TAG, "PreferenceUitl.saveInt ed is null");
			}
		}

	}

	public int getInt(String key, int defaultdata) {
		return sp.getInt(key, defaultdata);
	}

	public String getString(String key, String defaultdata) {
		return sp.getString(key, defaultdata);
	}

	/**
	 * This overload reopens the file from the given context when sp or ed is unset, so it can
	 * still read after those fields were cleared.
	 */
	public String getString(Context context, String key, String defaultdata) {
		if (sp == null || ed == null) {
			sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
			ed = sp.edit();
		}

		String str = defaultdata;
		if (sp != null) {
			str = sp.getString(key, defaultdata);
		}

		return str;

	}

	public void saveString(String key, String data) {
		ed.putString(key, data);
		ed.commit();
	}

	public void remove(String key) {
		ed.remove(key).commit();
	}

	/**
	 * Clears the fields and the shared instance, so the next getInstance call builds a fresh
	 * object.
	 */
	public void destroy() {
		sp = null;
		ed = null;
		preferenceUitl = null;
	}
}
