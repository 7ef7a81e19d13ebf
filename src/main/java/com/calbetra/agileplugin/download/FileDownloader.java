/*
 * Contract for saving a URL's body to dir/fileName, reporting the outcome to a listener and
 * exposing a polled percentage.
 */
package com.calbetra.agileplugin.download;

import java.io.File;

public interface FileDownloader {
    void download(String url, String dir,  String fileName, DownloadListener listener);

    int getProgress();

    interface DownloadListener {
        void onFinished(File file);

        void onError(Exception e);
    }
}
