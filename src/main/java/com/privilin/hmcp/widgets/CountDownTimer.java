package com.privilin.hmcp.widgets;

/**
 * The SDK's count-down: android.os.CountDownTimer's contract (onTick every interval, onFinish at the end,
 * start() and cancel()), so the SDK's timers can be held and cancelled as one type.
 */
public abstract class CountDownTimer extends android.os.CountDownTimer {

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
