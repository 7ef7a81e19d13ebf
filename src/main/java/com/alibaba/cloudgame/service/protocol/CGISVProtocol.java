/*
 * Contract a game-service backend fulfils for one session. onStart takes a start object and a
 * retry count, retryConnect takes an interval and a count, and pause, resume, stop and clear
 * handle the rest of the lifecycle. Input forwarding, data and message sending, and video, audio
 * and logging settings complete it. Several methods match CGGameCoreProtocol, including
 * sendSensorData, setAudioMute, remoteBusUploadPicture and the picture-in-picture and permission
 * callbacks.
 */
package com.alibaba.cloudgame.service.protocol;

import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;

import com.alibaba.cloudgame.service.model.CGCustomGamepadEventObj;
import com.alibaba.cloudgame.service.model.CGGameStartObj;
import com.alibaba.cloudgame.service.model.CGKeyboardEventObj;
import com.alibaba.cloudgame.service.model.CGMouseEventObj;
import com.alibaba.cloudgame.service.plugin_protocol.CGRemoteBusUserNotifyListener;

public interface CGISVProtocol {
    void onStart(Context context, CGGameStartObj gameStartObj, int retryCount);
    void onStop();
    void onResume();
    void onPause();
    /**
     * Data and message sends carry a long gameCode with the payload, unlike sendDataToGame in
     * CGGameCoreProtocol.
     */
    void sendDataToGame(byte[] buffer, long gameCode);
    void sendSensorData(int senSorId, int x,int y,int z);
    void sendMSGToGame(String msg, long gameCode);
    void onMouseEvent(CGMouseEventObj mouseEventObj);
    void onCustomMouseEvent(CGMouseEventObj mouseEventObj);
    void onKeyBoardEvent(CGKeyboardEventObj keyboardEventObj);
    void onGamepadEvent(CGCustomGamepadEventObj eventObj);
    void onTouchEvent(MotionEvent motionEvent);
    void setFrameInterval(long frameInterval);
    void setMouseSensitivity(float mouseSensitivity);
    void setVideoScreen(Context context, int decoderType);
    void setAudioMute(Context context, boolean isMute);
    void setReceiveDateTime(Context context, int receiveDateTime);
    void clear();
    /**
     * Custom keyboard input comes as key code and action ints plus gameCode, while onKeyBoardEvent
     * takes an event object.
     */
    void onCustomKeyBoardEvent(int keyCode, int action,long gameCode);
    void enableRemoteLog(String[] tags);
    void disableRemoteLog();
    void onGamePadAxis(CGCustomGamepadEventObj eventObj);
    void retryConnect(CGGameStartObj gameStartObj, int retryInterval, int retryCount);
    void resetGamePadInfo(int playerIdx);
    void remoteBusUploadPicture(String picBase64, boolean hasMask);
    void remoteBusStopUploadPicture();
    void onPictureInPictureModeChanged(boolean inPicture, Configuration configuration);
    void onRequestPermissionsResult(int code, String[] strings, int[] sessionIds);
    void setRemoteBusUserAuthorizate(CGRemoteBusUserNotifyListener listener);
    void onceKeepAlive();
}
