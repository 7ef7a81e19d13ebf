package com.privilin.hmcp.rtc.widgets;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.ButtonMappings;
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
import com.privilin.hmcp.utils.StringUtils;
import com.privilin.hmcp.utils.ping.PingManager;
import com.privilin.hmcp.widgets.inner.AbsIjkVideoView;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import org.webrtc.haima.HmRtcAdapter;

import tv.privilin.ijk.media.player.IMediaPlayer;

public abstract class BaseRtcVideoView extends IjkVideoView {
    protected UserInfo mUserInfo;

    protected ButtonMappings mCurrentButtonMappings;

    private boolean isGetContron;

    protected ConcurrentHashMap<Integer, PointCoord> mappingEventMap;

    private String mUid;

    private BroadcastReceiver networkReceiver;

    protected ButtonMappingUtil buttonMappingUtil;

    protected String mappingVersion;

    private IntentExtraData mExtraData;

    private String mConfigInfo;

    private HashMap<Integer, AbsIjkVideoView.FPoint> mHistoryPoints;

    private OnLivingListener mOnLivingListener;

    private OnContronListener mOnContronListener;

    private HmcpManager mHmcpManager;

    private boolean isExchangeControl;

    protected PointCoord mTrackBallL;
    protected PointCoord mTrackBallR;
    protected PointCoord buttonDirection;
    protected boolean mTrackBallRMove;
    protected float moveSpeed;

    private Handler mHmcpHandler;

    private static final String TAG = BaseRtcVideoView.class.getSimpleName();

