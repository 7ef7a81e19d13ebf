package com.privilin.hmcp.rtmp.widgets;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.ContronResult;
import com.privilin.hmcp.beans.MessagePayload;
import com.privilin.hmcp.beans.ReportBaseError;
import com.privilin.hmcp.beans.ReportInput;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.business.BaseWebSocketManager;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnGetContronResultListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.utils.CountlyUtil;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.HandlerThreadManager;
import com.privilin.hmcp.utils.InputMethodUtil;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.NetworkUtil;
import com.privilin.hmcp.utils.StringUtils;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import tv.privilin.ijk.media.player.IjkMediaPlayer;

/**
 * 自定义view
 */
public abstract class BaseRtmpVideoView extends IjkVideoView {
    private static final String TAG = BaseRtmpVideoView.class.getSimpleName();
    public static CloudPlayInfo cloudPlayInfo = new CloudPlayInfo();
    protected boolean isGetCloudServiceSuccess = false;
    protected String mAudioUrl;
    protected String mVideoUrl;
    /**
     * 设置的分辨率
     */
    protected String screenResolution;
    protected String mResfreshStokenReasons;
    protected UserInfo mUserInfo;
    /**
     * 流的宽
     */
    private int streamWidth;
    /**
     * 流的高
     */
    private int streamHeight;
    private OnLivingListener mOnLivingListener;
    private OnContronListener mOnContronListener;
    private boolean isGetContron;
    private ELivingCapabilityStatus mLivingCapabilityStatus = null;
    private String promptMsg;
    private String mUid;
    private RefreshStokenTask mRefreshStokenTask;
    private FileDownloadUtil mFileDownloadUtil;
    private long startPlayTime;
    private ReconnectAccess mReconnectAccess;
    private Handler mHmcpHandler;

    private void refreshStoken(int delayMillis, String status, boolean isForce, boolean clearTextureView) {
        if (isBackground || mRequestManager != null && mRequestManager.isStopPlay) {
            return;
        }
        if (isGameStart) {
            if (isForce) {
                stopPlay(clearTextureView);
            }
        }
        if (mPlayerState == 5 || curConnectState == 5) {
            LogUtils.e(TAG, "===game over no refresh ====");
            cleanTimer();
            return;
        }

        if (mRefreshStokenCount >= Constants.REFRESH_STOKEN_MAX_TIMES) {
            String errorCode = "100099010";
            if (mRequestManager != null && !TextUtils.isEmpty(mRequestManager.getCloudId())) {
                errorCode += "-" + mRequestManager.getCloudId();
            }
            ErrorInfo errorInfo = new ErrorInfo()
                .put("errorCode", errorCode)
                .put("errorMessage", getResources().getString(R.string.privilin_hmcp_refresh_stoken_over_max))
                .put("rootCause", mResfreshStokenReasons);
            JSONObject data = callbackHmcpError(errorInfo, 23);
            release(data.toString());
            mPlayerState = 4;
        } else {
            mResfreshStokenReasons = mResfreshStokenReasons + "(" + mRefreshStokenCount + ":" + status + ")";
            mRefreshStokenCount++;
            setSupportLiving(-1);
            startTimer(delayMillis, delayMillis, 0, status);
        }
    }

    protected void cancelRefreshStokenTask() {
        LogUtils.i(TAG, "===cancelRefreshStokenTask====");
        cancelTimer(mRefreshStokenTask);
        cancelTimer(mReconnectAccess);
    }

    protected void reconnectAccess(String stoken) {
        LogUtils.e(TAG, "===reconnectAccess ====");
        if (mWebSocketManager != null) {
            mWebSocketManager.disconnect2Access();
        }
        startTimer(2000L, 2000L, 1, stoken);
    }

