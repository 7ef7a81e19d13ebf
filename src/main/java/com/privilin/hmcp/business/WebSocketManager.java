package com.privilin.hmcp.business;

import android.content.Context;

/**
 * The websocket manager a video view plays with.
 */
public class WebSocketManager extends BaseWebSocketManager {

    public WebSocketManager(Context context) {
        super(context);
    }
}
