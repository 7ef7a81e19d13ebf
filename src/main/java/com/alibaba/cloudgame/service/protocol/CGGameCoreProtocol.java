/*
 * Main control surface for a streamed game session, covering setup, stream lifecycle, input
 * forwarding, configuration and remote logging. init takes either an existing WebView or a script
 * URL whose loading is reported through JSLoadCallBack. prepare takes business text and a
 * CGGameCorePrepareObj, and the start overloads share a Context, stream URL and layout, with
 * pause, resume and stop around them. Input arrives as default or custom event objects, raw
 * MotionEvents, raw bytes and sensor values, and queries return display size, business data and
 * HID settings.
 */
package com.alibaba.cloudgame.service.protocol;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alibaba.cloudgame.service.JSRuntime.JSLoadCallBack;
import com.alibaba.cloudgame.service.model.CGCustomGamepadEventObj;
import com.alibaba.cloudgame.service.model.CGGameCorePrepareObj;
import com.alibaba.cloudgame.service.model.CGKeyboardEventObj;
import com.alibaba.cloudgame.service.model.CGMouseEventObj;
import com.alibaba.cloudgame.service.plugin_protocol.CGRemoteBusUserNotifyListener;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public interface CGGameCoreProtocol {
    void init(Context context, WebView webView);
    void init(Context context, String jsUrl, JSLoadCallBack callBack);
    void setWebView(WebView webView);
    void prepare(String bizExt, CGGameCorePrepareObj obj);
    void start(Context context, String streamUrl, FrameLayout videoLayout);
    /**
     * This overload and the next two add a Surface, TextureView or SurfaceTexture as the render
     * target, while the plain form above passes only the layout.
     */
    void start(Context context, String streamUrl, FrameLayout videoLayout, Surface texture);
    void start(Context context, String streamUrl, FrameLayout videoLayout, TextureView textureView);
    void start(Context context, String streamUrl, FrameLayout videoLayout, SurfaceTexture surfaceTexture);
    /**
     * All three stop overloads take a reason string; one adds an extra string and one adds a
     * shouldRetry flag.
     */
    void stop(String reason);
    void stop(String reason, String extra);
    void stop(String reason, boolean shouldRetry);
    void pause();
    void resume();
    void checkNetworkSpeed(String areaId, long timeout);
    String getDisplaySize();
    @Deprecated
    void setBitrate(Context context, int defBitrate, int definitionLevel);
    void setVideoSize(Context context, int videoSize);
    void setGamingConfig(JSONObject config, String type);
    void refreshConfig(Map<String, Object> bizInfo, String requestId);
    void setFrameInterval(long interval);
    void requestGameState(String requestId);
    void requestGameData(Map<String, Object> bizData);
    /**
     * regionIds and isps arrive as single strings rather than lists, with force as a flag
     * alongside.
     */
    void requestRegionList(String regionIds, String isps, boolean force);
    /**
     * Remote logging is switched by this pair: enable takes the tag array, disable takes nothing.
     */
    void enableRemoteLog(String[] tags);
    void disableRemoteLog();
    void setReceiveDateTime(Context context, int receiveDateTime);
    /**
     * The default methods here and the custom methods further down take the same event model
     * objects; defaultTouchEvent takes a raw MotionEvent instead.
     */
    void defaultKeyboardEvent(CGKeyboardEventObj keyboardEventObj);
    void defaultMouseEvent(CGMouseEventObj mouseEventObj);
    /**
     * Raw bytes go to the game as a byte array, while sendSensorData carries a sensor type with
     * three integer axes.
     */
    void sendDataToGame(byte[] data);
    void sendSensorData(int sensorType, int x, int y, int z);
    void resetGamePadInfo(int deviceId);
    void setAudioMute(Context context, boolean mute);
    void serviceSendCommand(String extra);
    /**
     * Picture upload takes a Base64 string and a flag; remoteBusStopUploadPicture ends it.
     */
    void remoteBusUploadPicture(String base64, boolean upload);
    void remoteBusStopUploadPicture();
    /**
     * These two have the parameter shapes of Android Activity callbacks, so a host can pass
     * picture-in-picture changes and permission results straight through.
     */
    void onPictureInPictureModeChanged(boolean inPicture, Configuration configuration);
    void onRequestPermissionsResult(int code, String[] strings, int[] sessionIds);
    void setRemoteBusUserAuthorizate(CGRemoteBusUserNotifyListener listener);
    void onceKeepAlive();
    void retryConnectServer();
    void defaultTouchEvent(MotionEvent motionEvent);
    void customKeyboardEvent(CGKeyboardEventObj keyboardEventObj);
    void customMouseEvent(CGMouseEventObj mouseEventObj);
    void customGamepadEvent(CGCustomGamepadEventObj eventObj);
    String getBizDataForServer();
    /**
     * HID settings are addressed by an extra string; the setter also returns a boolean.
     */
    boolean getHidConfig(String extra);
    boolean setHidConfig(String extra, boolean value);

}
