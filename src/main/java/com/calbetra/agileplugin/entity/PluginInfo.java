/*
 * Describes a plugin and converts it to and from a JSON string, the form the transit service reads
 * from an intent extra. toJsonString writes each string field only when it is non-empty, but
 * always writes size and the four flags. fromJson fills any absent key with a default. A round
 * trip therefore turns a null string field into an empty string, except md5, which stays null, and
 * version, which becomes "0".
 */
package com.calbetra.agileplugin.entity;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

/**
 * 插件描述信息
 * Json string:
 * {
 *  name:
 *  md5:
 *  size:
 *  url:
 *  path:
 *  file:
 *  application:
 *  version:
 *  optStartUp:
 *  bundle: 以 bundle的形式
 *  isThird: 是否第三方插件
 *  dynamicProxyEnable 是否启用动态代理
 * }
 *
 */
public class PluginInfo {
    public String name;
    public String md5;
    public long size;
    public String url;
    public String path;
    public String file;
    public String application;
    public String version;
    public boolean optStartUp;
    public boolean isBundle; //以bundle形式
    public boolean isThird; //第三方插件
    public boolean dynamicProxyEnable; //插件动态代理模式

    /**
     * Private, so instances are only created through fromJson.
     */
    private PluginInfo() {

    }

    /**
     * 转换为json字符串
     */
    public String toJsonString() {
        JSONObject json = new JSONObject();

        try {
            if (!TextUtils.isEmpty(name)) {
                json.put("name", name);
            }

            if (!TextUtils.isEmpty(md5)) {
                json.put("md5", md5);
            }

            json.put("size", size);

            if (!TextUtils.isEmpty(url)) {
                json.put("url", url);
            }

            if (!TextUtils.isEmpty(path)) {
                json.put("path", path);
            }

            if (!TextUtils.isEmpty(file)) {
                json.put("file", file);
            }

            if (!TextUtils.isEmpty(application)) {
                json.put("application", application);
            }

            if (!TextUtils.isEmpty(version)) {
                json.put("version", version);
            }

            json.put("optStartUp", optStartUp);
            // isBundle is stored under the key "bundle", which is the key fromJson reads back.
            json.put("bundle", isBundle);
            json.put("isThird", isThird);
            json.put("dynamicProxyEnable", dynamicProxyEnable);
        } catch (Exception e) {
            // On error the fields put so far are still returned as JSON.
            android.util.Log.e("APlugin", "to json string error: ", e);
        }

        return json.toString();
    }

    /**
     * 从字符串中解析
     */
    public static PluginInfo fromJson(String str) {
        // Null or empty input returns null; malformed JSON is logged and also returns null.
        if (str == null || "".equals(str)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(str);

            PluginInfo pi = new PluginInfo();

            pi.name = json.optString("name", "");
            pi.md5 = json.optString("md5", null);
            pi.size = json.optLong("size", 0);
            pi.url = json.optString("url", "");
            pi.path = json.optString("path", "");
            pi.file = json.optString("file", "");
            pi.application = json.optString("application", "");
            pi.version = json.optString("version", "0");
            pi.optStartUp = json.optBoolean("optStartUp", false);
            pi.isBundle = json.optBoolean("bundle", false);
            pi.isThird = json.optBoolean("isThird", false);
            pi.dynamicProxyEnable = json.optBoolean("dynamicProxyEnable", false);

            return pi;
        } catch (Exception e) {
            android.util.Log.e("APlugin", "init plugin info error: ", e);
        }

        return null;
    }
}
