package com.lordalia.analysis.utils;

import android.os.Build;
import android.view.InputDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AnalysiUtils {

	// Packs the text as the one entry of a zip: the body of an upload
	public static byte[] zip(String str) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bos);
		zos.putNextEntry(new ZipEntry("log"));
		zos.write(str.getBytes("UTF-8"));
		zos.closeEntry();
		zos.close();
		return bos.toByteArray();
	}

	// The day's log name, e.g. 20240131
	public static String getCurrentDateLogName() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis()));
	}

	public static boolean isGamepad(InputDevice dev) {
		if (dev == null) {
			return false;
		}
		int sources = dev.getSources();
		return (sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
				|| (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
	}

	// InputDevice.getDescriptor() came with API 16
	public static boolean isKeyAdaptableMinVersion() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
}