    @Override
    public void onSwitchResolution(String resId) {
        recordLifeCycleEvent("onSwitchResolution_resId");
        boolean isPlaying = curCloudServiceState == 3 || curConnectState == 3;
        if (!isPlaying) {
            sendSceneCredError();
            LogUtils.i(TAG, "onSwitchResolution ConnectState not playing");
        } else if (mPlayerState != 3) {
            sendSceneCredError();
            LogUtils.i(TAG, "onSwitchResolution playState not playing");
        } else {
            boolean isNeedShowSwitchSuccessPrompt = true;
            switchResolutionId(resId, isNeedShowSwitchSuccessPrompt);
        }
    }

    protected void switchResolutionId(String resolutionId, boolean isShowSwitchSuccess) {
        setResolutionList(null, resolutionId, isShowSwitchSuccess);
    }

    protected void setResolutionList(List<ResolutionInfo> resolutionInfoList, String mDefSelectedResId, boolean isShowSwitchSuccess) {
        if (resolutionInfoList != null && resolutionInfoList.size() > 0) {
            mResolutionList = resolutionInfoList;
        }
        mSetResolution = (getResolution(mResolutionList, null, mDefSelectedResId));
        JSONObject switchInjectParam = new JSONObject();
        try {
            switchInjectParam.put("switchResolution", isShowSwitchSuccess);
            switchInjectParam.put("defaultChoiceId", mDefSelectedResId);
            switchInjectParam.put("resolutionList", resolutionInfoList != null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject data = getCallbackData(20, switchInjectParam.toString());
        UiMessageSend(data);
    }

    @Override
    public void onExitGame() {
        recordLifeCycleEvent("onExitGame");
        if (mListener != null) {
            com.privilin.hmcp.beans.Message message = new com.privilin.hmcp.beans.Message();
            message.type = 4;
            MessagePayload payload = new MessagePayload();
            payload.code = 100;
            payload.uid = mUid;
            payload.description = "Exit Privilin cloud";
            message.payload = payload.toString();
            mListener.onMessage(message);
        }
    }

    /**
     * 当为竖屏时，流的分辨率可能为竖屏，也可能为横屏，如：屏幕的分辨率为720*1280（横*竖） streamWidth getStreamWidth()=
     * 540 streamHeight = 960 则需要设置宽为960，高为540 显示才正确
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mOrientation == ScreenOrientation.PORTRAIT && !TextUtils.isEmpty(screenResolution)) {
            LogUtils.i(TAG, "setMeasuredDimension : " + screenResolution);
            int size = getMeasuredHeight();
            int maxSize = getMeasuredWidth();
            if (streamWidth != 0 && streamHeight != 0) {
                // 将控件的宽做为基准高，换算成视频的宽
                // 将视频的高做为真正的宽
                int delVideoHeight = size * streamHeight / streamWidth;
                int maxVideoHeight = Math.min(delVideoHeight, maxSize);
                size = maxVideoHeight;
            } else {
                // 将控件的宽做为基准高，换算成视频的高
                // 将将控件的高做为真正的宽
                int delVideoHeight = size * size / maxSize;
                int maxVideoHeight = Math.min(delVideoHeight, maxSize);
                // 最终的宽
                size = maxVideoHeight;
            }
            setMeasuredDimension(size, getMeasuredHeight());
        }
    }

    private void stop() {
        LogUtils.i(TAG, "timeframe====stop======");
        mAppName = null;
        CountlyUtil.recordEvent("12053", "0 ; " + currentStatusInfo());
        recordStopGameError("", 1);
        if (mRequestManager != null) {
            mRequestManager.isAllowConnect2Access(false);
        }
        if (mFileDownloadUtil != null) {
            mFileDownloadUtil.stopSpeedTest();
            JSONObject data = new JSONObject();
            try {
                data.put("status", "stop");
                data.put("stopByApp", "0");
                data.put("msg", "internal stop called");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CountlyUtil.recordEvent("13704", data.toString());
        }
        unregisterReceiver();
        stopPlay();
        stopRomRecord();
        if (getTransferDelegate() != null) {
            getTransferDelegate().disconnect();
        }
        stopSpecial();
        quitManager();

        if (mHandler != null) {
            mHandler.removeCallbacks(null);
        }
        if (mCloudFileManager != null) {
            mCloudFileManager.cancel(CloudOperation.DOWNLOAD);
        }
        HandlerThreadManager.getInstance().release("web-socket");
    }

    @NonNull
    private void recordStopGameError(String errorCode, int stopByApp) {
        JSONObject eventData = new JSONObject();
        try {
            eventData.put("eventDataVer", "1.0");
            eventData.put("version", "1.0");
            eventData.put("statusCode", cloudPlayInfo.reportStatusCode);
            eventData.put("stopByApp", stopByApp);
            eventData.put("errorCode", errorCode);
            LogUtils.i(TAG, eventData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CountlyUtil.recordEvent("13053", eventData.toString());
    }

    /**
     * 开始统计
     */
    public void startStastics(int fpsPeriod, int bandWidthPeriod, int bandWidthPeak, int decodeTimePeriod) {
        if (fpsPeriod >= 0 && bandWidthPeriod >= 0 && bandWidthPeak >= 0) {
            IjkMediaPlayer.native_startStastics(fpsPeriod, bandWidthPeriod, bandWidthPeak, decodeTimePeriod);
        } else {
            return;
        }

    }

    public void stopStastics() {
        mFPSPeriod = 0;
        mBandWidthPeriod = 0;
        mBandWidthPeak = 0;
        mDecodeTimePeriod = 0;
        IjkMediaPlayer.native_startStastics(0, 0, 0, 0);
    }

    @Override
    public void sendMessage(String event, MessageType type, OnSendMessageListener listener) {
        LogUtils.i(TAG, "====sendMessage=====");
        if (mMessageManager != null) {
            String cloudId = mRequestManager != null ? mRequestManager.getCloudId() : "";
            mMessageManager.sendMessage(event, cloudId, mUid, type, listener);
        } else {
            CountlyUtil.recordErrorEvent("sendMessage() mMessageManager == null; " + currentStatusInfo() + Log.getStackTraceString(new Throwable()));
        }
    }

    @Override
    public long getLastUserOperationTimestamp() {
        LogUtils.i(TAG, "====getLastUserOperationTimestamp=====");
        if (mWebSocketManager != null) {
            return mWebSocketManager.getLastUserOperationTimestamp();
        } else {
            return 0;
        }
    }

    @Override
    public int resetInputTimer(boolean isNeedHook) {
        LogUtils.i(TAG, "====resetInputTimer=====" + isNeedHook);
        if (mWebSocketManager != null) {
            mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, "resetInputTimer", isNeedHook);
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int resetInputTimer() {
        LogUtils.i(TAG, "====resetInputTimer=====");
        if (mWebSocketManager != null) {
            mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, "resetInputTimer", true);
            return 1;
        }
        return 0;
    }

    @Override
    public void backToGame() {
        LogUtils.i(TAG, "====backToGame=====");
        bringForeground(mAppName);
    }

    @Override
    public void startLiving(String livingUrl, String touristId, OnLivingListener listener) {
        if (isBackground) {
            return;
        }
        this.mOnLivingListener = listener;
        String cloudId = HmcpManager.getInstance().getCloudId();
        mRequestManager.requestStartLiving(cloudId, livingUrl, touristId, listener);
    }

    @Override
    public void stopLiving(String broadcasterId, OnLivingListener listener) {
        if (isBackground) {
            return;
        }
        this.mOnLivingListener = listener;
        String cloudId = HmcpManager.getInstance().getCloudId();
        mRequestManager.requestStopLiving(cloudId, broadcasterId, listener);
    }

    @Override
    public void getPinCode(OnContronListener listener) {
        if (isBackground) {
            return;
        }
        this.mOnContronListener = listener;
        String cloudId = HmcpManager.getInstance().getCloudId();
        mRequestManager.requestPinCode(cloudId, listener);
    }

    @Override
    public void contronPlay(String contronPinCode, String contronCompanyId, String contronTouristId,
                            boolean isMultiAccountCloud, String ispName, String provinceName, String cityName,
                            OnContronListener listener) {
        if (isBackground) {
            return;
        }
        if (!HmcpManager.getInstance().INIT_SUCCESS) {
            if (listener != null) {
                listener.contronResult(false, getResources().getString(R.string.Error_000003));
            }
            return;
        }
        isGetContron = true;
        this.mOnContronListener = listener;
        initManager();
        mRequestManager.setUserInfo(mUserInfo);

        HmcpRequestManager.clientISP = ispName;
        HmcpRequestManager.clientProvince = provinceName;
        HmcpRequestManager.clientCity = cityName;
        String cloudId = "";
        isMultiAccountCloud = !TextUtils.isEmpty(cloudId) && isMultiAccountCloud;
        mRequestManager.requestContron(contronPinCode, contronCompanyId, contronTouristId, isMultiAccountCloud, listener, new OnGetContronResultListener() {

            @Override
            public void getContronResult(ContronResult result) {
                if (result != null) {
                    mAppName = result.pkgName;
                }
            }
        });
    }

    @Override
    public ELivingCapabilityStatus getLivingCapabilityStatus() {
        return mLivingCapabilityStatus;
    }

    private void bringForeground(String pkgName) {
        LogUtils.i(TAG, "====bringForeground=====");
        if (mWebSocketManager != null) {
            String command = "udcmd:\"call=startapp&pkgname=" + pkgName + "\"";
            mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, command);
        } else {
            CountlyUtil.recordErrorEvent("bringForeground() mWebSocketManager == null : " + Log.getStackTraceString(new Throwable()));
        }
    }

    @Override
    public void onFirstFrameArrival() {
        isChangeStreamType = false;
        mHmcpHandler.sendEmptyMessage(10);
        cloudPlayInfo.disable();
        cloudPlayInfo.reset();
        cleanTimer();
        mPlayerState = 3;
        mResfreshStokenReasons = "";
        startStastics(mFPSPeriod, mBandWidthPeriod, mBandWidthPeak, mDecodeTimePeriod);
        ((WebSocketManager) mWebSocketManager).sendPing2();
        sendScreenBrightness();
        mHmcpHandler.sendEmptyMessage(7);
        super.onFirstFrameArrival();
    }

    private void start2Play() {
        LogUtils.i(TAG, "==== start2Play =====");
        if (mWebSocketManager != null) {
            startPlay(mVideoUrl, mAudioUrl);
            if (mIsFirstGetCloudService) {
                startPlayTime = System.currentTimeMillis();
            }
            mListener.onSuccess();
            isGameStart = true;
            connectRomSocket();
        } else {
            CountlyUtil.recordErrorEvent("start2Play() mWebSocketManager == null" + Log.getStackTraceString(new Throwable()));
        }
    }

    private void connectRomSocket() {
        connect2Instance(mVInputUrl);
        connectWsServer(screenUrl);
        connectTransferServer();
        connectRomSocketSpecial();
    }

    private void connect2Instance(final String inputUrl) {
        if (mWebSocketManager.isConnect(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE)) {
            LogUtils.i(TAG, "====start2Play====already connect start play==");
            return;
        }

        LogUtils.i(TAG, "====start2Play====start connect instance==");
        CountlyUtil.recordEvent("12085", JsonUtil.toJsonString(new ReportInput(URLEncoder.encode(inputUrl))));
        final long time = System.currentTimeMillis();
        if (mRequestManager != null) {
            mRequestManager.setStartNetData("input", inputUrl, time);
        }
        LogUtils.e(TAG, "start connect2Instance, retryTimes=" + mInstanceReconnectCount + ", inputUrl=" + inputUrl);
        mWebSocketManager.connect2Instance(inputUrl, new BaseWebSocketManager.SimpleInstanceConnectionHandler() {

            @Override
            public void onConnect(boolean isConnected) {
                LogUtils.i(TAG, "====start2Play====onConnect==Success");
                InputMethodUtil.hideInput();
                if (mRequestManager != null) {
                    mRequestManager.setResultNetData("input", "success", "", time);
                }
                onInstanceConnected();
                CountlyUtil.recordEvent("10021", "" + (System.currentTimeMillis() - time));
                SASS_SERVER_MAINTENANCE = false;
            }

            @Override
            public void onHeartBeatSuccess() {

            }

            @Override
            public void onFirstDiffClockSuccess(long milliSeconds) {
                startReportClockDiffLatency();
            }

            @Override
            public void onClockDiffChange(long currentLatency, int clockDiffLevel) {

            }

            @Override
            public void onTextMessage(String message) {
                if (mListener != null) {
                    mListener.onInputMessage(message);
                }
                BaseRtmpVideoView.this.onInputMessage(message);
            }

            @Override
            public void onDisconnect(int code, String reason, boolean isCloudNormalClosed) {
                LogUtils.i(TAG, "====start2Play===onDisconnect===");
                if (isBackground) {
                    return;
                }
                String failTimes = mInstanceReconnectCount > 0 ? String.format(Locale.getDefault(), "第 %s 次重连失败", mInstanceReconnectCount) : "";
                ReportBaseError report = new ReportBaseError(code + "", reason + "," + failTimes);
                CountlyUtil.recordEvent("10022", JsonUtil.toJsonString(report));
                CountlyUtil.recordEvent("12049", JsonUtil.toJsonString(report));
                if (NetworkUtil.isNetworkConnected(getContext())) {
                    reason = StringUtils.replaceSpecialStr(reason);
                    if (mRequestManager != null) {
                        mRequestManager.setResultNetData("input", "fail", code + ":" + reason, time);
                    }
                    // 维护中或当前已退出则不重连
                    if (SASS_SERVER_MAINTENANCE || mPlayerState == 5 || mCurrentState == 5) {
                        LogUtils.i(TAG, "==== connect2Instance can not reconnect cause 'SASS_SERVER_MAINTENANCE || mPlayerState == STATE_GAME_OVER || mCurrentState == STATE_GAME_OVER' ====");
                        return;
                    }
                    if (isNeedRefreshStoken(0)) {
                        LogUtils.d(TAG, "start2Play disconnect and refreshStoken");
                        resetState();
                        CountlyUtil.recordErrorEvent("input disconnected and refresh stoken");
                        disconnectSocketIo(true, false, false);
                        refreshStoken(0, "InstanceSocket connect lost", false);
                        return;
                    }
                    mInstanceReconnectCount++;
                    disconnectSocketIo(true, false, false);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connect2Instance(mVInputUrl);
                        }
                    }, 30);
                } else {
                    CountlyUtil.recordErrorEvent("input can not reconnect cause no network");
                    LogUtils.i(TAG, "==== connect2Instance can not reconnect cause no network ====");
                }
            }
        });
    }

    @Override
    public void showRetryPrompt(String errorCode, String errorInfo, String vappErrorTip) {
        LogUtils.i(TAG, "====showRetryPrompt===mOrientation = " + mOrientation);
        mPlayerState = 4;
        if (mFileDownloadUtil != null) {
            mFileDownloadUtil.stopSpeedTest();
        }
        CountlyUtil.recordEvent("12053", "2 ; " + currentStatusInfo());
        cancelRefreshStokenTask();
        resetState();
        stopPlay();
        disconnectWebSocket();
        isNeedShowSwitchSuccess = false;
        isGetCloudServiceSuccess = false;
        cloudPlayInfo.reset();
        cleanTimer();
        if (mRequestManager != null) {
            mRequestManager.stopCloudService();
        }
        if (TextUtils.isEmpty(vappErrorTip)) {
            // 如果为空，则展示默认的文案提示
            promptMsg = getMetaInfoByKey("prompt_hmcp_error");
        } else {
            promptMsg = vappErrorTip;
        }
        ErrorInfo info = new ErrorInfo().put("errorCode", errorInfo)
            .put("errorMessage", promptMsg);
        callbackHmcpError(info, 29);
        recordStopGameError(errorInfo, 0);
        sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, getContext().getString(R.string.privilin_hmcp_scene_request_err));
    }
}
