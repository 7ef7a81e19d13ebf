package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.enums.ErrorType;

/**
 * What the SDK reports to the app that hosts the video view. The host Activity implements it.
 */
public interface HmcpPlayerListener extends CooperatorPlayerListener {

    /**
     * @param statusJson {"status":code,"data":...}; status 1 asks the host to call play()
     */
    void HmcpPlayerStatusCallback(String statusJson);

    void onSuccess();

    void onPlayerError(String errorCode, String errorMsg);

    void onError(ErrorType errorType, String errorMsg);

    void onMessage(Message message);

    void onSceneChanged(String sceneMessage);

    void onInputDevice(int device, int operationType);

    void onInputMessage(String msg);

    void onPermissionNotGranted(String permission);

    /**
     * @param mode 0 bit rate, 1 fps, 2 frame delay
     */
    void onPlayStatus(int mode, long value, String data);
}
