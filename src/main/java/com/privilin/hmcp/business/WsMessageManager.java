package com.privilin.hmcp.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.beans.BaseWsMessage;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;
import com.privilin.hmcp.listeners.WebSocketObserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Messages to the ws-server as {type,mid,cid,bid,data}. The ws-server answers {type,mid,code,message}; code 0
 * or 1000 is success, another code goes to the listener, and so does no answer after MAX_SEND_TIMES sends
 * RESEND_INTERVAL ms apart.
 */
public class WsMessageManager extends BaseManager implements IWsMessage, WebSocketObserver {
    private static final long RESEND_INTERVAL = 3000L;
    private static final int MAX_SEND_TIMES = 3;
    private static final BaseWebSocketManager.WebSocketType TYPE = BaseWebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER;

    private final IWebSocket mWebSocket;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, OnSendWsMessageListener> mListeners = new HashMap<>();

    public WsMessageManager(Context context, IWebSocket webSocket) {
        super(context);
        mWebSocket = webSocket;
    }

    @Override
    public void sendWsMessage(BaseWsMessage message, WsMessageType type, OnSendWsMessageListener listener) {
        mWebSocket.removeObserver(TYPE, this);
        mWebSocket.addObserver(TYPE, this);
        mListeners.put(message.mid, listener);
        send(message.mid, JSON.toJSONString(message), 1);
    }

    private void send(final String mid, final String text, final int times) {
        if (!mListeners.containsKey(mid)) {
            return;
        }
        if (times > MAX_SEND_TIMES) {
            fail(mid, "{\"message\":\"no answer from ws-server\"}");
            return;
        }
        mWebSocket.sendTextMessage(TYPE, text);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                send(mid, text, times + 1);
            }
        }, RESEND_INTERVAL);
    }

    private void fail(String mid, String message) {
        OnSendWsMessageListener listener = mListeners.remove(mid);
        if (listener != null) {
            listener.sendWsMessageFail(message);
        }
    }

    @Override
    public void onObserver(BaseWebSocketManager.WebSocketType type, int state) {
    }

    @Override
    public void onMessage(BaseWebSocketManager.WebSocketType type, String message) {
        JSONObject json;
        try {
            json = JSON.parseObject(message);
        } catch (RuntimeException e) {
            return;
        }
        if (json == null || json.containsKey("data") || !mListeners.containsKey(json.getString("mid"))) {
            return;
        }
        int code = json.getIntValue("code");
        if (code == 0 || code == 1000) {
            mListeners.remove(json.getString("mid"));
        } else {
            fail(json.getString("mid"), message);
        }
    }

    @Override
    public void stopRetrySendWsMessage() {
        mHandler.removeCallbacksAndMessages(null);
        mListeners.clear();
        mWebSocket.removeObserver(TYPE, this);
    }
}
