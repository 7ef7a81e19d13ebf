/*
 * Lists every operation a cloud-game video view offers: starting and pausing play, switching
 * resolution and stream type, queueing, recording, cloud file transfer, live streaming, input
 * passthrough, lifecycle hooks, messaging and release. The interface holds no state and no code,
 * so implementers own every rule and the order of calls. Asynchronous results come back through
 * the listener passed to each call rather than through return values. Several groups come in
 * get/set pairs or overloads, and they are kept as separate methods, not defaults.
 */
package com.privilin.hmcp.widgets.inner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.Control;
import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.enums.KeyType;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.AudioRecordSourceCallback;
import com.privilin.hmcp.listeners.CloudOperationListener;
import com.privilin.hmcp.listeners.HmFrameCallback;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.HmcpUIListener;
import com.privilin.hmcp.listeners.ISeiListener;
import com.privilin.hmcp.listeners.OnCloudImageListListener;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;
import com.privilin.hmcp.listeners.OnStreamTypeChangeListener;
import com.privilin.hmcp.listeners.OnUpdataGameUIDListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.privilin.ijk.media.player.IMediaPlayer;

public interface IBaseHmcpVideoView {

    /**
     * There are four ways to start play: play(), play(Bundle), startPlay() and startPlay(boolean).
     * Each is a separate method, so an implementer must define each one.
     */
    void play();

    void play(Bundle bundle);

    void startPlay();

    void startPlay(boolean isFirst);

    void setExtraData(IntentExtraData extraData);

    boolean isNetworkOk();
    /**
     * Takes a list position, a ResolutionInfo and a count, and returns a boolean. The overload
     * further down takes a single String instead and returns nothing.
     */
    boolean onSwitchResolution(int position, ResolutionInfo info, int count);

    void pauseGame();
    void backToGame();

    void reconnection();
    void setHmFrameCallback(HmFrameCallback callback);
    void setConfigInfo(java.lang.String data);
    /**
     * One of three separate release entry points, alongside release() and release(String).
     */
    void releaseNotStop();

    /**
     * @param screenOrientation 自定义连接云游戏的方向
     * @param appId 申请的业务方标识
     * @param userId
     * @param token
     */
    void playForTesting(ScreenOrientation screenOrientation, String appId, String userId , String token);

    void reportFinishInfo(int code, String token, String appName, String appUid, String transactionId, String url, String info, String message);

    void loadSwitchStreamTypeData(SwitchStreamTypeData data);

    /**
     * PlatformAbsIjkVideoView.connectTransferServer calls this when its mTransferHelper field is
     * null, and then uses that field.
     */
    TransferHelper getTransferDelegate();

    boolean isSwitchAuto();

    //排队
    void entryQueue();
    void exitQueue();

    void stopRecord();

    void startRecord();

    /**
     * The first overload takes a Control object. The second takes the same kind of request as
     * separate strings plus an auto-redirect flag. Both report through OnContronListener.
     */
    void contronPlay(Control control, OnContronListener contronListener);
    void contronPlay(String recordId, String token, String cloudId, boolean isAutoRedirect, String transactionId, String appName, String extParams, OnContronListener contronListener);

    /**
     * 获取截图
     */
    Bitmap getShortcut();

    int checkBitmap(Bitmap bitmap, float duration);

    void setImageSize();

    /**
     * Returns a boolean for the text sent as input. What true means is left to the implementer.
     */
    boolean inputText(java.lang.String x);

    void download(CloudFile down);

    void upload(CloudFile geUploadFile);

    void cancelDownload();

    void cancelUpload();

    /**
     * The page number and page size select which part of the remote image list to fetch, and the
     * result arrives through the listener.
     */
    void requestRemoteImageList(int pageNumber, int pageSize, OnCloudImageListListener listener);

    void getPinCode(OnContronListener listener);

    void setUserInfo(UserInfo userInfo);

    /**
     * Starting and stopping a live stream both take the app name and report through
     * OnLivingListener. getLivingCapabilityStatus gives a status value with no listener.
     */
    void startLiving(String appName, String capability, OnLivingListener listener);

    void stopLiving(String appName, OnLivingListener listener);

    ELivingCapabilityStatus getLivingCapabilityStatus();

    void setButtonMapping(ButtonMappings buttonMappings);

    void setScreenOrientation(ScreenOrientation screenOrientation);

    void setUIListener(HmcpUIListener uiListener);

    long getLastUserOperationTimestamp();

