package com.privilin.hmcp.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * String helpers for the SaaS texts and the reports.
 */
public class StringUtils {

    /**
     * placeholder of the SaaS texts, filled in order
     */
    private static final String PLACEHOLDER = "%s";

    /**
     * Fills the first placeholder of a SaaS text with the value; an empty value leaves the text as it is.
     */
    public static String replaceString(String text, String value) {
        if (text == null) {
            return "";
        }
        if (value == null || value.isEmpty()) {
            return text;
        }
        int index = text.indexOf(PLACEHOLDER);
        if (index < 0) {
            return text;
        }
        return text.substring(0, index) + value + text.substring(index + PLACEHOLDER.length());
    }

    /**
     * Drops tabs and line breaks, so the text can be parsed as JSON or sent in one line.
     */
    public static String replaceSpecialStr(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("[\t\r\n]", "");
    }

    public static String encodeToBase64String(String text) {
        if (text == null) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
