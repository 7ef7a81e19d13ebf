/*
 * Performs HTTP(S) requests and file downloads through two swappable static implementations. The
 * default HttpRequester tries a URL once. On a non-200 code or an exception, it asks
 * PluginUpdater's URL processor for a backup host and retries once against that host, using the
 * SSL context from SslContextHolder and checking names with HostVerifier. The default
 * FileDownloader calls whichever HttpRequester is installed at that moment, streams the body into
 * a file and keeps a percentage that callers can poll. Static helpers rewrite a URI's host, detect
 * IP literals, form-encode parameters and check connectivity.
 */
package com.calbetra.agileplugin.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.calbetra.agileplugin.utils.IoUtils;
import com.calbetra.agileplugin.utils.LogTagUtils;
import com.calbetra.agileplugin.update.PluginUpdater;
import com.calbetra.agileplugin.update.SslContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class Downloader {

    private static final String TAG = LogTagUtils.tag("Downloader");

    /**
     * Default requester: it runs synchronously on the caller's thread and makes at most two
     * attempts. backupHost stays null until the first attempt fails, so the first pass always
     * targets the original host.
     */
    private static HttpRequester httpClient = new HttpRequester() {

                @Override
                public void request(String url, Map<String, String> parameters, ResponseCallback callback) {
                    URI uri = URI.create(url);
                    HostVerifier hostVerifier = new HostVerifier(uri.getHost());
                    String backupHost = null;
                    //Try twice
                    for (int i = 0; i <= 1; i++) {
                        try {
                            String host = null;
                            // Only on the second attempt is the backup host swapped in, and the
                            // original name goes into the Host header so the server still sees it.
                            // An IP-literal host is left as is, so that retry repeats the same URI
                            // with no Host override.
                            if (i > 0 && !TextUtils.isEmpty(backupHost)) {
                                String realHost = uri.getHost();
                                if (!Downloader.isIpAddress(realHost)) {
                                    host = realHost;
                                    uri = replaceHost(uri, backupHost);
                                }
                            }
                            URL obj = uri.toURL();
                            URLConnection urlConnection = obj.openConnection();
                            HttpURLConnection connection;
                            // The scheme is checked on the original url string, and replaceHost
                            // keeps the scheme, so the https cast matches the connection type on
                            // both attempts.
                            if (url.startsWith("https://")) {
                                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) urlConnection;
                                httpsURLConnection.setSSLSocketFactory(SslContextHolder.getSslContext().getSSLSocketFactory());
                                httpsURLConnection.setHostnameVerifier(hostVerifier);
                                connection = httpsURLConnection;
                            } else {
                                connection = (HttpURLConnection) urlConnection;
                            }
                            // 15 s to connect and 10 s between reads; a timeout surfaces as an
                            // exception and follows the retry path in the catch below.
                            connection.setConnectTimeout(15000);
                            connection.setReadTimeout(10000);

                            if (!TextUtils.isEmpty(host)) {
                                connection.setRequestProperty("Host", host);
                            }

                            // A non-empty map turns the request into a POST whose body is the
                            // UTF-8 form encoding from buildQuery; null or empty keeps the default
                            // GET.
                            if (parameters != null && !parameters.isEmpty()) {
                                connection.setRequestMethod("POST");
                                String query = buildQuery(parameters);
                                OutputStream outputStream = connection.getOutputStream();
                                outputStream.write(query.getBytes("utf-8"));
                                outputStream.flush();
                            }

                            int responseCode = connection.getResponseCode();

                            // On 200 the stream and declared length are handed over without
                            // disconnecting, so the callback owns the stream and must close it,
                            // for example through HttpResponse2.release.
                            if (responseCode == 200) {
                                callback.onResponse(new HttpResponse2(urlConnection.getInputStream(), urlConnection.getContentLength()));
                            } else {
                                ((HttpURLConnection) urlConnection).disconnect();
                                // Only the first failure may retry, and only when the URL
                                // processor yields a non-empty backup host for the original host;
                                // otherwise the status code is reported as an error.
                                if (i == 0) {
                                    if (PluginUpdater.getUrlProcessor() != null) {
                                        backupHost = PluginUpdater.getUrlProcessor().getBackupHost(uri.getHost());
                                    }
                                    if (!TextUtils.isEmpty(backupHost)) {
                                        continue;
                                    }
                                }
                                //连接失败
                                callback.onError(new Exception("access url: " + url + " fail, response code " + responseCode));
                            }
                            // Ends the call after a delivered response or a reported error; only
                            // the continue statements reach the second pass.
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception in the attempt, including one thrown out of
                            // onResponse, takes the same one-retry path as a bad status code.
                            if (i == 0) {
                                if (PluginUpdater.getUrlProcessor() != null) {
                                    backupHost = PluginUpdater.getUrlProcessor().getBackupHost(uri.getHost());
                                }
                                if (!TextUtils.isEmpty(backupHost)) {
                                    continue;
                                }
                            }
                            callback.onError(e);
                            return;
                        }
                    }
                }
            };

    /**
     * Default downloader. process is the single progress value for this instance; each download
     * resets it and getProgress reads it.
     */
    private static FileDownloader fileDownloader = new FileDownloader() {

        private int process = 0;

        @Override
        public void download(String url, final String dir, final String fileName, final DownloadListener listener) {
            process = 0;
            // A missing url, dir or fileName, or no installed client, returns without calling the
            // listener at all.
            if (!TextUtils.isEmpty(url) && getHttpClient() != null && !TextUtils.isEmpty(dir) && !TextUtils.isEmpty(fileName)) {
                try {
                    getHttpClient().request(url, null, new HttpRequester.ResponseCallback() {
                        @Override
                        public void onResponse(HttpResponse2 response) {
                            if (response != null) {
                                int contentLength = response.getLength();
                                File dirFile = new File(dir);
                                // Parent directories are created as needed, and FileOutputStream
                                // overwrites an existing file of the same name.
                                if (!dirFile.exists()) {
                                    dirFile.mkdirs();
                                }
                                File file = new File(dirFile, fileName);
                                byte[] buffer = new byte[1024];
                                InputStream inputStream = null;
                                FileOutputStream outputStream = null;
                                try {
                                    inputStream = response.getInputStream();
                                    outputStream = new FileOutputStream(file);
                                    int length, count = 0;
                                    while ((length = inputStream.read(buffer)) != -1) {
                                        outputStream.write(buffer, 0, length);
                                        count += length;
                                        // Percentage of the declared length, computed in long so
                                        // count * 100 cannot overflow int; for example, 1024 of
                                        // 2048 bytes gives 50.
                                        process = (int) ((count * 100L) / contentLength);
                                    }
                                    outputStream.flush();
                                } catch (Exception e) {
                                    // On a read or write failure the partial file is deleted and
                                    // file becomes null, so onFinished is skipped and only onError
                                    // fires.
                                    Log.e(TAG, "onFinished error!", e);
                                    file.delete();
                                    file = null;
                                    listener.onError(e);
                                } finally {
                                    // Both streams close before onFinished runs, so the listener
                                    // receives a fully written, closed file.
                                    IoUtils.close(inputStream);
                                    IoUtils.close(outputStream);
                                }

                                if (file != null) {
                                    listener.onFinished(file);
                                }
                            } else {
                                Log.e(TAG, "onFinished response null!");
                                listener.onError(new Exception("onFinished response null!"));
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.e(TAG, "onError: ", e);
                            listener.onError(e);
                        }
                    });
                } catch (Exception e) {
                    // Catches exceptions that escape request itself rather than arriving through
                    // the callback.
                    listener.onError(e);
                }
            }
        }

        @Override
        public int getProgress() {
            return process;
        }
    };

    /**
     * Replacing the client also changes what the default downloader uses, since that downloader
     * reads getHttpClient() on every call.
     */
    public static void setHttpClient(HttpRequester httpClient) {
        Downloader.httpClient = httpClient;
    }

    public static HttpRequester getHttpClient() {
        return httpClient;
    }

    public static void setFileDownloader(FileDownloader fileDownloader) {
        Downloader.fileDownloader = fileDownloader;
    }

    public static FileDownloader getFileDownloader() {
        return fileDownloader;
    }

    /**
     * Recognises IPv4 dotted quads and IPv6 in full or '::'-compressed form; each regex repeats
     * one "group plus separator" unit, which is why a separator is appended to the host before
     * matching.
     */
    private static boolean isIpAddress(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        String ipv4 = "((25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){4}";
        if (Pattern.matches(ipv4, host + ".")) {
            return true;
        }
        // Checked on its own because splitting "::" on "::" leaves no parts.
        if ("::".equals(host)) {
            return true;
        }
        String ipv6 = "(([\\da-fA-F]{1,4}):){8}";
        // Eight hex groups of one to four digits each, for example 2001:db8:0:0:0:0:0:1 with ':'
        // appended.
        if (Pattern.matches(ipv6, host + ":")) {
            return true;
        }
        ipv6 = "(([\\da-fA-F]{1,4}):){1,7}";
        // Compressed form with exactly one "::": the two sides are rejoined with ':' and must hold
        // one to seven groups. fe80::1 gives fe80:1: (two groups), and ::1 has an empty left side
        // and gives 1:.
        String[] parts = host.split("::");
        if (parts.length == 2) {
            String part1 = "";
            if (parts[0] != null && parts[0].length() > 0) {
                part1 = parts[0] + ":";
            }
            return Pattern.matches(ipv6, part1 + parts[1] + ":");
        }
        return false;
    }

    public static URI replaceHost(URI originalUri, String hostname)
    {
        StringBuilder sb = new StringBuilder(originalUri.toString().length());
        if (originalUri.getScheme() == null)
        {
            // getScheme returns null when the URI was built from a string without scheme
            sb.append("http");
        }
        else
        {
            sb.append(originalUri.getScheme());
        }
        sb.append("://");
        if (originalUri.getRawUserInfo() != null)
        {
            sb.append(originalUri.getRawUserInfo()).append('@');
        }
        sb.append(hostname);
        if (originalUri.getPort() >= 0)
        {
            sb.append(':').append(originalUri.getPort());
        }
        if (originalUri.getRawPath() != null)
        {
            sb.append(originalUri.getRawPath());
        }
        if (originalUri.getRawQuery() != null)
        {
            sb.append('?').append(originalUri.getRawQuery());
        }
        if (originalUri.getRawFragment() != null)
        {
            sb.append('#').append(originalUri.getRawFragment());
        }
        try
        {
            return new URI(sb.toString());
        }
        catch (URISyntaxException e)
        {
            throw new IllegalArgumentException("Invalid host format " + hostname);
        }
    }

    /**
     * False when the connectivity service is missing or no network is active; true means only that
     * the active network reports itself available.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isAvailable();
    }

    /**
     * Joins each entry as key=value with '&', encoding both sides with Uri.encode, in the map's
     * iteration order. For example, {a=1 2} gives a=1%202, and an empty map gives an empty string.
     */
    public static String buildQuery(Map<String, String> params) {
        StringBuilder stringBuilder = new StringBuilder();
        boolean first = true;
        for(Map.Entry<String, String> entry : params.entrySet()) {
            if (!first) {
                stringBuilder.append("&");
            } else {
                first = false;
            }
            stringBuilder.append(Uri.encode(entry.getKey())).append("=").append(Uri.encode(entry.getValue()));
        }
        return stringBuilder.toString();
    }

    /**
     * Accepts a TLS peer only when the requested name is the original host or its backup, and the
     * certificate matches either name under the platform's default verifier. The backup host is
     * looked up once, at construction.
     */
    public static class HostVerifier implements HostnameVerifier {

        private String host;
        private String backupHost;

        public HostVerifier(String host) {
            this.host = host;
            if (host != null && PluginUpdater.getUrlProcessor() != null) {
                backupHost = PluginUpdater.getUrlProcessor().getBackupHost(host);
            }
        }

        @Override
        public boolean verify(String s, SSLSession sslSession) {
            if (TextUtils.isEmpty(s)) {
                return false;
            }
            if (!s.equals(host) && !s.equals(backupHost)) {
                return false;
            }
            HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            return defaultVerifier.verify(host, sslSession)
                    || (backupHost != null && defaultVerifier.verify(backupHost, sslSession));
        }
    }
}
