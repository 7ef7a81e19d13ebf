/*
 * Extracts the zip entries whose names contain a given string and end in "so" into an output
 * directory, keeping their entry paths. Returns true when the whole archive is read without an
 * exception, even if no entry matched.
 */
package com.lordalia.ysdk.utils;

import com.lordalia.pay.virtual.utils.LOG;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

	public static boolean zipToFile(File zipFile, String zipFileName,
			String outpath) {
		boolean isSuccess = false;
		try {
			ZipFile zipFileIn = new ZipFile(zipFile);
			Enumeration<?> enumeration = zipFileIn.entries();
			ZipEntry zipEntryinder = null;
			while (enumeration.hasMoreElements()) {
				zipEntryinder = (ZipEntry) enumeration.nextElement();
				String entryName = zipEntryinder.getName();

				// Matching is by substring and suffix. With zipFileName "armeabi", the entry
				// "lib/armeabi/libx.so" is written to outpath + "/lib/armeabi/libx.so".
				if (entryName.contains(zipFileName) && entryName.endsWith("so")) {
					InputStream in = zipFileIn.getInputStream(zipEntryinder);
					// Any asterisks in the path are turned into slashes.
					String outPath = (outpath + "/" + entryName).replaceAll(
							"\\*", "/");
					// An entry whose canonical path falls outside outpath, for example through
					// "../" segments, has its stream closed and is skipped.
					if (!new File(outPath).getCanonicalPath().startsWith(
							new File(outpath).getCanonicalPath() + File.separator)) {
						in.close();
						continue;
					}
					
					// The parent directory is taken as the text before the last slash and created
					// if it is missing.
					int end = outPath.lastIndexOf('/');
					String outDir = outPath.substring(0, end);
					File file = new File(outDir);
					if (!file.exists()) {
						file.mkdirs();
					}
					
					file = new File(outPath);
					if (file.isDirectory()) {
						continue;
					}

					System.out.println(outPath);
					LOG.i("ZipUtils", "outPath---:" + outPath);
					OutputStream out = new FileOutputStream(outPath);
					byte[] buf1 = new byte[1024];
					int len;
					while ((len = in.read(buf1)) > 0) {
						out.write(buf1, 0, len);
					}
					in.close();
					out.close();
				}

			}

			isSuccess = true;
		} catch (Exception err) {
			// Any exception stops extraction and leaves isSuccess false; files already written
			// stay on disk.
			System.err.println("Extract error:" + err.getMessage());
		}
		return isSuccess;
	}
}
