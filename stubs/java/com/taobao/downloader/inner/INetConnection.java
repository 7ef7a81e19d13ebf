/*
 * Stand-in for the Taobao downloader (Alibaba in-house, not served): the connection a download queue drives;
 * the app gives its own class (QueueConfig.Build.setNetworkConnection), which the queue makes one of per try.
 */
package com.taobao.downloader.inner;

import java.io.IOException;

public interface INetConnection {
    void openConnection(String method, String url, int connectTimeout, int readTimeout, boolean isRedirect) throws IOException;

    int read(byte[] bytes) throws IOException;

    void setBody(String contentType, byte[] bytes) throws IOException;

    void addRequestProperty(String key, String value);

    int getResponseCode() throws IOException;

    String getHeaderField(String name);

    void connect() throws IOException;

    void disconnect();
}