    /** 根据 meta info 初始化按键映射 */
    private void initButtonMappings(String metaInfo) {
        if (TextUtils.isEmpty(metaInfo) && !isNativeDpadGame()) {
            return;
        }

        mCurrentInputMode = 4;

        buttonMappingUtil = new ButtonMappingUtil();
        buttonMappingUtil.initButtonMappings(metaInfo);

        mappingVersion = buttonMappingUtil.getVersion();

        if (buttonMappingUtil.isJoypad2Dpad()
                || buttonMappingUtil.isKeyoard2Dpad()
                || nativeDpadGame) {//键鼠2方向键进入实体按键控制方式
            setmCurrentInputMode(5);
        } else {
            setmCurrentInputMode(4);
        }

        //没有映射版本时使用后台传来的按键
        if (TextUtils.isEmpty(mappingVersion) && !TextUtils.isEmpty(metaInfo)) {
            setButtonMapping(buttonMappingUtil.getButtonMapping());
        } else {
            mappingEventMap.clear();

            LogUtils.d(TAG, "onReceiveMetaInfos initButtonMappings isKeyoard2Dpad:" + buttonMappingUtil.isKeyoard2Dpad() + " isJoypad2Dpad:" + buttonMappingUtil.isJoypad2Dpad());
            //同时支持手柄2方向键和键盘2方向键时，直接使用全部映射
            if (buttonMappingUtil.isKeyoard2Dpad() && buttonMappingUtil.isJoypad2Dpad()) {
                mappingEventMap = buttonMappingUtil.getMappingEventMap();
            } else {
                if (!buttonMappingUtil.isJoypad2Dpad()) {
                    mappingEventMap.putAll(new ButtonMappingUtil()
                            .initButtonMappings(getMetaInfoByKey("default_gamepad_dpad_map_content"))
                            .getMappingEventMap());
                }

                if (!buttonMappingUtil.isKeyoard2Dpad()) {
                    mappingEventMap.putAll(new ButtonMappingUtil()
                            .initButtonMappings(getMetaInfoByKey("default_keyboard_dpad_map_content"))
                            .getMappingEventMap());
                }

                if (buttonMappingUtil.isKeyoard2Dpad() || buttonMappingUtil.isJoypad2Dpad()) {
                    mappingEventMap.putAll(buttonMappingUtil.getMappingEventMap());
                }
            }

            if (mappingEventMap.isEmpty()) {
                mappingEventMap = buttonMappingUtil.getMappingEventMap();
            }
            LogUtils.d(TAG, "onReceiveMetaInfos: mappingEventMap size:" + mappingEventMap.size());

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
                if (mTrackBallR.sp == 0f) {
                    mTrackBallRMove = false;
                } else {
                    mTrackBallRMove = true;
                    moveSpeed = mTrackBallR.sp;
                }
            }
        }
    }


    @Override
    public void setButtonMapping(ButtonMappings buttonMapping) {
        if (buttonMapping != null) {
            mCurrentButtonMappings = buttonMapping;
            mTrackBallL = mCurrentButtonMappings.trackBallL;
            mTrackBallR = mCurrentButtonMappings.trackBallR;
            buttonDirection = mCurrentButtonMappings.buttonDirection;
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
                if (mTrackBallR.sp == 0f) {
                    mTrackBallRMove = false;
                } else {
                    mTrackBallRMove = true;
                    moveSpeed = mTrackBallR.sp;
                }
            }
        }

    }


    private void initView(final Context pContext) {
        if (pContext instanceof HmcpPlayerListener) {
            mListener = (HmcpPlayerListener) pContext;
        } else {
            LogUtils.e(TAG, "Notice：SDK Need Implement HmcpPlayerListenerD");
        }
        mHistoryPoints = new HashMap<>();
    }

    @Override
    protected void initManagerSpecial() {
        cloudPlayInfo.setWebSocketManager(((WebSocketManager) mWebSocketManager));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.i(TAG, "=====onAttachedToWindow===========");
        registerReceiver();
        mHmRtcAdapter.registerPermissionHandler(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.i(TAG, "=====onDetachedFromWindow===========");
        GamePadManager.getInstance().unregisterAllDeviceChangeListener();
        unregisterReceiver();
        if (mHmRtcAdapter != null) {
            mHmRtcAdapter.unRegisterPermissionHandler();
        } else {
            LogUtils.i(TAG, "mHmRtcAdapter.unRegisterPermissionHandler failed, cause HmRtcAdapter is null when onDetachedFromWindow");
            CountlyUtil.recordErrorEvent("mHmRtcAdapter.unRegisterPermissionHandler failed, cause HmRtcAdapter is null when onDetachedFromWindow");
        }
    }

    @Override
    public void pauseGame() {
        recordLifeCycleEvent("pauseGame");
        UiMessageSend(35, "");
        turnOffSound();
        if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
        curConnectState = 5;
        release(true);
    }

    @Override
    public void restartGame(int playTime) {
        recordLifeCycleEvent("restartGame");

        curConnectState = 0;
        if (mRequestManager != null) mRequestManager.setmPlayTime(playTime);
        if (mPlayerState <= 3) {
            rePlay();
        }

        turnOnSound();
        if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.acquire();
    }

    @Override
    public void onRestart(int playTime) {
        recordLifeCycleEvent("onRestart");
        if (!closeStream) return;
        LogUtils.i(TAG, "===onRestart ====" + mPlayerState);
        curConnectState = 0;
        if (mRequestManager != null) mRequestManager.setmPlayTime(playTime);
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
        if (!closeStream) return;
        LogUtils.i(TAG, "===onResume====");
        turnOnSound();
        if (mWakeLock != null) mWakeLock.acquire();
    }

    @Override
    public void onPause() {
        recordLifeCycleEvent("onPause");
        internalScreenShot();
        //隐藏虚拟键盘
        InputMethodUtil.hideInput();
        if (!closeStream) return;
        LogUtils.i(TAG, "===onPause====");
        UiMessageSend(35, "");
        turnOffSound();
        if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
    }

    @Override
    public void onStop() {
        recordLifeCycleEvent("onStop");
        isBackground = true;
        CountlyUtil.recordEvent("12041");
        if (!closeStream) return;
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
        cleanTimer();
        stop();
        PingManager.getInstance().release();
        mHmcpHandler.removeCallbacksAndMessages(null);
        if (mHmcpManager != null) {
            mHmcpManager.stopTraceRoute();
            mHmcpManager.stopNetPing();
        }
        mOnLivingListener = null;
        mOnContronListener = null;
        disconnectRtc(true);
        mFrameDataProxy.setHmFrameCallback(null);
        mFrameDataProxy.reset();
        HmRtcAdapter.setCountlyEventRecorderCallback(null);
        mHmCountlyEventRecorderCallback = null;
        if (mListener != null) mListener = null;
        if (mCloudOperationListener != null) mCloudOperationListener = null;
        if (mRequestManager != null) {
            mRequestManager.resetListeners();
        }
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
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getContext().registerReceiver(networkReceiver, intentFilter);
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

    @Override
    public void setUserInfo(UserInfo info) {
        if (info == null) {
            throw new RuntimeException(getContext().toString() + " must set userInfo");
        } else {
            LogUtils.i(TAG, "===setUserInfo====" + info.toString());
            mUid = info.userId;
            CountlyUtil.mUID = mUid;//全局ID信息
            mUserInfo = info;
        }
    }

    @Override
    public void setExtraData(IntentExtraData data) {
        LogUtils.i(TAG, "setExtraData = " + data + " mRequestManager is " + (mRequestManager == null));
        mExtraData = data;
    }

    @Override
    public void setConfigInfo(String info) {
        LogUtils.i(TAG, "===setConfigInfo====" + info);
        mConfigInfo = info;
    }

    @Override
    public void playForTesting(ScreenOrientation pOrientation, String pAppName, String pToken, String pExtraId) {
        Toast.makeText(getContext(), "RTC not supprot", Toast.LENGTH_SHORT).show();
        setOrientationInit(pOrientation);
    }

    private void play(ScreenOrientation pOrientation, int pPlayTime, int pPriority, int pAppId, String pAppName,
                      String pToken, String pExtraId) {
        play(pOrientation, pPlayTime, pPriority, pAppId, pAppName, pToken, pExtraId, -1f, "");
    }

    private void play(ScreenOrientation pOrientation, int pPlayTime, int pPriority, int pAppId, String pAppName,
                      String pToken, String pExtraId, float pInternetSpeed) {
        play(pOrientation, pPlayTime, pPriority, pAppId, pAppName, pToken, pExtraId, pInternetSpeed, "");
    }

    private void play(ScreenOrientation pOrientation, int pPlayTime, int pPriority, int pAppId, String pAppName,
                      String pToken, String pExtraId, String pPayStr) {
        play(pOrientation, pPlayTime, pPriority, pAppId, pAppName, pToken, pExtraId, -1f, pPayStr);
    }

    private void play(ScreenOrientation pOrientation, int pPlayTime, int pPriority, int pAppId, String pAppName,
                      String pToken, String pExtraId, float pInternetSpeed, String pPayStr) {
        if (!TextUtils.isEmpty(mAppName)) {
            return;
        }
        setOrientationInit(pOrientation);
        mHPlayTime = pPlayTime;
        mPriority = pPriority;
        mAppId = pAppId;
        mAppName = pAppName;
        mToken = pToken;
        mExtraId = pExtraId;
        mPayStr = pPayStr;
        mInternetSpeed = pInternetSpeed;
        mArchived = true;
        playInternal();
    }

    private void playInternal() {
        CountlyUtil.recordEvent("10012", StringUtils.replaceSpecialStr(Log.getStackTraceString(new Throwable())));
        HmcpManager.getInstance();
        if (!HmcpManager.INIT_SUCCESS) {
            if (mListener != null)
                mListener.onPlayerError("100000003", getResources().getString(R.string.Error_000003));
            CountlyUtil.recordEvent("12233", JsonUtil.toJsonString(new ReportBaseFailed("100000003", "HmcpManager.INIT_SUCCESS is false", 0, "", 0)));
            return;
        }

        mHmcpManager = HmcpManager.getInstance();
        if (HmcpManager.isSpeedTesting()) {
            LogUtils.e(TAG, "network speed is testing, to stop");
            mHmcpManager.stopSpeedTesting();
        }

        CountlyUtil.mSEQ++;
        LogUtils.i(TAG, "timeframe=====play======sdk current version =====master-5.10.2-37b5c8c8");
        initManager();
        resetGetContron();

        CountlyUtil.mExtraId = mExtraId;

        Constants.PLAY_PREPARE = false;

        LogUtils.e(TAG, "currentNetType = getCurrentNetType()");
        currentNetType = getCurrentNetType();
        if (!isNetworkOk) LogUtils.i(TAG, "===play Network unavailable====");
        HmcpManager.getInstance().stopAdvertDownload();//开始游戏停止广告预热
        if (mRequestManager != null) {
            playRequest();
        } else {
            CountlyUtil.recordEvent("12233", JsonUtil.toJsonString(new ReportBaseFailed("100000003", "mRequestManager is null", 0, "", 0)));
            CountlyUtil.recordErrorEvent("playInternal() " + Log.getStackTraceString(new Throwable()));
        }
        setErrorListener();
    }

    @Override
    protected void playRequest() {
        final Bundle bundle = new Bundle();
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

        bundle.putString("streamType", "WEBRTC");


        bundle.putString("archiveFromBid", mArchiveFromBid);
        bundle.putString("archiveFromUserId", mArchiveFromUserId);

        bundle.putInt("componentType", mComponentType);
        bundle.putString("action", mAction);
        bundle.putString("componentName", mComponentName);
        bundle.putString("userDeviceInfo", mUserDeviceInfo);
        //特殊游戏处理
        specialPlayRequest(bundle);

        if (isChangeStreamType) bundle.putBoolean("is_change_stream_type", true);

        currenteResolutionID = CountlyUtil.mResolutionID;
        mRequestManager.setResolutionID(currenteResolutionID);
        mRequestManager.setUserInfo(mUserInfo);
        mRequestManager.setExtraData(mExtraData);
        mRequestManager.setConfigInfo(mConfigInfo);
        mRequestManager.requestData(bundle);
    }

    private void resetGetContron() {
        isGetContron = false;

        isExchangeControl = false;
    }

    protected void setErrorListener() {
        setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                if (what == -2) {
                    getSwitchStreamTypeResult();
                } else {
                    LogUtils.i(TAG, "=====play======onError=====");
                    resetState();
                    refreshStoken(Constants.REFRESH_STOKEN_DELAY * 1000, "MediaPlayer onError");
                }
                return true;
            }

            @Override
            public boolean onErrorMsg(IMediaPlayer mp, int framework_err, int impl_err, String msg) {
                return false;
            }
        });
    }


    @Override
    protected void rePlay() {
        LogUtils.e(TAG, "==rePlay ====");
        if (mRequestManager != null && mRequestManager.isGetCloudServiceRequestV2Requesting()) { //上次211 没有返回不再重新调用
            LogUtils.d(TAG, "replay cancel because last 211 not response");
            return;
        }
        if (getCurrentNetType() < 0) {
            callbackHmcpError(new ErrorInfo().put("errorCode", "100099011").put("errorMessage",
                    getResources().getString(R.string.privilin_hmcp_net_error)), 6);
            CountlyUtil.recordEvent("13506", "100099011" + "," + "rePlay");
            return;
        }
        if (TextUtils.isEmpty(mAppName)) {
            LogUtils.e(TAG, "==rePlay mAppName==null ==");
            return;
        }
        if (mWebSocketManager != null) {
            LogUtils.e(TAG, "==rePlay mWebSocketManager====" + mWebSocketManager.isConnect(BaseWebSocketManager.WebSocketType.TYPE_ACCESS) + ":" +
                    mWebSocketManager.isConnect(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE) + ":" +
                    mWebSocketManager.isConnect(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER));

            resetState();
            mPlayerState = 0;
            isNeedShowSwitchSuccess = false;
            disconnectSocketIo(true, true, true);
            disconnectRtc(false);
            CountlyUtil.recordEvent("13232", "rePlay");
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
    protected void refreshStoken(int delayMils, String caller) {
        refreshStoken(delayMils, caller, true);
    }

}
