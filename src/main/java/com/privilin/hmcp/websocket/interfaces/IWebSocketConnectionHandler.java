package com.privilin.hmcp.websocket.interfaces;

/**
 * What a websocket connection reports, on the main thread.
 */
public interface IWebSocketConnectionHandler {

    enum HeartBeatState {
        SEND_PING_SUCCESS,
        SEND_PING_FAIL,
        RECEIVE_PANG_SUCCESS
    }

    void onOpen();

    void onClose(int code, String reason);

    void onMessage(String payload);

    void onMessage(byte[] payload, boolean isBinary);

    /**
     * the auto-ping: a ping sent, a ping that found too many pings unanswered (the connection is then closed),
     * or a pong received
     */
    void onHeartBeat(HeartBeatState state, String msg);

    void onPing();

    void onPing(byte[] payload);

    void onPong();

    void onPong(byte[] payload);
}
