package com.privilin.hmcp.cloud;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.enums.CloudOperation;

import java.util.List;

/**
 * What an upload or a download needs from the video view, and what it reports to it.
 */
public interface IUpDownloadListener {

    void onSuccess(CloudOperation operation, CloudFile file);

    void onError(CloudOperation operation, String message);

    /**
     * all files of the task are done
     */
    void onComplete(CloudOperation operation);

    void onFail(CloudFile file, String message);

    /**
     * the task stopped before the files were done
     */
    void onStop(CloudOperation operation, String message, List<CloudFile> files);

    IWebSocket getWebSocket();

    String getUploadUrl();

    String getDownloadUrl();

    String getBid();

    String getCid();

    /**
     * @param hangUp true: the connection failed for good, the task waits for a fresh token
     */
    void onHangUp(boolean hangUp);
}
