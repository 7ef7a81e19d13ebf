package com.privilin.hmcp.rtmp.widgets;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.ReportBaseFailed;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.business.BaseWebSocketManager;
import com.privilin.hmcp.business.GamePadManager;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.RecordHelper;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.utils.ButtonMappingUtil;
import com.privilin.hmcp.utils.CountDownUtil;
import com.privilin.hmcp.utils.CountlyUtil;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.InputMethodUtil;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.NetworkUtil;
import com.privilin.hmcp.utils.StringUtils;
import com.privilin.hmcp.widgets.inner.AbsIjkVideoView;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import tv.privilin.ijk.media.player.IMediaPlayer;

public abstract class BaseRtmpVideoView extends IjkVideoView {

    private static final String TAG = BaseRtmpVideoView.class.getSimpleName();
    protected String mVideoUrl, mAudioUrl;
    protected String mappingVersion;
    protected ButtonMappingUtil buttonMappingUtil;
    protected UserInfo mUserInfo;
    protected ConcurrentHashMap<Integer, PointCoord> mappingEventMap;
    protected float moveSpeed;
    protected boolean mTrackBallRMove;
    protected PointCoord buttonDirection, mTrackBallL, mTrackBallR;
    protected ButtonMappings mCurrentButtonMappings;
    public static CloudPlayInfo cloudPlayInfo;
    private IntentExtraData mExtraData;
    private String mConfigInfo;
    private HmcpManager mHmcpManager;
    private String mUid;
    private HashMap<Integer, AbsIjkVideoView.FPoint> mHistoryPoints;
    private OnContronListener mOnContronListener;
    private OnLivingListener mOnLivingListener;

    private void initButtonMappings(String buttonMapConfig) {
        if (!TextUtils.isEmpty(buttonMapConfig) || isNativeDpadGame()) {

            mCurrentInputMode = 4;
            buttonMappingUtil = new ButtonMappingUtil();
            buttonMappingUtil.initButtonMappings(buttonMapConfig);
            mappingVersion = buttonMappingUtil.getVersion();
            if (buttonMappingUtil.isJoypad2Dpad() || buttonMappingUtil.isKeyoard2Dpad() || nativeDpadGame) {
                setmCurrentInputMode(5);
            } else {
                setmCurrentInputMode(4);
            }
            if (!TextUtils.isEmpty(mappingVersion) || TextUtils.isEmpty(buttonMapConfig)) {
                mappingEventMap.clear();
                LogUtils.d(TAG, "onReceiveMetaInfos initButtonMappings isKeyoard2Dpad:" + buttonMappingUtil.isKeyoard2Dpad() + " isJoypad2Dpad:" + buttonMappingUtil.isJoypad2Dpad());
                if (buttonMappingUtil.isKeyoard2Dpad() && buttonMappingUtil.isJoypad2Dpad()) {
                    mappingEventMap = buttonMappingUtil.getMappingEventMap();
                } else {

                    if (!buttonMappingUtil.isJoypad2Dpad()) {
                        mappingEventMap.putAll(new ButtonMappingUtil().initButtonMappings(getMetaInfoByKey("default_gamepad_dpad_map_content")).getMappingEventMap());
                    }
                    if (!buttonMappingUtil.isKeyoard2Dpad()) {
                        mappingEventMap.putAll(new ButtonMappingUtil().initButtonMappings(getMetaInfoByKey("default_keyboard_dpad_map_content")).getMappingEventMap());
                    }
                    if (buttonMappingUtil.isKeyoard2Dpad() || buttonMappingUtil.isJoypad2Dpad())
                        mappingEventMap.putAll(buttonMappingUtil.getMappingEventMap());
                }
                if (mappingEventMap.isEmpty()) {
                    mappingEventMap = buttonMappingUtil.getMappingEventMap();
                }
                LogUtils.d(TAG, "onReceiveMetaInfos: mappingEventMap size:" + mappingEventMap.size());
                // special function keys: left track ball, right track ball, direction button
                mTrackBallL = mappingEventMap.get(999);
                mTrackBallR = mappingEventMap.get(998);
                buttonDirection = mappingEventMap.get(993);

                if (mTrackBallL != null) {
                    if (mTrackBallL.rx == 0) {
                        LogUtils.d(TAG, "init mTrackBallL.rx");
                        mTrackBallL.rx = 0.1f;
                    }
                    if (mTrackBallL.ry == 0) {
                        LogUtils.d(TAG, "init mTrackBallL.ry");
                        mTrackBallL.ry = 0.18f;
                    }
                }
                if (mTrackBallR != null) {
                    if (mTrackBallR.sp == 0) {
                        mTrackBallRMove = false;
                    } else {
                        mTrackBallRMove = true;
                        moveSpeed = mTrackBallR.sp;
                    }
                }
            } else {
                setButtonMapping(buttonMappingUtil.getButtonMapping());
            }
        }
    }

