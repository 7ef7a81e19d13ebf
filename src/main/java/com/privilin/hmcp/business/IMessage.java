package com.privilin.hmcp.business;

import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.listeners.OnSendMessageListener;

/**
 * Messages between the app and the cloud app, over the access connection.
 */
public interface IMessage {

    void sendMessage(String data, String cid, String uid, MessageType type, OnSendMessageListener listener);

    /**
     * The server acknowledged a message: it stops being resent and its listener hears the result.
     */
    void removeSendMessage(boolean isSuccess, Message message);

    boolean inputText(String text);

    void stopRetrySendMessage();
}
