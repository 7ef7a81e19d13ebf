package com.privilin.hmcp.business;

import com.privilin.hmcp.beans.WebSocketConfig;
import com.privilin.hmcp.listeners.WebSocketObserver;

/**
 * The connections of a play: access (SaaS messages), instance (input), instance ws-server (screen, records,
 * files' messages), upload, download and transfer.
 */
public interface IWebSocket {

    void connect2Access(String accessUrl, BaseWebSocketManager.SimpleAccessConnectionHandler handler);

    void connect2Instance(String instanceUrl, BaseWebSocketManager.SimpleInstanceConnectionHandler handler);

    void connect2InstanceWsServer(String instanceUrl, BaseWebSocketManager.SimpleInstanceConnectionHandler handler);

    void connect2Upload(String uploadUrl, BaseWebSocketManager.SimpleTransmissionConnectionHandler handler);

    void connect2Download(String downloadUrl, BaseWebSocketManager.SimpleTransmissionConnectionHandler handler);

    void connect2Transfer(String transferUrl, TransferHelper transferHelper);

    void disconnect();

    void disconnect2Access();

    void disconnect2Instance();

    void disconnect2InstanceWsServer();

    void disconnect2Upload();

    void disconnect2Download();

    void disconnect2Transfer();

    void sendTextMessage(BaseWebSocketManager.WebSocketType type, String data);

    void sendTextMessage(BaseWebSocketManager.WebSocketType type, String data, boolean isUserOperation);

    void sendBinaryMessage(BaseWebSocketManager.WebSocketType type, byte[] payload);

    boolean isConnect(BaseWebSocketManager.WebSocketType type);

    void setPingIntervalAndDelayTime(int interval, int delay, int trace);

    void setConfig(WebSocketConfig config);

    void setPing2Interval(String pingStrategy);

    long getLastUserOperationTimestamp();

    void setLastUserOperationTimestamp(long timestamp);

    void addObserver(BaseWebSocketManager.WebSocketType type, WebSocketObserver observer);

    void removeObserver(BaseWebSocketManager.WebSocketType type, WebSocketObserver observer);

    void cleanOberver();

    boolean isHearBeatNormal(BaseWebSocketManager.WebSocketType type);
}
