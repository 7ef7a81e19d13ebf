/*
 * Contract for a streaming helper plugin. A caller hands it a Surface or SurfaceTexture, or a
 * SurfaceView in non-game mode, and connects to a game server with session credentials and a frame
 * width and height. It then forwards gamepad, keyboard, mouse, axis and touch input, and sends raw
 * bytes or text messages to the game. Setters tune the lag threshold, the stream timeout, the
 * bitrate and the screen. onPause and onResume bracket the time the picture is hidden, and
 * exitGame ends the session.
 */
package com.alibaba.cloudgame.service.plugin_protocol;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;

public interface CGBizHelperIsvPluginProtocol {

    /**
     * 添加surface
     */
    void addSurface(Surface surface);

    /**
     * 添加surfaceTexture
     */
    void addSurfaceTexture(SurfaceTexture surfaceTexture);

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
     * 非游戏模式，可以获取到画面，进行assist
     */
    void initSurfaceView(Activity activity, SurfaceView surfaceView, int filterType);

    /**
     * 安卓键值 com.alibaba.cloudgame.constants.KeyEvent  设置按键
     */
    void OnGamePadButton(int keyEvent, int keyValue, int keyStatus);

    /**
     * 发送方向键
     *
     * @param keyEvent 指定key
     * @param keyValue 指定value
     */
    void onKeyBoardEvent(int keyEvent, int keyValue);

    /**
     * 鼠标
     */
    void onCustomMouseEvent(int x, int y, int event, int mKey);

    /**
     * 手柄轴事件
     */
    void onGamePadAxis(int AbsType, int keyValue1, int keyValue2, int keyValue3);

    /**
     * 触摸屏幕事件
     */
    void onCustomTouchEvent(MotionEvent mEvent);

    /**
     * 发送自定义数据
     */
    void sendDataToGame(byte[] data);

    /**
     * 发送消息数据
     */
    void sendMSGToGame(String data);

    /**
     * 设置是否打开调试模式
     */
    void openDebug(boolean isOpen);

    /**
     * 设置音视频流延迟阈值，单位毫秒
     *
     * @param reportTime 延迟阈值
     */
    void setAVLagThreshold(int reportTime);

    /**
     * 流接收超时时间， 单位:毫秒。
     *
     * @param durationMs 接收多长时间的数据流。
     */
    void setDecodeFailedTime(int durationMs);

    /**
     * Unlike the millisecond setters above, the bitrate, receive-time and screen setters also take
     * a Context.
     */
    void setBitrate(Context context, int bitrate);

    void setReceiveDateTime(Context context, int receiveDateTime);

    void setVideoScreen(Context context, int screen);

    /**
     * 画面恢复显示之前需要调用
     */
    void onResume();

    /**
     * 画面不可见的时候需要调用
     */
    void onPause();

}
