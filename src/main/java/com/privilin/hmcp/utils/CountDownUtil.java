package com.privilin.hmcp.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Named count-downs of the SDK (such as "cidCacheTimer"), run on the main thread.
 */
public class CountDownUtil {
    private static final Map<String, CountDownTimer> TIMERS = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Starts the named count-down, in place of a running one of that name; onFinish runs when it ends.
     */
    public static void start(final String name, final long millisInFuture, final Runnable onFinish) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                synchronized (TIMERS) {
                    CountDownTimer old = TIMERS.remove(name);
                    if (old != null) {
                        old.cancel();
                    }
                    CountDownTimer timer = new CountDownTimer(millisInFuture, millisInFuture) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            synchronized (TIMERS) {
                                TIMERS.remove(name);
                            }
                            onFinish.run();
                        }
                    };
                    TIMERS.put(name, timer);
                    timer.start();
                }
            }
        });
    }

    public static void cancel(String name) {
        synchronized (TIMERS) {
            CountDownTimer timer = TIMERS.remove(name);
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    /**
     * Cancels the named count-down; the context is the caller's, the count-downs need none.
     */
    public static void cancel(String name, Context context) {
        cancel(name);
    }

    public static void cancelAll() {
        synchronized (TIMERS) {
            for (CountDownTimer timer : TIMERS.values()) {
                timer.cancel();
            }
            TIMERS.clear();
        }
    }
}