    @Override
    public void setButtonMapping(ButtonMappings mCurrentButtonMappings) {
        if (mCurrentButtonMappings != null) {
            this.mCurrentButtonMappings = mCurrentButtonMappings;
            mTrackBallL = this.mCurrentButtonMappings.trackBallL;
            mTrackBallR = this.mCurrentButtonMappings.trackBallR;
            buttonDirection = this.mCurrentButtonMappings.buttonDirection;
            if (mTrackBallL != null) {
                if (mTrackBallL.rx == 0) {
                    LogUtils.d(TAG, "init mTrackBallL.rx");
                    mTrackBallL.rx = 0.1f;
                }
                if (mTrackBallL.ry == 0) {
                    LogUtils.d(TAG, "init mTrackBallL.ry");
                    mTrackBallL.ry = 0.18f;
                }
            }
            if (mTrackBallR != null) {
                if (mTrackBallR.sp == 0) {
                    mTrackBallRMove = false;
                } else {
                    mTrackBallRMove = true;
                    moveSpeed = mTrackBallR.sp;
                }
            }
        }
    }

    private void initView(Context context) {

        if (context instanceof HmcpPlayerListener) {
            mListener = (HmcpPlayerListener) context;
        } else {
            LogUtils.e(TAG, "Notice：SDK Need Implement HmcpPlayerListenerD");
        }
        mHistoryPoints = new HashMap<Integer, AbsIjkVideoView.FPoint>();
    }


    @Override
    protected void initManagerSpecial() {
        cloudPlayInfo.setWebSocketManager((WebSocketManager) mWebSocketManager);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.i(TAG, "=====onAttachedToWindow===========");
        registerReceiver();


    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.i(TAG, "=====onDetachedFromWindow===========");
        GamePadManager.getInstance().unregisterAllDeviceChangeListener();
        unregisterReceiver();
    }

    @Override
    public void pauseGame() {
        recordLifeCycleEvent("pauseGame");
        UiMessageSend(getCallbackData(35, ""));
        turnOffSound();
        if (mWakeLock != null && mWakeLock.isHeld())
            mWakeLock.release();
        curConnectState = 5;
        release(true);
    }

    @Override
    public void restartGame(int playTime) {
        recordLifeCycleEvent("restartGame");
        curConnectState = 0;
        if (mRequestManager != null)
            mRequestManager.setmPlayTime(playTime);

        if (mPlayerState <= 3)
            rePlay();
        turnOnSound();
        if (mWakeLock != null && mWakeLock.isHeld())
            mWakeLock.acquire();
    }

    @Override
    public void onRestart(int currentPlayTime) {
        recordLifeCycleEvent("onRestart");
        if (!closeStream) {
            return;
        }
        LogUtils.i(TAG, "===onRestart ====" + mPlayerState);
        curConnectState = 0;
        if (mRequestManager != null) {
            mRequestManager.setmPlayTime(currentPlayTime);
        }

        showScreenShot();
        if (mPlayerState <= 3) {
            rePlay();
        }
    }

