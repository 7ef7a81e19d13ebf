package com.privilin.hmcp.utils;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;

/**
 * Named worker threads of the SDK (such as "web-socket").
 */
public class HandlerThreadManager {
    private static final HandlerThreadManager sInstance = new HandlerThreadManager();
    private final Map<String, HandlerThreadWrapper> mWrappers = new HashMap<>();

    public static HandlerThreadManager getInstance() {
        return sInstance;
    }

    /**
     * The named thread: the running one, or a new one to start.
     */
    public synchronized HandlerThreadWrapper create(String name) {
        HandlerThreadWrapper wrapper = mWrappers.get(name);
        if (wrapper == null || wrapper.isReleased()) {
            wrapper = new HandlerThreadWrapper(name);
            mWrappers.put(name, wrapper);
        }
        return wrapper;
    }

    public synchronized void release(String name) {
        HandlerThreadWrapper wrapper = mWrappers.remove(name);
        if (wrapper != null) {
            wrapper.quit();
        }
    }

    public static class HandlerThreadWrapper {
        private final HandlerThread mThread;
        private Handler mHandler;
        private boolean mReleased;

        HandlerThreadWrapper(String name) {
            mThread = new HandlerThread(name);
        }

        public synchronized void start() {
            if (mHandler == null && !mReleased) {
                mThread.start();
                mHandler = new Handler(mThread.getLooper());
            }
        }

        public synchronized boolean post(Runnable job) {
            return isWorking() && mHandler.post(job);
        }

        public synchronized boolean isWorking() {
            return mHandler != null && !mReleased && mThread.isAlive();
        }

        synchronized boolean isReleased() {
            return mReleased;
        }

        synchronized void quit() {
            mReleased = true;
            mThread.quitSafely();
        }
    }
}
