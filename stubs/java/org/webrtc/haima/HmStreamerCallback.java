/* Stand-in for the Haima WebRTC engine's connection callback (org.webrtc.haima.HmStreamerCallback). */
package org.webrtc.haima;

import org.json.JSONObject;

public interface HmStreamerCallback {
    void onConnected();
    void onConnectFailed(String error);
    void onDisconnect(String error);
    void onSignalStatus(String status);
    void onSignalConnected();
    void onSignalDisconnected();
    void onSignalSendMessage(String addr, String type, JSONObject msg);
    void onSignalReceiveMessage(String type, String msg);
    void onCreateAnswer();
    void onRtcError(String msg);
    void onCatchExceptionMsg(String exceptionStack, boolean needUserKnow);
}
