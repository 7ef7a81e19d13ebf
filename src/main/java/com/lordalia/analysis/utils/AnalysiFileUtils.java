package com.lordalia.analysis.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AnalysiFileUtils {

	// The storage volumes: the external storage, then each SD card or USB disk that vold has mounted
	public static List<String> scanDevMounts() {
		List<String> mounts = new ArrayList<String>();
		mounts.add(Environment.getExternalStorageDirectory().getPath());
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/mounts"));
			String line;
			while ((line = reader.readLine()) != null) {
				// e.g. "/dev/block/vold/179:65 /mnt/usb_storage vfat rw 0 0"
				if (line.startsWith("/dev/block/vold/")) {
					String path = line.split(" ")[1];
					if (!mounts.contains(path)) {
						mounts.add(path);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return mounts;
	}
}