    @Override
    public void onStart() {
        recordLifeCycleEvent("onStart");
        isBackground = false;
        CountlyUtil.recordEvent("12040");
    }

    @Override
    public void onResume() {
        recordLifeCycleEvent("onResume");
        if (!closeStream) {
            return;
        }
        LogUtils.i(TAG, "===onResume====");
        turnOnSound();
        if (mWakeLock != null)
            mWakeLock.acquire();
    }

    @Override
    public void onPause() {
        recordLifeCycleEvent("onPause");
        internalScreenShot();
        InputMethodUtil.hideInput();
        if (!closeStream) {
            return;
        }
        LogUtils.i(TAG, "===onPause====");
        UiMessageSend(getCallbackData(35, ""));
        turnOffSound();
        if (mWakeLock != null && mWakeLock.isHeld())
            mWakeLock.release();

    }

    @Override
    public void onStop() {
        recordLifeCycleEvent("onStop");
        isBackground = true;
        CountlyUtil.recordEvent("12041");
        if (!closeStream) {
            return;
        }
        LogUtils.i(TAG, "===onStop====");
        curConnectState = 5;
        release(true);

        cleanTimer();
        RecordHelper.getsInstance().stop(true);
        CountDownUtil.cancel("cidCacheTimer", getContext());
    }

    @Override
    public void onDestroy() {

        recordLifeCycleEvent("onDestroy");
        GamePadManager.getInstance().sendStopAllGamePad(mWebSocketManager);


        curConnectState = 0;

        cleanTimer();
        CountDownUtil.cancelAll();

        stop();

        if (mHmcpManager != null) {
            mHmcpManager.stopTraceRoute();
            mHmcpManager.stopNetPing();
        }
        cleanListeners();
    }

    private void cleanListeners() {
        if (mOnLivingListener != null)
            mOnLivingListener = null;

        if (mOnContronListener != null)
            mOnContronListener = null;

        if (mListener != null)
            mListener = null;

        if (mCloudOperationListener != null)
            mCloudOperationListener = null;
    }

    @Override
    public void stopAndDismiss(Activity activity, int archiveMinSeconds) {
        HmcpRequestManager.mArchiveMinSeconds = archiveMinSeconds;
        release();
        if (activity != null)
            activity.finish();

    }

    private void registerReceiver() {

        if (networkReceiver != null) {
            LogUtils.i(TAG, "=====registerReceiver===========");
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            getContext().registerReceiver(networkReceiver, filter);
        }

    }

    private void unregisterReceiver() {
        if (networkReceiver != null) {
            try {
                LogUtils.i(TAG, "=====unregisterReceiver===========");
                getContext().unregisterReceiver(networkReceiver);
                networkReceiver = null;
            } catch (Exception e) {
                LogUtils.e(TAG, "==unregisterReceiver==" + e.toString());
            }
        }
    }

    private BroadcastReceiver networkReceiver;

    @Override
    public void setUserInfo(UserInfo mUserInfo) {
        LogUtils.i(TAG, "===setUserInfo====" + mUserInfo);
        if (mUserInfo != null) {
            this.mUid = mUserInfo.userId;
            CountlyUtil.mUID = mUid;
            this.mUserInfo = mUserInfo;
        } else {
            throw new RuntimeException(getContext().toString()
                    + " must set userInfo");
        }
    }

    @Override
    public void setExtraData(IntentExtraData extraData) {
        LogUtils.i(TAG, "setExtraData = " + extraData + " mRequestManager is " + (mRequestManager == null));

        this.mExtraData = extraData;
    }

    @Override
    public void setConfigInfo(String configInfo) {
        LogUtils.i(TAG, "===setConfigInfo====" + configInfo);
        this.mConfigInfo = configInfo;
    }

