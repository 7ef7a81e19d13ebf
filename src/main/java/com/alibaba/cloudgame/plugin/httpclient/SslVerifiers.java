/*
 * Hostname verification for requests that may be sent to an IP address. The platform's default
 * verifier checks the certificate against the host from the request URL. A host listed in
 * blockedHosts is rejected even when the certificate matches.
 */
package com.alibaba.cloudgame.plugin.httpclient;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class SslVerifiers {

    public static class RequestHostVerifier implements HostnameVerifier {

        /**
         * Package-private and empty at construction. Entries are compared with the exact host
         * string passed to verify.
         */
        List<String> blockedHosts = new ArrayList<>();

        // host named in the request URL; the connection may have been opened to an IP in its place
        private final String requestHost;

        /**
         * With no request host, the certificate is checked against the host the connection
         * reports.
         */
        public RequestHostVerifier() {
            this(null);
        }

        public RequestHostVerifier(String requestHost) {
            this.requestHost = requestHost;
        }

        @Override
        @SuppressLint("BadHostnameVerifier")
        public boolean verify(String host, SSLSession sslSession) {
            if(TextUtils.isEmpty(host)) {
                return false;
            }

            if(isSessionTrusted(host, sslSession) && !blockedHosts.contains(host)) {
                return true;
            }

            return false;
        }

        private boolean isSessionTrusted(String host, SSLSession sslSession) {
            String expectedHost = TextUtils.isEmpty(requestHost) ? host : requestHost;
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(expectedHost, sslSession);
        }
    }
}
