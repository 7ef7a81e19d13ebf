package com.privilin.hmcp.cloud;

import android.os.Handler;
import android.os.Looper;

/**
 * A one-shot time-out on the main thread that hands its parameter to onTimeOut.
 */
public abstract class CountDownTimerWrapper<T> {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mTask;

    public synchronized void startTimeCountDown(long millis, final T params) {
        cancelTimeCountDown();
        mTask = new Runnable() {
            @Override
            public void run() {
                synchronized (CountDownTimerWrapper.this) {
                    mTask = null;
                }
                onTimeOut(params);
            }
        };
        mHandler.postDelayed(mTask, millis);
    }

    public synchronized void cancelTimeCountDown() {
        if (mTask != null) {
            mHandler.removeCallbacks(mTask);
            mTask = null;
        }
    }

    protected abstract void onTimeOut(T params);
}
