package com.lordalia.analysis.security;

import android.util.Base64;

/**
 * Base64 编码（URL 安全、无换行，可用作文件名）
 */
public class Base64Coder {

    public static String encodeString(String s) {
        return new String(encode(s.getBytes()));
    }

    public static char[] encode(byte[] in) {
        return Base64.encodeToString(in, Base64.URL_SAFE | Base64.NO_WRAP).toCharArray();
    }
}
