/*
 * Stand-in for the Taobao downloader (not served): the process-wide download queue.
 */
package com.taobao.downloader.api;

import android.content.Context;

import com.taobao.downloader.engine.LoaderEngine;

public class DLFactory {
    private static final DLFactory sInstance = new DLFactory();
    private LoaderEngine queue;

    public static DLFactory getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context, QueueConfig config) {
        queue = new LoaderEngine(config);
    }

    public synchronized LoaderEngine getRequestQueue() {
        return queue;
    }
}
