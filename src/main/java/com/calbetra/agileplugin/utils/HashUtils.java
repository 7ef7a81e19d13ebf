/*
 * Computes digests of strings, byte arrays, files, streams and asset or file paths. generate turns
 * an MD5 digest, or SHA-1 if MD5 is unavailable, into a base-36 string. The md5 methods produce
 * lowercase hex through toHex; md5OfFile and md5OfResource open a stream and hand it to
 * md5OfStream, which reads and closes it. The md5 methods return an empty string on null input or
 * failure instead of throwing.
 */
package com.calbetra.agileplugin.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    // MD5算法名称
    private static final String MD5_ALGORITHM = "MD5";

    private static final String SHA1_ALGORITHM = "SHA-1";

    // 十六进制字符集
    private static final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    // 散列值字符串的进制（0-9a-z）
    private static final int RADIX = 10 + 26;

    // asset资产前缀
    private static final String ASSET_PREFIX = "asset://";

    /**
     * 生成MD5值
     * 采用MD5或SHA-1散列算法生成索引值，如果获取MD5和SHA-1均失败，返回null
     *
     * @param data 字符串数据
     * @return 使用MD5或SHA-1计算散列值，且由0-9a-z字符组成
     */
    public static String generate(String data) {
        String result;

        MessageDigest msgDigest;
        try {
            msgDigest = MessageDigest.getInstance(MD5_ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            try {
                msgDigest = MessageDigest.getInstance(SHA1_ALGORITHM);
            } catch (NoSuchAlgorithmException e1) {
                msgDigest = null;
            }
        }
        if (msgDigest != null) {
            // data must be non-null; getBytes uses the platform default charset, so the result
            // depends on that charset for non-ASCII text.
            msgDigest.update(data.getBytes());
            byte[] digest = msgDigest.digest();
            // BigInteger reads the digest as signed two's complement; abs removes any minus sign
            // so toString yields only 0-9a-z characters.
            BigInteger bi = new BigInteger(digest);
            bi = bi.abs();

            String md = bi.toString(RADIX);
            // Leading zeros are lost in the number conversion, so the length varies; an odd length
            // such as 25 is padded to 26 with a leading "0".
            if (md.length() % 2 != 0) {
                md = "0" + md;
            }

            result = md;
        } else {
            result = null;
        }
        return result;
    }

    public static String md5Hex(byte[] bytes) {
        String strResult = "";
        if(bytes == null) {
            return strResult;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(MD5_ALGORITHM);
            messageDigest.update(bytes);
            byte[] digest = messageDigest.digest();
            strResult = toHex(digest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResult;
    }

    public static String md5OfFile(File file) {
        String strResult = "";
        if(file == null) {
            return strResult;
        }
        try {
            InputStream inputStream = new FileInputStream(file);
            strResult = md5OfStream(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return strResult;
    }

    public static String md5OfStream(InputStream inputStream) {
        String strResult = "";
        if(inputStream == null) {
            return strResult;
        }
        try {
            byte[] buffer = new byte[1024];
            int len = 0;
            MessageDigest messageDigest = MessageDigest.getInstance(MD5_ALGORITHM);
            // len starts at 0 so the loop runs at least once and stops after read returns -1;
            // zero-length reads add nothing to the digest.
            while (len != -1) {
                len = inputStream.read(buffer);
                if(len > 0) {
                    messageDigest.update(buffer, 0, len);
                }
            }
            byte[] digest = messageDigest.digest();
            strResult = toHex(digest);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed here even though the caller opened it, so callers must not
                // reuse it afterwards.
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strResult;
    }

    public static String md5OfResource(Context context, String path) {
        String strResult = "";
        if(context == null || path == null) {
            return strResult;
        }
        try {
            InputStream inputStream;
            if(path.startsWith(ASSET_PREFIX)) {
                // replace removes every occurrence of the prefix, not only the leading one; what
                // remains is an asset name relative to the assets root.
                String assetName = path.replace(ASSET_PREFIX, "");
                AssetManager assetManager = context.getAssets();
                inputStream = assetManager.open(assetName);
            } else {
                File file = new File(path);
                inputStream = new FileInputStream(file);
            }
            strResult = md5OfStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResult;
    }

    public static String toHex(byte[] data) {
        int length = data.length;
        int index = 0;
        // Each byte becomes two chars, high nibble first: byte 0xA5 gives "a5", and -1 (0xFF)
        // gives "ff" because the masks discard sign extension.
        char[] buf = new char[length << 1];
        for (int i = 0; i < length; i++) {
            buf[index++] = DIGITS[(data[i] & 0xf0) >>> 4];
            buf[index++] = DIGITS[data[i] & 0xf];
        }
        return String.valueOf(buf);
    }
}
