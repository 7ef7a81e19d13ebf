/*
 * Buffers analytics events whose sending failed and periodically posts them again in batches.
 * Callers feed events through addEvent or addEvents, and only those CountlyUtil marks as cacheable
 * are queued. startResend runs a Timer that wakes on its own thread, takes a snapshot of the
 * queue, clears it and posts the batch through CountlyUtil.httpCountly. The queue is shared
 * between caller threads and that Timer thread; stopResend tears the timer and task down.
 */
package com.privilin.hmcp.utils;

import com.eldero.cas.utils.LogUtils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CountlyResendFailEventsManager {

    private final String TAG = getClass().getSimpleName();
    /**
     * Double-checked lazy singleton. volatile keeps other threads from seeing a partly built
     * instance.
     */
    private static volatile CountlyResendFailEventsManager reSendFailEventManager;
    /**
     * Concurrent queue, because callers add events while the Timer thread drains it.
     */
    private ConcurrentLinkedQueue<Map> eventQueue;
    private Timer mResendTimer;
    /**
     * The first send comes 1000 ms after startResend, then one every 5000 ms.
     */
    private final int DELAY_TIME = 1000;
    private final int PERIOD_TIME = 5000;
    private SendFailEventTimerTask mSendFailEventTimerTask;


    private CountlyResendFailEventsManager() {
        eventQueue = new ConcurrentLinkedQueue<>();
    }


    public static CountlyResendFailEventsManager getInstance() {
        if (reSendFailEventManager == null) {
            synchronized (CountlyResendFailEventsManager.class) {
                if (reSendFailEventManager == null) {
                    reSendFailEventManager = new CountlyResendFailEventsManager();
                }
            }
        }
        return reSendFailEventManager;
    }

    public void addEvent(Map<String, String> failEvent) {
        // Events that CountlyUtil does not class as cacheable are dropped silently.
        boolean isCacheEvent = CountlyUtil.isCacheEvent(failEvent.get("eventID"));
        if (isCacheEvent) {
            eventQueue.add(failEvent);
            LogUtils.d(TAG, "addEvent()  eventQueue count :" + eventQueue.size() + " eventID" + failEvent.get("eventID"));
        }
    }

    /**
     * Drains the given queue, leaving it empty. Each event passes through the same cacheable
     * filter as addEvent.
     */
    public void addEvents(ConcurrentLinkedQueue<Map> failEvents) {
        while (!failEvents.isEmpty()) {
            Map failEvent = failEvents.poll();
            addEvent(failEvent);
        }
    }

    public void startResend() {
        LogUtils.d(TAG, "startResend()");
        //countly 的数据的提交  5s 提交一次
        stopResend();
        // A cancelled java.util.Timer cannot schedule again, so each start needs a new Timer.
        mResendTimer = new Timer();
        if (mSendFailEventTimerTask == null) {
            mSendFailEventTimerTask = new SendFailEventTimerTask();
        }
        // Timer.schedule uses fixed delay: one run after 1 s, then 5 s after each previous run.
        mResendTimer.schedule(mSendFailEventTimerTask, DELAY_TIME, PERIOD_TIME);
    }

    public void stopResend() {
        if (mResendTimer != null) {
            mResendTimer.cancel();
            mResendTimer = null;
        }
        // a TimerTask can only be scheduled once, so a fresh one is needed on restart
        if (mSendFailEventTimerTask != null) {
            mSendFailEventTimerTask.cancel();
            mSendFailEventTimerTask = null;
        }
    }


    private class SendFailEventTimerTask extends TimerTask {
        public SendFailEventTimerTask() {
        }

        @Override
        public void run() {
            // Exceptions are swallowed so an error cannot end the Timer thread and stop later
            // resends.
            try {
                sendFailEvents();
            } catch (Exception e) {
            }
        }
    }


    private void sendFailEvents() {
        try {
            // When httpCountly is unset, nothing is sent and the events stay queued for the next
            // tick.
            if (CountlyUtil.httpCountly != null && eventQueue != null && eventQueue.size() > 0) {
                // Snapshots the pending events into a new queue, then clears the shared one, so
                // the batch goes out in a single postEventData call with its count.
                ConcurrentLinkedQueue<Map> failEvents = new ConcurrentLinkedQueue<>();
                failEvents.addAll(eventQueue);
                LogUtils.d(TAG, "failEvents count :" + failEvents.size());
                eventQueue.clear();
                CountlyUtil.httpCountly.postEventData("HMCPAndroidEvent", failEvents, failEvents.size());
            } else {
                LogUtils.d(TAG, "not need send eventQueue :" + eventQueue);
            }
        } catch (Exception e) {

        }
    }
}
