package com.privilin.hmcp.business;

import com.privilin.hmcp.beans.BaseWsMessage;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;

/**
 * Messages to the instance's ws-server (intent, gps, clipboard).
 */
public interface IWsMessage {

    void sendWsMessage(BaseWsMessage message, WsMessageType type, OnSendWsMessageListener listener);

    void stopRetrySendWsMessage();
}
