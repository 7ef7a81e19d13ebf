/*
 * Performs blocking GET and POST requests with HttpURLConnection and returns the outcome in an
 * HttpResponse2 instead of throwing. When an IP is given, the connection goes to that address
 * while the original host name is sent as the Host header and used for the HTTPS certificate check
 * through SslVerifiers. On status 200 the body stream is left open for the caller. Any exception
 * gives a response that holds only that exception, with status 0.
 */
package com.alibaba.cloudgame.plugin.httpclient;

import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequester {

    public static final String METHOD_GET = "GET";

    public static final String METHOD_POST = "POST";

    /**
     * Both timeouts are in milliseconds: 20 seconds to connect and 20 seconds to wait for data.
     */
    public static final int CONNECT_TIMEOUT = 20 * 1000;

    public static final int READ_TIMEOUT = 20 * 1000;


    /**
     * The url must already carry any query string, which HttpTask builds before calling.
     */
    HttpResponse2 doGet(final String url, String ip, final Map<String, String> headers) {
        HttpResponse2 resp;
        HttpURLConnection http = null;

        try {
            URL httpUrl = new URL(url);
            String host = httpUrl.getHost();

            if(TextUtils.isEmpty(ip)) {
                http = (HttpURLConnection) httpUrl.openConnection();
            }
            else {
                String url2 = url.replaceFirst(host, ip);
                http = (HttpURLConnection) new URL(url2).openConnection();
            }

            // The verifier checks the certificate against the original host rather than the IP the
            // connection was opened to. The cast holds because an https URL opens an
            // HttpsURLConnection.
            if(httpUrl.getProtocol().equals("https")) {
                ((HttpsURLConnection) http).setHostnameVerifier(new SslVerifiers.RequestHostVerifier(host));
            }

            // Skipped when the URL already uses an address literal, since there is then no name to
            // send.
            if (!TextUtils.isEmpty(host) && !isIpAddress(host)) {
                http.addRequestProperty("Host", host);
            }

            http.setConnectTimeout(CONNECT_TIMEOUT);
            http.setReadTimeout(READ_TIMEOUT);
            http.setRequestMethod(METHOD_GET);
            http.setDoInput(true);

            if (headers != null) {
                applyHeaders(http, headers);
            }

            // Any exception from here on, including a timeout, ends up in buildErrorResponse.
            http.connect();

            resp = readResponse(http);
        }
        catch (Exception e) {
            resp = buildErrorResponse(http, e);
        }

        return resp;
    }

    /**
     * The body is written as UTF-8 only when non-empty, so a null or "" body sends a POST with no
     * content.
     */
    HttpResponse2 doPost(final String url, String ip, final String body, String contentType, final Map<String, String> headers) {
        HttpResponse2 resp;
        HttpURLConnection http = null;

        try {
            URL httpUrl = new URL(url);
            String host = httpUrl.getHost();

            if(TextUtils.isEmpty(ip)) {
                http = (HttpURLConnection) httpUrl.openConnection();
            }
            else {
                String url2 = url.replaceFirst(host, ip);
                http = (HttpURLConnection) new URL(url2).openConnection();
            }

            if(httpUrl.getProtocol().equals("https")) {
                ((HttpsURLConnection)http).setHostnameVerifier(new SslVerifiers.RequestHostVerifier(host));
            }

            if (!TextUtils.isEmpty(host) && !isIpAddress(host)) {
                http.addRequestProperty("Host", host);
            }

            http.setConnectTimeout(CONNECT_TIMEOUT);
            http.setReadTimeout(READ_TIMEOUT);
            http.setRequestMethod(METHOD_POST);

            http.setDoOutput(true);
            http.setDoInput(true);
            http.setUseCaches(false);

            // Set before the caller's headers, so a "Content-Type" entry in headers replaces this
            // value.
            if (!TextUtils.isEmpty(contentType)) {
                http.setRequestProperty("Content-Type", contentType);
            }
            if (headers != null) {
                applyHeaders(http, headers);
            }

            http.connect();

            // The body must be written before readResponse asks for the response code. Closing the
            // writer flushes it.
            if(!TextUtils.isEmpty(body)) {
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(http.getOutputStream(),"UTF-8"));
                writer.write(body);
                writer.close();
            }

            resp = readResponse(http);
        }
        catch(Exception e) {
            resp = buildErrorResponse(http, e);
        }

        return resp;
    }

    /**
     * Recognises IPv4 dotted quads and IPv6 literals, in full or "::" compressed form; any other
     * text counts as a host name.
     */
    private static boolean isIpAddress(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        if (Pattern.matches("((25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){4}", host + ".")) {
            return true;   //IPv4
        }
        else if ("::".equals(host)) {
            return true;
        }
        else if (Pattern.matches("(([\\da-fA-F]{1,4}):){8}", host + ":")) {
            return true;
        }

        String[] left_right = host.split("::");

        // For "fe80::1" the sides are "fe80" and "1", joined as "fe80:1:", which fits one to seven
        // groups. For "::1" the left side is empty, so "1:" is tested.
        if (left_right.length == 2 && Pattern.matches("(([\\da-fA-F]{1,4}):){1,7}", ((left_right[0] != null && left_right[0].length() > 0 ? left_right[0] + ":" : "") + left_right[1]) + ":")) {
            return true;
        }

        return false;
    }

    private void applyHeaders(HttpURLConnection http, Map<String, String> headers) {

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry != null) {
                    // setRequestProperty replaces any earlier value for the same key, so entries
                    // in the map win over values set before.
                    http.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
        }

    }

    private HttpResponse2 readResponse(HttpURLConnection http) throws IOException {
        HttpResponse2 resp = new HttpResponse2();

        resp.statusCode = http.getResponseCode();

        // Only status 200 exposes the body. Any other code, including other 2xx codes, fills
        // errorStream instead, which may be null when the server sends no body.
        if(resp.statusCode == 200) {
            resp.contentLength = http.getContentLength();
            resp.inputStream = http.getInputStream();
        }
        else {
            resp.errorStream = http.getErrorStream();
        }

        return resp;
    }

    private HttpResponse2 buildErrorResponse(HttpURLConnection http, Exception e) {
        // close the current connection when an exception occurs
        if(http != null) {
            http.disconnect();
        }

        e.printStackTrace();

        HttpResponse2 response = new HttpResponse2();
        // statusCode keeps its default of 0, so HttpTask sends this response to dispatchResponse
        // and the callback gets onFailure(0, message).
        response.exception = e;

        return response;
    }
}
