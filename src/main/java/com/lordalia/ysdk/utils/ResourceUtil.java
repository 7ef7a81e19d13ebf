/*
 * Looks up Android resource IDs by name, and reads styleable arrays and indexes by reflection.
 * Each typed getter passes a fixed resource type string to getResId, which asks the context's
 * Resources for the ID within the app's own package. The styleable methods load the R$styleable
 * class of the context's package. If any step throws, they retry with the class under the
 * com.lordalia package, and return null or 0 when both attempts fail.
 */
package com.lordalia.ysdk.utils;

import com.lordalia.pay.virtual.utils.LOG;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

public class ResourceUtil {

	private final static String TAG = "ResourceUtil";
	private final static String SDK_PACKAGE_NAME = "com.lordalia";
	
	private final static String RES_ID = "id";
	private final static String RES_STRING = "string";
	private final static String RES_ATTR = "attr";
	private final static String RES_DRAWABLE = "drawable";
	private final static String RES_LAYOUT = "layout";
	private final static String RES_STYLE = "style";
	private final static String RES_COLOR = "color";
	private final static String RES_DIMEN = "dimen";
	private final static String RES_ANIM = "anim";
	private final static String RES_MENU = "menu";

	public static int getId(Context context, String name) {
		return getResId(context, name, RES_ID);
	}

	public static int getStringId(Context context, String name) {
		return getResId(context, name, RES_STRING);
	}

	public static int getAttrId(Context context, String name) {
		int attrID = getResId(context, name, RES_ATTR);
		LOG.i(TAG, "attrID:" + attrID);
		return attrID;
	}

	public static int getDrableId(Context context, String name) {
		return getResId(context, name, RES_DRAWABLE);
	}

	public static int getLayoutId(Context context, String name) {
		return getResId(context, name, RES_LAYOUT);
	}

	public static int getStyleId(Context context, String name) {
		return getResId(context, name, RES_STYLE);
	}

	public static int getColorId(Context context, String name) {
		return getResId(context, name, RES_COLOR);
	}

	public static int getDimenId(Context context, String name) {
		return getResId(context, name, RES_DIMEN);
	}

	public static int getAnimId(Context context, String name) {
		return getResId(context, name, RES_ANIM);
	}

	public static int getMenuId(Context context, String name) {
		return getResId(context, name, RES_MENU);
	}

	/**
	 * getIdentifier returns 0 when no resource of that name and type exists in the package.
	 */
	public static int getResId(Context context, String name, String type) {

		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

	/**
	 * Returns the int[] held in the static field named styleableName. A null context returns null
	 * before any logging.
	 */
	public static final int[] getStyleableIntArray(Context context,
			String styleableName) {
		
		if (context == null) {
			return null;
		}
		Log.i(TAG,
				"packageName:" + context.getPackageName() + " styleableName:"
						+ styleableName);
		try {
			Class<?> clazz = Class.forName(context.getPackageName() + ".R$styleable");
			Field field = clazz.getDeclaredField(styleableName);
			// field.get(null) reads a static field. A field that is not an int[] makes the cast
			// throw, which also sends control to the fallback.
			int[] value = (int[]) field.get(null);

			return value;
		} catch (Throwable e) {
			Log.i(TAG, "IntArray 异常:" + e.getMessage());
			// Fall back to the SDK's own styleable class
			try {
				Class<?> clazz = Class.forName(SDK_PACKAGE_NAME + ".R$styleable");
				Field field = clazz.getDeclaredField(styleableName);
				// If the fallback also throws, the error is discarded and the method returns null
				// below.
				return (int[]) field.get(null);
			} catch (Throwable tp) {

			}
		}

		return null;
	}

	/**
	 * Reads an int field of R$styleable, the kind that holds an attribute's position within its
	 * styleable array. A null context and a failed lookup both give 0, the same value as a valid
	 * first index.
	 */
	public static int getStyleableIntArrayIndex(Context context,
			String styleableName) {
		if (context == null) {
			return 0;
		}

		try {
			Class<?> clazz = Class.forName(context.getPackageName() + ".R$styleable");
			Field field = clazz.getDeclaredField(styleableName);
			// The Integer returned by field.get is unboxed; a field of another type throws and
			// leads to the fallback.
			return (Integer) field.get(null);
		} catch (Throwable e) {
			Log.i(TAG, "ArrayIndex 异常:" + e.getMessage());
			
			// Fall back to the SDK's own styleable class
			try {
				Class<?> clazz = Class.forName(SDK_PACKAGE_NAME + ".R$styleable");
				Field field = clazz.getDeclaredField(styleableName);
				return (Integer) field.get(null);
			} catch (Throwable tp) {

			}
		}
		return 0;
	}
}
