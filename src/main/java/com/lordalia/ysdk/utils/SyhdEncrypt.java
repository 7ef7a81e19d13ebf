/*
 * AES-encrypts a string with a 16-character key and returns the ciphertext as Base64 text with
 * whitespace stripped.
 */
package com.lordalia.ysdk.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SyhdEncrypt {
    /**定制16位加密key*/
    public static final String SYHD_ENCRPYT_PWD="YOUR_16_CHAR_KEY";

    public static String Encrypt(String sSrc, String sKey) throws Exception {
        if (sKey == null) {
            return null;
        }
        // 判断Key是否为16位
        if (sKey.length() != 16) {
            // A null key, or one whose length is not exactly 16 characters, returns null instead
            // of throwing.
            return null;
        }
        // Sixteen ASCII characters give 16 UTF-8 bytes, an AES-128 key. Multibyte characters give
        // a longer array, which init rejects unless it is 24 or 32 bytes.
        byte[] raw = sKey.getBytes("utf-8");

        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");//"算法/模式/补码方式"

        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(sSrc.getBytes("utf-8"));

        // Base64.DEFAULT inserts line breaks; the regex removes them along with spaces, tabs and
        // any asterisk.
        return new String(Base64.encode(encrypted, Base64.DEFAULT)).replaceAll("[\\s*\t\n\r]", "");
    }
}
