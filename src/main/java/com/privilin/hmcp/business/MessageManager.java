package com.privilin.hmcp.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.eldero.cas.utils.LogUtils;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.listeners.OnSendMessageListener;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * App messages over the access connection, as {"type","ack":0,"payload":"{mid,cid,uid,data}"}. The server
 * acknowledges each by sending it back with ack 1; an unacknowledged message is sent again every
 * RESEND_INTERVAL ms, and after MAX_SEND_TIMES sends its listener hears the failure. Typed text goes out as
 * a message of TYPE_INPUT_TEXT, not acknowledged.
 */
public class MessageManager extends BaseManager implements IMessage {
    private static final String TAG = "MessageManager";
    public static final int TYPE_PAY = 1;
    public static final int TYPE_INPUT_TEXT = 3;
    private static final long RESEND_INTERVAL = 3000L;
    private static final int MAX_SEND_TIMES = 3;

    private final IWebSocket mWebSocket;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Pending> mPending = new LinkedHashMap<>();

    private static class Pending {
        String text;
        OnSendMessageListener listener;
        int sendTimes;
    }

    public MessageManager(Context context, IWebSocket webSocket) {
        super(context);
        mWebSocket = webSocket;
    }

    @Override
    public void sendMessage(String data, String cid, String uid, MessageType type, OnSendMessageListener listener) {
        String mid = UUID.randomUUID().toString();
        JSONObject payload = new JSONObject();
        payload.put("mid", mid);
        payload.put("cid", cid);
        payload.put("uid", uid);
        payload.put("data", data);
        Pending pending = new Pending();
        pending.text = toText(TYPE_PAY, payload.toJSONString());
        pending.listener = listener;
        mPending.put(mid, pending);
        send(mid);
    }

    private void send(final String mid) {
        Pending pending = mPending.get(mid);
        if (pending == null) {
            return;
        }
        if (pending.sendTimes >= MAX_SEND_TIMES) {
            mPending.remove(mid);
            LogUtils.e(TAG, "message not acknowledged: " + mid);
            if (pending.listener != null) {
                pending.listener.result(false, mid);
            }
            return;
        }
        pending.sendTimes++;
        if (mWebSocket.isConnect(BaseWebSocketManager.WebSocketType.TYPE_ACCESS)) {
            mWebSocket.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_ACCESS, pending.text);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                send(mid);
            }
        }, RESEND_INTERVAL);
    }

    @Override
    public void removeSendMessage(boolean isSuccess, Message message) {
        String mid = null;
        try {
            mid = JSON.parseObject(message.payload).getString("mid");
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "ack without mid: " + message);
        }
        Pending pending = mid == null ? null : mPending.remove(mid);
        if (pending != null && pending.listener != null) {
            pending.listener.result(isSuccess, mid);
        }
    }

    @Override
    public boolean inputText(String text) {
        if (!mWebSocket.isConnect(BaseWebSocketManager.WebSocketType.TYPE_ACCESS)) {
            return false;
        }
        JSONObject payload = new JSONObject();
        payload.put("text", text);
        mWebSocket.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_ACCESS, toText(TYPE_INPUT_TEXT, payload.toJSONString()));
        return true;
    }

    @Override
    public void stopRetrySendMessage() {
        mHandler.removeCallbacksAndMessages(null);
        mPending.clear();
    }

    private static String toText(int type, String payload) {
        JSONObject message = new JSONObject();
        message.put("type", type);
        message.put("ack", 0);
        message.put("payload", payload);
        return message.toJSONString();
    }
}
