/*
 * Callback interface receiving byte payloads forwarded by JniHelper.setReceiveCloudAppData.
 */
package com.eldero.cas.listener;

/**
 * 接受服务器透传数据
 */
public interface CloudAppDataListener {
    void onReceiveCloudAppData(byte[] data);
}
