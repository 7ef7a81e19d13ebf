package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.enums.CloudOperation;

public interface CloudOperationListener {

    void onSuccess(CloudOperation operation, CloudFile file);

    void onError(CloudOperation operation, String data);

    void onFinish(CloudOperation operation);

    void onStop(CloudOperation operation, String data);

    void onCancel(CloudOperation operation);
}
