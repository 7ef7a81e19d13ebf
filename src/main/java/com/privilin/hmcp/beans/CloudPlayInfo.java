package com.privilin.hmcp.beans;

import com.privilin.hmcp.business.BaseWebSocketManager;

/**
 * How far the start of a cloud play got: each step of the start chain sets its flag, and
 * toStatusCode() turns the flags into the status code that the stop and error reports carry.
 */
public class CloudPlayInfo {
    public boolean isGetStreamUrlSuccess;
    public boolean isMatchStreamType;
    /**
     * status code of the last start, kept for the reports made after it
     */
    public String reportStatusCode = "";

    private BaseWebSocketManager mWebSocketManager;

    public void setWebSocketManager(BaseWebSocketManager webSocketManager) {
        mWebSocketManager = webSocketManager;
    }

    /**
     * Whether the screen connection answers its heartbeat.
     */
    public boolean isPingPongNormal() {
        BaseWebSocketManager.WebSocketType type = BaseWebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER;
        return mWebSocketManager != null && mWebSocketManager.isConnect(type) && mWebSocketManager.isHearBeatNormal(type);
    }

    /**
     * The start is over: keep its status code for the reports.
     */
    public void disable() {
        reportStatusCode = toStatusCode();
    }

    /**
     * Clears the steps for the next start; the code of a start that got anywhere is kept for the reports.
     */
    public void reset() {
        String statusCode = toStatusCode();
        if (statusCode.contains("1")) {
            reportStatusCode = statusCode;
        }
        isGetStreamUrlSuccess = false;
        isMatchStreamType = false;
    }

    /**
     * Takes the steps of another play's info, when the play moves to a view of the other stream type.
     */
    public void syncStatus(CloudPlayInfo other) {
        if (other == null) {
            return;
        }
        isGetStreamUrlSuccess = other.isGetStreamUrlSuccess;
        isMatchStreamType = other.isMatchStreamType;
        reportStatusCode = other.reportStatusCode;
    }

    /**
     * One digit per step, in the order of the start chain: 1 reached, 0 not.
     */
    public String toStatusCode() {
        return digit(isGetStreamUrlSuccess) + digit(isMatchStreamType) + digit(isPingPongNormal());
    }

    protected static String digit(boolean reached) {
        return reached ? "1" : "0";
    }
}
