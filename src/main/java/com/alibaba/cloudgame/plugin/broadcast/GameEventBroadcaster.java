/*
 * Implements the game event protocol by packing an event type and two payload values into an
 * Intent with action "ACTION_ACG_GAMEEVENT". It sends the Intent through LocalBroadcastManager, so
 * only receivers registered in the same app process get it. The two overloads differ only in
 * whether the value under "EVENT_MESSAGE" is a String or a byte array.
 */
package com.alibaba.cloudgame.plugin.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.cloudgame.service.protocol.CGGameEventProtocol;

public class GameEventBroadcaster implements CGGameEventProtocol {

    @Override
    public void sendACGGameEvent(Context context, int eventType, String message, String data) {
        Intent intent = new Intent();
        intent.setAction("ACTION_ACG_GAMEEVENT");
        Bundle bundle = new Bundle();
        bundle.putInt("EVENT_TYPE", eventType);
        // The message argument is stored under "EVENT_CODE" and data under "EVENT_MESSAGE", so
        // receivers must read these keys rather than ones matching the parameter names.
        bundle.putString("EVENT_CODE", message);
        bundle.putString("EVENT_MESSAGE", data);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void sendACGGameEvent(Context context, int eventType, String message, final byte[] data) {
        Intent intent = new Intent();
        intent.setAction("ACTION_ACG_GAMEEVENT");
        Bundle bundle = new Bundle();
        bundle.putInt("EVENT_TYPE", eventType);
        bundle.putString("EVENT_CODE", message);
        // Receivers of this overload must read "EVENT_MESSAGE" with getByteArray, because
        // getString returns null for a byte array value.
        bundle.putByteArray("EVENT_MESSAGE", data);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
