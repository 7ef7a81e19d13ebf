package com.privilin.hmcp.enums;

/**
 * Kind of message sent to the instance over the ws-server connection.
 */
public enum WsMessageType {
    INTENT_TYPE,
    GPS_TYPE,
    CLIPBOARD_TYPE
}
