/*
 * Runs one HTTP request on its own thread. A constructor only prepares the thread, choosing GET or
 * POST and capturing the arguments, and execute starts it. Inside the thread the URL or body is
 * built, HttpRequester performs the blocking call, and the callback is dispatched on that same
 * thread according to whether the status is 200.
 */
package com.alibaba.cloudgame.plugin.httpclient;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

class HttpTask {

    /**
     * Stays null when the method is neither "GET" nor "POST", which makes execute do nothing.
     */
    private Thread thread;

    HttpTask(String method, String url, String ip, Map<String, String> params,
                    Map<String, String> headers, HttpCallback callBack) {

        // Matching is case-sensitive, so "get" falls to the default branch.
        switch (method) {
            case "POST":
                startPost(url, ip, params, null, headers, callBack);
                break;

            case "GET":
                startGet(url, ip, params, headers, callBack);
                break;

            default:

                break;
        }
    }

    /**
     * Sends jsonStr as the POST body with a JSON content type. An empty jsonStr gives a POST with
     * no body and no content type.
     */
    HttpTask(String url, String ip, String jsonStr,
                    Map<String, String> headers, HttpCallback callback) {

        startPost(url, ip, null,  jsonStr, headers, callback);
    }

    private void startGet(final String url, final String ip, final Map<String, String> paramsMap,
                    final Map<String, String> headerMap, final HttpCallback callBack) {

        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                String url2 = buildUrl(url, paramsMap);

                HttpResponse2 response = new HttpRequester().doGet(url2, ip, headerMap);
                // Any status other than 200, including 0 from a failed connection, takes the
                // failure path.
                if(response.statusCode == 200) {
                    callBack.dispatchSuccess(response);
                }
                else {
                    callBack.dispatchResponse(response);
                }
            }
        });
    }

    private void startPost(final String url, final String ip, final Map<String, String> paramsMap,
                          final String jsonStr, final Map<String, String> headerMap, final HttpCallback callBack) {

        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                String body = buildBody(paramsMap, jsonStr);
                String contentType = buildContentType(paramsMap, jsonStr);
                HttpResponse2 response = new HttpRequester().doPost(url, ip, body, contentType, headerMap);
                if(response.statusCode == 200) {
                    callBack.dispatchSuccess(response);
                }
                else {
                    callBack.dispatchResponse(response);
                }
            }
        });
    }

    /**
     * Each key and value is URL-encoded and followed by "&", then the last character is cut: {q:"a
     * b"} gives "url?q=a+b&", then "url?q=a+b". An empty map leaves "url?", and the cut returns
     * the bare url.
     */
    private String buildUrl(String url, Map<String, String> paramsMap) {
        String res = url;

        if(paramsMap != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(url).append("?");

            for(Map.Entry<String, String> entry : paramsMap.entrySet()) {
                if(entry != null) {
                    builder.append(encode(entry.getKey())).append("=").append(encode(entry.getValue())).append("&");
                }
            }

            res = builder.substring(0, builder.length() - 1);
        }

        return res;
    }

    /**
     * Form parameters take precedence over jsonStr. A non-null but empty map gives "", which
     * doPost then does not write.
     */
    private String buildBody(Map<String, String> paramsMap, String jsonStr) {
        String res;

        if(paramsMap != null) {
            res = buildQuery(paramsMap);
        }
        else if(!TextUtils.isEmpty(jsonStr)) {
            res = jsonStr;
        }
        else {
            res = null;
        }

        return res;
    }

    private String buildQuery(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        boolean first = true;

        // Pairs follow the map's iteration order, so {a:"1", b:"x y"} gives "a=1&b=x+y".
        for(Map.Entry<String, String> entry : params.entrySet()) {
            if(first) {
                first = false;
            }
            else {
                builder.append("&");
            }

            builder.append(encode(entry.getKey())).append("=").append(encode(entry.getValue()));
        }

        return builder.toString();
    }

    /**
     * URLEncoder turns a space into "+". A null input returns null, which StringBuilder appends as
     * the text "null".
     */
    private static String encode(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    private String buildContentType(Map<String, String> params, String jsonStr) {
        String contentType = null;

        // For a form body this returns null, so doPost sets no Content-Type itself; a caller can
        // still pass one in headers.
        if(params != null) {
            contentType = null;
        }
        else if(!TextUtils.isEmpty(jsonStr)) {
            contentType =  "application/json;charset=utf-8";
        }

        return contentType;
    }

    /**
     * A Thread can be started only once, so a second call to execute throws
     * IllegalThreadStateException.
     */
    void execute() {
        if (thread != null) {
            thread.start();
        }
    }
}
