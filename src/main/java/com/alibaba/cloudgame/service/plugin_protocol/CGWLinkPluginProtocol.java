/*
 * Contract for a link streaming plugin. A rendering target is supplied as a Surface,
 * SurfaceTexture or SurfaceView, and connectServer opens the session. Gamepad, keyboard, mouse,
 * axis, touch and sensor input is forwarded, and raw data or text can be sent to the game. Setters
 * tune the lag threshold, the decode timeout, the bitrate and the screen. onPause and onResume
 * track visibility, and exitGame ends the session.
 */
package com.alibaba.cloudgame.service.plugin_protocol;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;

public interface CGWLinkPluginProtocol {

    /**
     * 获取到surface就调用
     */
    void addSurface(Surface surface);


    /**
     * 轮询到slotstate就调用
     */
    void connectServer(String ip, int userId, int gameType, String token, String requestId, int width,
                       int height);

    /**
     * 退出游戏
     */
    void exitGame();

    /**
     *安卓键值 com.alibaba.cloudgame.constants.KeyEvent  CGWKeyEvent.KEY_DPAD_DOWN
     * @param keyValue 手柄扳机 0-255
     */
    void OnGamePadButton(int keyEvent, int keyValue, int keyStatus);

    void onKeyBoardEvent(int keyEvent, int keyValue);

    void onCustomMouseEvent(int CLICK, int boxX, int boxY, int keyValue);

    void onGamePadAxis(int AbsType, int keyValue1, int keyValue2, int keyValue3);

    void onCustomTouchEvent(MotionEvent mEvent);

    /**
     * 发送自定义数据
     * @param data
     */
    void sendDataToGame(byte[] data);
    void sendMSGToGame(String data);

    void openDebug(boolean info);

    void setAVLagThreshold(int reportTime);

    void setDecodeFailedTime(int durationMs);

    void setBitrate(Context context, int bitrate);

    void setReceiveDateTime(Context context, int receiveDateTime);
    void setVideoScreen(Context context, int screen);

    /**
     * Sensor readings are passed as three integer axes tagged by a sensor type.
     */
    void sendSensorData(int sensorType, int xAxis, int yAxis,
                        int zAxis);

    void addSurfaceTexture(SurfaceTexture surfaceTexture);

    void initSurfaceView(Activity activity, SurfaceView surfaceView, int filterType);


    void onPause();

   void onResume();

}
