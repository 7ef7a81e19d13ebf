/*
 * Implements the downloader's connection interface over HttpURLConnection, with an HttpDNS
 * shortcut. openConnection must be called first: it asks the plugin manager for an IP for the URL
 * and swaps the host for that IP when one comes back. It keeps the original host in the Host
 * header and, for HTTPS, checks the certificate against that original host. read opens a buffered
 * response stream on first use, setBody writes an optional request body, and disconnect releases
 * the stream and the connection. The other methods pass straight through to the connection made in
 * openConnection.
 */
package com.alibaba.cloudgame.plugin.download;

import android.text.TextUtils;

import com.alibaba.cloudgame.ACGGamePaaSService;
import com.alibaba.cloudgame.base.utils.LogUtil;

import com.taobao.downloader.engine.LoaderEngine;
import com.taobao.downloader.inner.INetConnection;
import com.taobao.downloader.util.LoaderUtil;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpNetConnection implements INetConnection {
    /**
     * Created by openConnection; every other method expects it to be set already.
     */
    private HttpURLConnection mHttpURLConnection;
    /**
     * Opened on the first read and reused until disconnect.
     */
    private InputStream mInputStream;
    private final static String TAG = "CGDownloaderHelper";
    private String url;
    private String method;
    private String targetUrl;
    @Override
    public void openConnection(String method, String url, int connectTimeout, int readTimeout, boolean isRedirect) throws IOException {
        this.url = url;
        URL u = new URL(url);
        String host = u.getHost();
        this.method = method;
        String ip = "";

        // 若插件管理器为该地址解析出IP，则直接用IP替换域名进行连接
        if(ACGGamePaaSService.getCGPluginManager() != null){
            // An IPv6 result is wrapped in brackets so it can stand in a URL in place of the host.
            ip = wrapIpv6Host(ACGGamePaaSService.getCGPluginManager().getHttpDnsIp(url));
        }
        if (TextUtils.isEmpty(ip)) {
            targetUrl = url;
            mHttpURLConnection = (HttpURLConnection) u.openConnection();
        } else {
            // replaceFirst reads the host as a regex and replaces its first match with the IP, so
            // the scheme, port and path stay as they were.
            targetUrl = url.replaceFirst(host, ip);
            mHttpURLConnection = (HttpURLConnection) new URL(targetUrl).openConnection();
        }
        LogUtil.e("openConnection", "targetUrl=" + targetUrl + ",url = " + url);
        // When connecting by IP, the certificate carries the domain name rather than the IP, so
        // the check runs the platform's default verifier against the original host. Connections
        // made by host name keep the default check.
        if (u.getProtocol().equals("https") && !TextUtils.isEmpty(ip)) {
            HttpsURLConnection tmp = (HttpsURLConnection) mHttpURLConnection;
            final String originHost = host;
            tmp.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(originHost, session);
                }
            });
        }
        // Sends the original host name, so the server sees the domain even when the URL holds an
        // IP.
        addRequestProperty("Host", u.getHost());
        mHttpURLConnection.setRequestMethod(method);
        mHttpURLConnection.setUseCaches(false);
        mHttpURLConnection.setDoInput(true);
        mHttpURLConnection.setConnectTimeout(connectTimeout);
        mHttpURLConnection.setReadTimeout(readTimeout);
        // isRedirect decides whether this connection follows redirects by itself.
        mHttpURLConnection.setInstanceFollowRedirects(isRedirect);
    }

    @Override
    public int read(byte[] bytes) throws IOException {
        // The first read fetches the response stream, which can throw an IOException for HTTP
        // error codes; later reads reuse the buffered wrapper.
        if (mInputStream == null) {
            InputStream stream = mHttpURLConnection.getInputStream();
            if (stream == null) {
                throw new IOException("getInputStream is null");
            }
            mInputStream = new BufferedInputStream(stream, LoaderEngine.DEFAULT_BUFFER_SIZE);
        }
        return mInputStream.read(bytes);
    }

    @Override
    public void setBody(String contentType, byte[] bytes) throws IOException {
        if (!TextUtils.isEmpty(contentType)) {
            mHttpURLConnection.addRequestProperty("Content-Type", contentType);
        }
        if (null != bytes && bytes.length > 0) {
            mHttpURLConnection.setDoOutput(true);
            DataOutputStream dos = new DataOutputStream(mHttpURLConnection.getOutputStream());
            dos.write(bytes);
            dos.flush();
            LoaderUtil.close(dos);
        }
    }

    /**
     * Wraps an IPv6 literal in brackets, so a value x becomes [x]. IPv4 literals, names, values
     * that already have brackets, and null or empty input come back unchanged.
     */
    public static String wrapIpv6Host(String host) {
        String result = host;
        if (isIpLiteral(host) && host.contains(":") && !host.contains("[")) {
            result = String.format("[%s]", host);
        }

        return result;
    }

    /**
     * A loose check that passes any non-empty value that starts with a digit or contains a colon,
     * so a host name that starts with a digit also passes.
     */
    public static boolean isIpLiteral(String ip) {
        return !TextUtils.isEmpty(ip) && (Character.isDigit(ip.charAt(0)) || ip.contains(":"));
    }

    @Override
    public void addRequestProperty(String key, String value) {
        mHttpURLConnection.addRequestProperty(key, value);
    }

    @Override
    public int getResponseCode() throws IOException {
        return mHttpURLConnection.getResponseCode();
    }

    @Override
    public String getHeaderField(String name) {
        return mHttpURLConnection.getHeaderField(name);
    }

    @Override
    public void connect() throws IOException {
        mHttpURLConnection.connect();
    }

    @Override
    public void disconnect() {
        // Errors while closing the stream are ignored, so the connection is still disconnected.
        if (mInputStream != null) {
            try {
                mInputStream.close();
            } catch (Throwable throwable) {
            }
        }
        if (mHttpURLConnection != null) {
            mHttpURLConnection.disconnect();
        }
    }
}
