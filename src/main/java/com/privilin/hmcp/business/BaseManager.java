package com.privilin.hmcp.business;

import android.content.Context;

import com.privilin.hmcp.listeners.HmcpPlayerListener;

/**
 * Base of the SDK's managers: the context and the app's player listener.
 */
public class BaseManager {
    protected Context mContext;
    protected HmcpPlayerListener mPlayerListener;

    public BaseManager(Context context) {
        mContext = context;
    }

    public void setHmcpPlayerListener(HmcpPlayerListener listener) {
        mPlayerListener = listener;
    }

    public void resetListeners() {
        mPlayerListener = null;
    }
}
