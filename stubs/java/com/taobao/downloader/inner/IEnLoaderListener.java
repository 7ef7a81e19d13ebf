/*
 * Stand-in for the Taobao downloader (not served): what a download request reports.
 */
package com.taobao.downloader.inner;

public interface IEnLoaderListener {
    void onStart();

    void onProgress(long current, long total);

    void onCanceled();

    void onError(int errorCode, String msg);

    void onCompleted(boolean fromDiskCache, long fileSize, String filePath);

    void onPaused(boolean cancel);
}
