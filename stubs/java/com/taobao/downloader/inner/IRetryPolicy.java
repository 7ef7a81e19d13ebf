/*
 * Stand-in for the Taobao downloader (not served): timeouts and the number of retries of a download queue.
 */
package com.taobao.downloader.inner;

public interface IRetryPolicy {
    int getConnectTimeout();

    int getReadTimeout();

    int getRetryCount();
}