    @Override
    public void playForTesting(ScreenOrientation playOrientation, String videoUrl, String audioUrl, String videoInputUrl) {

        LogUtils.i(TAG, "===playForTesting====");
        initManager();
        UiMessageSend(getCallbackData(34, ""));
        this.mVideoUrl = videoUrl;
        this.mAudioUrl = audioUrl;
        this.mVInputUrl = videoInputUrl;
        setOrientationInit(playOrientation);
        Constants.PLAY_PREPARE = false;


        start2Play();
    }

    private void play(ScreenOrientation playOrientation, int playTime,
                      int priority, int appId, String appName, String token, String extraId) {
        play(playOrientation, playTime, priority, appId, appName, token, extraId, -1, "");
    }

    private void play(ScreenOrientation playOrientation, int playTime,
                      int priority, int appId, String appName, String token, String extraId, float internetSpeed) {

        play(playOrientation, playTime, priority, appId, appName, token, extraId, internetSpeed, "");

    }

    private void play(ScreenOrientation playOrientation, int playTime,
                      int priority, int appId, String appName, String token, String extraId, String sPayStr) {
        play(playOrientation, playTime, priority, appId, appName, token, extraId, -1, sPayStr);
    }

    private void play(ScreenOrientation playOrientation, int playTime,
                      int priority, int appId, String appName, String token, String extraId, float internetSpeed, String sPayStr) {
        if (TextUtils.isEmpty(mAppName)) {

            setOrientationInit(playOrientation);
            mHPlayTime = playTime;
            mPriority = priority;
            mAppId = appId;
            mAppName = appName;
            mToken = token;
            mExtraId = extraId;
            mPayStr = sPayStr;
            mInternetSpeed = internetSpeed;
            mArchived = true;
            playInternal();
        }
    }

    private void playInternal() {

        HmcpManager.getInstance();
        if (!HmcpManager.INIT_SUCCESS) {
            if (mListener != null)
                mListener.onPlayerError("100000003", getResources()
                        .getString(R.string.Error_000003));
            return;
        }
        mHmcpManager = HmcpManager.getInstance();
        if (HmcpManager.isSpeedTesting()) {
            LogUtils.e(TAG, "network speed is testing, to stop");
            mHmcpManager.stopSpeedTesting();
        }

        CountlyUtil.mSEQ++;
        CountlyUtil.recordEvent("10012", StringUtils.replaceSpecialStr(Log.getStackTraceString(new Throwable())));
        LogUtils.i(TAG, "timeframe=====play======sdk current version =====master-5.10.2-37b5c8c8");
        initManager();
        resetGetContron();
        CountlyUtil.mExtraId = mExtraId;
        Constants.PLAY_PREPARE = false;

        LogUtils.e(TAG, "currentNetType = getCurrentNetType()");
        currentNetType = getCurrentNetType();
        if (!isNetworkOk) {
            LogUtils.i(TAG, "===play Network unavailable====");
        }

        HmcpManager.getInstance().stopAdvertDownload();


        if (mRequestManager != null) {
            playRequest();
        } else {
            CountlyUtil.recordEvent("12233",
                    JsonUtil.toJsonString(new ReportBaseFailed("100000003",
                            "mRequestManager is null", 0, "", 0)));
            CountlyUtil.recordErrorEvent("playInternal() " + Log.getStackTraceString(new Throwable()));

        }
        setErrorListener();

    }

