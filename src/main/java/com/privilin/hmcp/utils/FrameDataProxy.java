package com.privilin.hmcp.utils;

import com.privilin.hmcp.listeners.HmFrameCallback;

/**
 * Holds the app's frame callback for the renderer, which takes it through getFrameCallbackImp().
 */
public class FrameDataProxy {
    private HmFrameCallback mHmFrameCallback;

    public synchronized void setHmFrameCallback(HmFrameCallback callback) {
        mHmFrameCallback = callback;
    }

    /**
     * The callback the renderer hands its frames to; null when the app wants none.
     */
    public synchronized HmFrameCallback getFrameCallbackImp() {
        return mHmFrameCallback;
    }

    public synchronized void reset() {
        mHmFrameCallback = null;
    }
}