    IntroImageInfo getIntroImageInfo();

    /**
     * The boolean argument is passed through to the implementer, and the interface sets no rule
     * for it.
     */
    IMediaPlayer getIMediaPlayer(boolean singleMediaPlayer);

    ArrayList getNetText();
    void setStreamTypeChangeListener(OnStreamTypeChangeListener streamTypeChangeListener);
    void setChangeStreamStatus(boolean status);
    void restartGame(int audioStreamID);
    void setPlayerState(int playerState);
    void getSwitchStreamTypeResult();
    /**
     * setAudioMute, isOnSound, sendAudioData and setAudioRecordCallback make up the audio control
     * group.
     */
    void setAudioMute(boolean flag);
    boolean isOnSound();
    void sendAudioData(byte[] data);
    void setAudioRecordCallback(AudioRecordSourceCallback callback);
    /**
     * onStart, onRestart(int), onStop, onPause, onResume and onDestroy carry lifecycle names. The
     * interface fixes no order among them.
     */
    void onStart();

    //键盘事件透传消息发送
    void sendKeyEvent(KeyType mKeyType);

    void changeStreamType(int streamType, PlayStreamPayloadData data);

    String getStreamUrl();
    String getInputUrl();
    int getBitRate();

    String getAppName();

    String getStreamingDomain();
    //SEI图像帧关联信息回调接口
    void setSeiListener(ISeiListener iSeiListener);

    VideoDelayInfo getClockDiffVideoLatencyInfo();
    VideoDelayInfo getReportDelayInfo();
    int getVideoLatency();
    /**
     * Height and width each have a getter and a setter, so an implementer stores both values.
     */
    int getScreenHeight();
    void setScreenHeight(int h);
    int getScreenWidth();
    void setScreenWidth(int w);
    ScreenOrientation getScreenOrientation();
    void refreshTransferToken();

    void updateGameUID(Bundle bundle, OnUpdataGameUIDListener updataGameUIDListener);
    void setHmcpPlayerListener(HmcpPlayerListener listener);
    HashMap<String, String> getMetaInfos();
    /**
     * There are four separate resolution getters: the current info, the full list, the current
     * resolution and the set resolution. None of them is defined in terms of another.
     */
    ResolutionInfo getResolutionInfo();
    List<ResolutionInfo> getResolutionList();
    ResolutionInfo getCurResolution();
    ResolutionInfo getSetResolution();

    void setCloudOperationListener(CloudOperationListener listener);
    int getButtonMappingMode();
    boolean setButtonMappingMode(int buttonMappingMode);

    String getQRCodeData();
    String getCloudPlayStatusCode();
    CloudPlayInfo getCloudPlayInfo();

    void onRestart(int flag);
    void onStop();
    void onPause();
    void onResume();

    /**
     * There are two overloads that return an int, one without arguments and one with a force flag.
     */
    int resetInputTimer();
    List<TipsInfo> getTipsInfo();
    boolean isTurnOffVideo();
    int resetInputTimer(boolean isForce);

    void onSwitchResolution(String dataApp);

    void disconnectWSTest();

    void onDestroy();

    boolean isLoadingShow();
    void setLoadingShow(boolean bTure);
    void release(String arg);

    /**
     * Chooses a ResolutionInfo from the given list using the resolution and bitsMobile strings.
     */
    ResolutionInfo getResolution(List<ResolutionInfo> arrayList, String resolution, String bitsMobile);

    void handlePermissionResult(String permission, boolean isSuccess);

    /*************************** Start of Compatiblity for ExitGameDialogListener ******************************/
    void onExitGame();

    /*************************** End of Compatiblity for ExitGameDialogListener ******************************/

    void sendMessage(java.lang.String callback_data, com.privilin.hmcp.enums.MessageType messageType, OnSendMessageListener onSendMessageListener);
    /**
     * sendMessage and sendWsMessage take the same arguments except for the message type enum and
     * listener type. PlatformAbsIjkVideoView uses sendMessage with PAY_TYPE and reads a success
     * flag and an mid from the listener.
     */
    void sendWsMessage(java.lang.String callback_data, WsMessageType messageType, OnSendWsMessageListener onSendMessageListener);
    void sendSceneStopMessage(long frameid, String gameId);
    void release();

    HmcpPlayerListener getHmcpPlayerListener();

    /**
     * Takes the Activity to act on and an exit code, both passed in by the caller.
     */
    void stopAndDismiss(Activity mActivity, int exitCode);
}
