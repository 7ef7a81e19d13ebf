/*
 * Sends a game event with a Context, error code and message; the two overloads differ only in
 * whether a session string or raw bytes follow.
 */
package com.alibaba.cloudgame.service.protocol;

import android.content.Context;

public interface CGGameEventProtocol {
    void sendACGGameEvent(Context context, int errorCode, String msg, String gameSession);
    void sendACGGameEvent(Context context, int errorCode, String msg, byte[] data);
}