    private void playRequest() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("orientation", mOrientation);
        bundle.putInt("playTime", mHPlayTime);
        bundle.putInt("priority", mPriority);
        bundle.putInt("appId", mAppId);
        bundle.putString("appName", mAppName);
        bundle.putString("appChannel", mAppChannel);
        bundle.putString("cToken", mToken);
        bundle.putString("extraId", mExtraId);
        bundle.putString("payStr", mPayStr);
        bundle.putInt("bitRate", Math.max(mBitRate, (int) mInternetSpeed));
        bundle.putBoolean("archived", mArchived);
        bundle.putString("protoData", mProtoData);
        bundle.putInt("noInputLimitTime", mNoInputLimitTime);
        bundle.putBoolean("allowCompatibleIpv6", mIsAllowCompatibleIPV6);
        bundle.putInt("viewResolutionWidth", mViewResolutionWidth);
        bundle.putInt("viewResolutionHeight", mViewResolutionHeight);
        bundle.putString("streamType", "RTMP");
        bundle.putString("archiveFromBid", mArchiveFromBid);
        bundle.putString("archiveFromUserId", mArchiveFromUserId);
        bundle.putInt("componentType", mComponentType);
        bundle.putString("action", mAction);
        bundle.putString("componentName", mComponentName);
        bundle.putString("userDeviceInfo", mUserDeviceInfo);
        specialPlayRequest(bundle);

        if (isChangeStreamType)
            bundle.putBoolean("is_change_stream_type", true);

        currenteResolutionID = CountlyUtil.mResolutionID;
        mRequestManager.setResolutionID(currenteResolutionID);
        mRequestManager.setUserInfo(mUserInfo);

        mRequestManager.setExtraData(mExtraData);
        mRequestManager.setConfigInfo(mConfigInfo);
        mRequestManager.requestData(bundle);
    }


    private boolean isGetContron, isExchangeControl;

    private void resetGetContron() {

        isGetContron = false;
        isExchangeControl = false;
    }

    protected void setErrorListener() {
        setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                LogUtils.i(TAG, "=====play======onError=====");
                resetState();
                boolean isNetOk = NetworkUtil.isNetworkConnected(getContext());
                refreshStoken(Constants.REFRESH_STOKEN_DELAY * 1000, "MediaPlayer onError", true, isNetOk);

                return true;
            }

            @Override
            public boolean onErrorMsg(IMediaPlayer mp, int what, int arg1, String msg) {
                return false;
            }
        });
    }


    @Override
    protected void rePlay() {
        LogUtils.e(TAG, "===rePlay ====");

        if (mRequestManager != null && mRequestManager.isGetCloudServiceRequestV2Requesting()) {
            LogUtils.d(TAG, "replay cancel because last 211 not response");
            return;
        }



        if (getCurrentNetType() < 0) {
            callbackHmcpError(new ErrorInfo().put("errorCode", "100099011")
                    .put("errorMessage", getResources().getString(R.string.privilin_hmcp_net_error)), 6);
            return;
        }

        if (TextUtils.isEmpty(mAppName)) {
            LogUtils.e(TAG, "===rePlay mAppName==null ==");
            return;
        }

        if (mWebSocketManager != null) {
            LogUtils.e(TAG, "===rePlay mWebSocketManager====" + mWebSocketManager.isConnect(BaseWebSocketManager.WebSocketType.TYPE_ACCESS) + ":" + mWebSocketManager.isConnect(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE) + ":" + mWebSocketManager.isConnect(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER));
            resetState();
            mPlayerState = 0;
            isNeedShowSwitchSuccess = false;
            disconnectSocketIo(true, true, true);

            if (mRequestManager != null) {
                if (isGetContron) {
                    mRequestManager.getCloudService(0, 1);

                    if (!mWebSocketManager.isConnect(BaseWebSocketManager.WebSocketType.TYPE_ACCESS)) {
                        mRequestManager.connect2Access(1, false);
                    }

                } else {
                    mRequestManager.getReCloudServiceRequestV2();

                }
            }
        }
    }

    @Override
    protected void refreshStoken(int delayMillis, String errorMsg) {
        refreshStoken(delayMillis, errorMsg, true);
    }

    @Override
    protected void refreshStoken(int delayMillis, String errorMsg, boolean allowObtainStoken) {
        refreshStoken(delayMillis, errorMsg, allowObtainStoken, true);
    }


}
