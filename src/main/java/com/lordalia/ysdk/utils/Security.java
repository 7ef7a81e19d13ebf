package com.lordalia.ysdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class Security {

	/**
	 * 
	 * @param file
	 * @return MD5 hex string, or null if the file does not exist or is not a file
	 */
	public static String md5(File file) {
		// A missing path or a directory gives null.
		if (!file.exists()) {
			return null;
		}

		if (!file.isFile()) {// 非文件
			return null;
		}

		return calcMD5(file);
	}

	private static String calcMD5(File file) {

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return calcMD5(fis);
	}

	/**
	 * Hashes the stream in 1024-byte chunks and closes it in every case. Any error returns null.
	 */
	private static String calcMD5(InputStream is) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
			byte buffer[] = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			String zf = toHexString(digest.digest());
			return zf;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
		return null;
	}

	/**
	 * Lower-case hex, two characters per byte, high nibble first. For example, byte 0xA5 gives
	 * "a5". Masking with 0xf0 before the shift keeps negative bytes in the 0 to 15 index range. A
	 * 16-byte MD5 digest becomes 32 characters.
	 */
	private static String toHexString(byte[] digest) {
		final char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'a', 'b', 'c', 'd', 'e', 'f' };
		StringBuilder sb = new StringBuilder(digest.length * 2);
		for (byte b : digest) {
			sb.append(hexDigits[(b & 0xf0) >>> 4]);
			sb.append(hexDigits[b & 0xf]);
		}
		return sb.toString();
	}

	// Writes the first 1000 bytes, skips the following 27, then copies the rest
	public static boolean decode(InputStream sourcePlugin, String destPlugin) {
		FileOutputStream out = null;
		boolean mark = false;
		try {
			byte[] head = new byte[1000];
			byte[] encode = new byte[27];
			// read may return fewer bytes than asked, so readFully loops. headLen is below 1000
			// only when the stream ends first.
			int headLen = readFully(sourcePlugin, head);
			// These 27 bytes are read and never written.
			readFully(sourcePlugin, encode);
			File file = new File(destPlugin);
			File parentDir = file.getParentFile();
			if (!parentDir.exists()) {
				parentDir.mkdirs();
			}
			out = new FileOutputStream(file);
			out.write(head, 0, headLen);
			byte[] buffer = new byte[1000];
			int count = 0;
			while ((count = sourcePlugin.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			mark = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {

				}
			}
			if (sourcePlugin != null) {
				try {
					sourcePlugin.close();
				} catch (Exception e) {

				}
			}
		}
		return mark;
	}

	/**
	 * Returns the number of bytes read. It is less than b.length only at end of stream.
	 */
	private static int readFully(InputStream is, byte[] b) throws IOException {
		int total = 0;
		while (total < b.length) {
			int n = is.read(b, total, b.length - total);
			if (n == -1) {
				break;
			}
			total += n;
		}
		return total;
	}
}
