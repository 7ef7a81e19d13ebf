package com.calbetra.agileplugin.update;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * 插件更新和下载使用的 TLS 上下文（系统默认信任的证书）
 */
public class SslContextHolder {
    private static SslContextHolder instance;

    private final SSLContext sslContext;

    private SslContextHolder(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    public static synchronized SslContextHolder getSslContext() throws GeneralSecurityException {
        if (instance == null) {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            instance = new SslContextHolder(context);
        }
        return instance;
    }

    public SSLSocketFactory getSSLSocketFactory() {
        return sslContext.getSocketFactory();
    }
}
