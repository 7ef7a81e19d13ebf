package com.alibaba.cloudgame.service.plugin_protocol;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.alibaba.cloudgame.service.model.CGCustomGamepadEventObj;
import com.alibaba.cloudgame.service.model.CGKeyboardEventObj;
import com.alibaba.cloudgame.service.model.CGMouseEventObj;

/**
 * Order: initGameView first, then connectServer once the slot state is polled. connectServer
 * returns without waiting. exitGame waits and is only for leaving; to stay in the game, use
 * resetGamePadInfo.
 */
public interface CGStreamEnginPluginProtocol {


    /**
     * 初始化游戏画面
     *
     */
    void initGameView(Activity activity,ViewGroup viewgroup,boolean useSurfaceView,int streamImplType,String appId);

    /**
     *  轮询到slotstate就调用
     *  此方法不同步
     */
    void connectServer(String ip, int userId, int gameType, String token, String requestId, int width,
                       int height,String serverMode);

    /**
     * 退出游戏
     * 此方法同步状态。只涉及到程序退出，如果不退出，推荐只调用resetGamePadInfo
     *
     */
    void exitGame();

    /**
     *安卓键值 com.aliyun.game.CGStreamEngin.constants   CGWKeyEvent.KEYCODE_CG_GAMEPAD_DPAD_DOWN
     *keyEvent 指定key
     *keyValue 指定value
     *keyStatus ：-1 up ，1 down
     */
    void onGamePadButton(CGCustomGamepadEventObj obj);

    /**
     *
     *发送数据
     *keyEvent 指定key
     * @param obj
     */
    void onKeyBoardEvent(CGKeyboardEventObj obj);

    /**
     *鼠标
     */
    void onCustomMouseEvent(CGMouseEventObj mouseEventObj);

    /**
     * 手柄轴事件
     */
    void onGamePadAxis(CGCustomGamepadEventObj obj);
    /**
     * 触摸数据
     * @param mEvent
     */
    void onCustomTouchEvent(MotionEvent mEvent);

    /**
     * The length is passed beside the array or string instead of being read from it.
     */
    void sendDataToGame(byte[] data, long len);
    void sendMSGToGame(String data, long len);

    void openDebug(boolean info);

    void setBitrate(Context context, int bitrate);
    void setReceiveDateTime(Context context, int receiveDateTime);
    void setVideoScreen(Context context, int screen);
    /**
     * Reports the video size actually received, which the width and height given to connectServer
     * need not match.
     */
    int getActualVideoHeight();
    int getActualVideoWidth();

    void onPause();

   /**
    * Call before the picture shows again; onPause goes with it being hidden.
    */
   void onResume();


    /**
     * 时间跟踪标记
     * @param open
     * @param tag
     * @param TrackId
     */
    void timeFlow(boolean open,String tag,String TrackId);

    /**
     * 帧间隔
     * @param frameSeriesDiscrepancy
     */
    void setFrameInterval(long frameSeriesDiscrepancy);

    /**
     * 开启日志收集
     * @param tags
     */
    void enableRemoteLog(String[] tags);

    /**
     * 关闭日志收集
     */
    void disableRemoteLog();

    /**
     * 此操作不代表保活成功
     */
    void onceKeepAlive();

    /**
     * 音频静音操作
     * @param context
     * @param status
     */
    void setAudioMute(Context context, boolean status );

    /**
     *
     * 反馈窗口切换状态
     * @param isInPictureInPictureMode
     * @param newConfig
     */
    void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig);

    /**
     *
     * 设置用户索引
     * @param index
     */
    void resetGamePadInfo(int index);

    /**
     * 推送结果给SDK
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    void onRequestPermissionsResult(int requestCode,
                                    String[] permissions,
                                    int[] grantResults);


    /**
     *
     * @param listener  本参数应该在初始化之后被回调，否则不会生效
     */
    void setRemoteBusUserAuthorizate(CGRemoteBusUserNotifyListener listener);

    /**
     * 上传照片
     * @param filePath
     * @param isInstant
     */
    void remoteBusUploadPicture(String filePath, boolean isInstant);

    /**
     * 停止上传照片
     */
    void remoteBusStopUploadPicture();
}
