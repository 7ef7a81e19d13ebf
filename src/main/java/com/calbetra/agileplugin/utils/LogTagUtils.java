package com.calbetra.agileplugin.utils;

/**
 * 日志 tag: "APlugin-" + 名称
 */
public class LogTagUtils {
    private static final String PREFIX = "APlugin";

    public static String tag(String name) {
        return name == null ? PREFIX : PREFIX + "-" + name;
    }

    public static String buildTag(String name) {
        return tag(name);
    }

    public static String getTag(String name) {
        return tag(name);
    }

    public static String getLogTag(String name) {
        return tag(name);
    }

    public static String tagOf(String name) {
        return tag(name);
    }

    public static String makeTag(String name) {
        return tag(name);
    }
}
