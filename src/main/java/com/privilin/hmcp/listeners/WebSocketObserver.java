package com.privilin.hmcp.listeners;

import com.privilin.hmcp.business.BaseWebSocketManager;

/**
 * Watches one kind of websocket of the SDK.
 */
public interface WebSocketObserver {

    /**
     * @param state 1 connected, 2 disconnected
     */
    void onObserver(BaseWebSocketManager.WebSocketType type, int state);

    void onMessage(BaseWebSocketManager.WebSocketType type, String message);
}
