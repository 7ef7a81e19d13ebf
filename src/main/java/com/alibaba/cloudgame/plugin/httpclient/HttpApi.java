/*
 * Static entry points for asynchronous HTTP calls. Each method builds an HttpTask with a fixed
 * method name and starts it, then returns at once while the request and the callback run on the
 * task's own thread. A non-empty ip sends the request to that address, while the URL's host name
 * is kept for the Host header and the certificate check.
 */
package com.alibaba.cloudgame.plugin.httpclient;

import java.util.Map;

public class HttpApi {

    public static void get(String url, HttpCallback callBack) {
        // With no IP, parameters or headers, the URL is fetched exactly as given.
        sendGet(url, null, null, null, callBack);
    }

    public static void get(String url, String ip, Map<String, String> params, HttpCallback callBack) {
        sendGet(url, ip, params, null, callBack);
    }

    public static void sendGet(String url, String ip, Map<String, String> params,
                               Map<String, String> headers, HttpCallback callBack) {

        HttpTask task = new HttpTask(METHOD_GET, url, ip, params, headers, callBack);
        task.execute();
    }

    public static void post(String url, String ip, Map<String, String> params, HttpCallback callBack) {
        sendPost(url, ip, params, null, callBack);
    }

    public static void sendPost(String url, String ip, Map<String, String> params,
                                Map<String, String> headers, HttpCallback callBack) {

        HttpTask task = new HttpTask(METHOD_POST, url, ip, params, headers, callBack);
        task.execute();
    }

    public final static String RESOLVE_URL = "http://203.0.113.10/YOUR_ACCOUNT_ID/resolve?host=download.example,upgrade-one.example,upgrade-two.example";

    /**
     * These values must match the case labels in HttpTask's constructor, since any other string
     * creates a task whose execute does nothing.
     */
    private static final String METHOD_GET = "GET";

    private static final String METHOD_POST = "POST";
}
