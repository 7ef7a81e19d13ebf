package com.privilin.hmcp.rtmp.widgets;
import android.graphics.Point;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.ReportGetStreamSuc;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.utils.CountlyUtil;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.widgets.inner.AbsIjkVideoView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRtmpVideoView extends IjkVideoView {
    public static CloudPlayInfo cloudPlayInfo;
    private static final String TAG;
    private HashMap<Integer, AbsIjkVideoView.FPoint> mHistoryPoints;
    private HmcpManager mHmcpManager;
    /**
     * 音频地址
     */
    protected String mAudioUrl;
    /**
     * 视频地址
     */
    protected String mVideoUrl;
    protected int mWsReconnectCount;
    protected String screenResolution;
    private boolean isGetContron;
    private ELivingCapabilityStatus mLivingCapabilityStatus;
    /**
     * 游戏运行异常或退出时，使用该变量保存大提示语信息
     */
    private String promptMsg;
    private TimeOutTask mTimeOutTask;
    private long startPlayTime;
    private int streamWidth;
    private int streamHeight;
    protected boolean isGetCloudServiceSuccess;
    protected String encryption;

    /**
     * 云厅环境异常处理
     */
    private void doStateChangeReason(String data) throws JSONException {
        com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(data);
        object = new JSONObject();
        /**
         * 云厅异常 释放资源 告知玩家 退出sdk
         */
        object.put("status", 42);
        object.put("stateChangeReason", jsonObject.getString("stateChangeReason"));
        promptMsg = chooseMsg(jsonObject.getString("errorMsg"), getMetaInfoByKey("prompt_game_over"));
        object.put("errorMsg", promptMsg);
        UiMessageSend(getCallbackData(42, object.toString()));
        object.put("errorCode", jsonObject.getString("errorCode"));
        release(object.toString());
        mPlayerState = 5;
        sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, getContext().getString(R.string.privilin_hmcp_scene_open_api_release_instance));
    }

    @Override
    public void playPreparation(int apkType, PlayStreamPayloadData d) {
        if (d == null) {
            cloudPlayInfo.isGetStreamUrlSuccess = false;
            return;
        } else {
            cloudPlayInfo.isGetStreamUrlSuccess = true;
        }
        LogUtils.i(TAG, "reset mRefreshStokenCount: " + mRefreshStokenCount + " -> 0"
                + "reset mInstanceReconnectCount: " + mInstanceReconnectCount + " -> 0"
                + "reset mInstanceWsReconnectCount: " + mInstanceWsReconnectCount + " -> 0");
        mRefreshStokenCount = 0;
        mInstanceReconnectCount = 0;
        mInstanceWsReconnectCount = 0;
        cloudPlayInfo.isMatchStreamType = "RTMP".equals(d.streamType);
        if (!cloudPlayInfo.isMatchStreamType) {
            //流类型不一致时切换拉流类型
            cloudPlayInfo.setWebSocketManager(null);
            changeStreamType(apkType, d);
            return;
        }

        if (!cloudPlayInfo.isMatchStreamType) {
            //流类型不同时断开连接,并告知玩家播放异常
            CountlyUtil.recordErrorEvent("play preparation error, cause sdk stream type is RTMP, saas return stream type is "
                    + d.streamType + ", is not match");
            if (mRequestManager != null) {
                mRequestManager.dis2Access();
            }
            object = new JSONObject();
            try {
                object.put("errorMessage", getString(R.string.steam_type_not_match));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UiMessageSend(getCallbackData(40, object.toString()));
            return;
        }

        this.currentApkType = apkType;
        mVideoUrl = d.videoUrl;
        mAudioUrl = d.audioUrl;
        mVInputUrl = d.inputUrl;
        screenUrl = d.screenUrl;
        if ((!TextUtils.isEmpty(d.idcId) && !TextUtils.isEmpty(d.idcName)) || d.sdkDisplayInfo != null) {
            JSONObject obj = new JSONObject();
            try {
                if (d.sdkDisplayInfo != null) {
                    obj = new JSONObject(d.sdkDisplayInfo);
                } else {
                    obj.put("idcId", d.idcId);
                    obj.put("idcName", d.idcName);
                }
            } catch (JSONException e) {
            }
            UiMessageSend(getCallbackData(44, obj.toString()));
        }

        markWebSocketUrlTimeStamp();
        checkHangUpTask();
        LogUtils.d(TAG, "==playPreparation->mVideoUrl=" + mVideoUrl);
        LogUtils.d(TAG, "==playPreparation->mAudioUrl=" + mAudioUrl);
        LogUtils.d(TAG, "==playPreparation->mVInputUrl=" + mVInputUrl);
        LogUtils.d(TAG, "==playPreparation->screenUrl=" + screenUrl);
        setSupportLiving(d.supportLiving);
        screenResolution = d.resolutionInfo == null ? "" : d.resolutionInfo.resolution;
        if (!TextUtils.isEmpty(screenResolution)) {
            String[] temp = screenResolution.split("x");
            if (temp.length == 2) {
                streamHeight = Integer.parseInt(temp[1]);
                streamWidth = Integer.parseInt(temp[0]);
            }
        }
        encryption = d.encryption;
        String goodsUrl = URLEncoder.encode(mVideoUrl);
        CountlyUtil.recordEvent("12044", JsonUtil.toJsonString(new ReportGetStreamSuc("videoUrl=" + goodsUrl + "; apkType = " + apkType + "; " + currentStatusInfo(), "rtmp")));
        if (curConnectState != 5) {
            curConnectState = 1;
        }
        LogUtils.e(TAG, "playPreparation() curCloudServiceState : " + curCloudServiceState + " apkType : " + apkType);
        if (curCloudServiceState == 2) {
            syncSpeedVsPlay();
        }
        internalPlayPreparation(apkType, d);
    }

    @Override
    public void waitStreamUrl(String cloudId) {
        if (!isBackground) {
            createTimer(cloudId);
        }
    }

    /**
     * 关闭视频;
     */
    protected void turnOffVideo() {
        turnOffVideo = true;
        showScreenCover();
    }

    /**
     * 打开视频
     */
    protected void turnOnVideo() {
        turnOffVideo = false;
        hideScreenCover();
    }

    @Override
    protected void onPlayerRelease() {
        super.onPlayerRelease();
        stopReportClockDiffLatency();
    }

    @Override
    protected void onPlayerStop() {
        super.onPlayerStop();
    }

    @Override
    protected void setSupportLiving(int status) {
        //状态为：0为不支持，1为支持，其他为未知
        switch (status) {
            case 0:
                mLivingCapabilityStatus = ELivingCapabilityStatus.UNSUPPORTED;
                break;
            case 1:
                mLivingCapabilityStatus = ELivingCapabilityStatus.SUPPORTED;
                break;
            default:
                mLivingCapabilityStatus = ELivingCapabilityStatus.UNKNOWN;
                break;
        }
    }

    /**
     * sdk 运行中状态等待时发送消息
     */
    private void sendSceneMaitMessage(String progress) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_progress), progress);
        sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_mait), jsonObject.toJSONString());
    }

    /**
     * 发送游戏重启场景消息
     */
    private void sendSceneGameRestart() {
        sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_game_restart), "");
    }

    /**
     * sdk 停止运行时发送消息
     */
    @Override
    public void sendSceneStopMessage(long interval, String reason) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_interval), interval);
        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_reason), reason);
        sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_stop), jsonObject.toJSONString());
    }

    /**
     * 超时时发送消息
     */
    private void sendSceneTimeoutMessage(long interval) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_interval), interval);
        sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_timeout), jsonObject.toJSONString());
    }

    /**
     * 切换码率失败时发送消息
     */
    private void sendSceneCredError() {
        String currentBitRate = mCurResolution != null ? mCurResolution.peakBitRate : "";
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_result), 0);
        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_cur_id), mSetResolution.id);
        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_cur_rate), currentBitRate);
        sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_cred), jsonObject.toJSONString());
    }

    protected void cleanTimer() {
        cancelTimer(mTimeOutTask);
        LogUtils.e("mTimeOutTask", "cleanTimer");
    }

    protected void createTimer(String cloudId) {
        LogUtils.e("mTimeOutTask", "schedule");
        startTimer(Constants.VIDEO_URL_TIMER_INTVAL * 1000, Constants.VIDEO_URL_TIMER_INTVAL * 1000, 2, cloudId);
    }

    @Override
    public void onGetCloudServiceSuccess(String cloudId, boolean isNeedShowToast, String currenteResolutionID) {
        LogUtils.i(TAG, curConnectState + "==onGetCloudServiceSuccess===" + cloudId + "====isNeedShowToast===" + isNeedShowToast + " ===mBitRate = " + mBitRate);
        isGetCloudServiceSuccess = true;
        mIsFirstGetCloudService = isNeedShowToast;
        if (curConnectState == 1) {
            syncSpeedVsPlay();
        } else {
            curCloudServiceState = 2;
            CloudStateSend(2);
        }
        if (!TextUtils.isEmpty(currenteResolutionID)) {
            this.currenteResolutionID = currenteResolutionID;
            CountlyUtil.mResolutionID = currenteResolutionID;
            setResolutionList(mHmcpManager.getResolutionDatas(), this.currenteResolutionID, false);
        }
    }

    @Override
    public void onReceiveMetaInfos(final int type,
                                   final HashMap<String, String> infos,
                                   final List<TipsInfo> tipsInfo,
                                   final Map<String, List<ResolutionInfo>> mResolutionList,
                                   List<IntroImageInfo> infosList) {
        LogUtils.i(TAG, "--------------onReceiveMetaInfos--------" + mAppName);
        super.onReceiveMetaInfos(type, infos, tipsInfo, mResolutionList, infosList);
        if (type != -16711936) return;
        this.mMetaInfos = infos;
        this.mTipsInfo = tipsInfo;
        this.mResolutionList = mResolutionList.get("RTMP");
        if (infosList != null && infosList.size() > 0) {
            //取第一张介绍图
            mIntroImageInfo = infosList.get(0);
        }
        speedTest();
        UiMessageSend(getCallbackData(33, ""));
        String localkeyMapping = getMetaInfoByKey("key_map_content_tv");
        LogUtils.i(TAG, "--------------onReceiveMetaInfos--------" + localkeyMapping);
        initButtonMappings(localkeyMapping);
    }

    @Override
    public void onResponse(int type, final String message) {
        switch (type) {
            //webSocket断链后重连时执行;
            case 0:
                LogUtils.e(TAG, "--------------connect2Access---------refreshStoken--");
                refreshStoken(0, "connect2Access Success type OPTYPE_REFRESH");
                break;
            //webSocket连接成功适，执行登陆;
            case 1:
                if (!isGameStart) {
                    UiMessageSend(getCallbackData(8, ""));
                }
                break;
            //关闭webSocket;
            case -1:
                if (!isBackground) {
                    if (mWsReconnectCount < 5) {
                        LogUtils.e(TAG, "--------------connect2Access---------refresh after 1s--" + mPlayerState + " mWsReconnectCount = " + mWsReconnectCount);
                        if (mPlayerState <= 3) {
                            reconnectAccess("access disconnect " + message);
                        }
                    } else {
                        String errorCode = "100099001";
                        if (mRequestManager != null) {
                            if (!TextUtils.isEmpty(mRequestManager.getCloudId())) {
                                errorCode = errorCode + "-" + mRequestManager.getCloudId();
                            }
                        }
                        if (isGetContron) {
                            getContronResult(false, errorCode);
                        } else {
                            showRetryPrompt("prompt_hmcp_error", errorCode, getResources().getString(R.string.privilin_hmcp_net_timeout));
                        }
                        CountlyUtil.recordEvent("12050");
                    }
                }
                break;
            //心跳数据成功后，执行方法;
            case 2:
                LogUtils.e(TAG, "--------------connect2Access---------heartBeatSuccess--");
                mWsReconnectCount = 0;
                break;

            //云厅状态改变
            case 3:
                try {
                    doStateChangeReason(message);
                } catch (JSONException e) {
                    LogUtils.e(TAG, e.getLocalizedMessage());
                }
                break;

            //播放过程中切换拉流类型（如RTC转为RTMP拉流），sdk重新播放流
            case 4:
                doSwitchStreamType();
                break;

            //切换分辨率返回失败;
            case 201:
                onSwitchResolutionError();
                break;
            default:
                break;
        }
        if (type == 102) {
            if (message.equals(Constants.MINIMUM_BITRATE)) {
                UiMessageSend(getCallbackData(26, getMetaInfoByKey("toast_speed_lower_bitrate")));
                sendSceneStopMessage(0, getContext().getString(R.string.privilin_hmcp_scene_start_less_minimum));
            }
        }
    }

    private void doSwitchStreamType() {
        if (switchStreamTypeData == null) {
            CountlyUtil.recordErrorEvent("switchStreamTypeData is null when doSwitchStreamType");
            UiMessageSend(29, "");
            return;
        }
        setExtParam(switchStreamTypeData.extParam);
        if (switchStreamTypeData.playData == null) {
            CountlyUtil.recordErrorEvent("switchStreamTypeData.playData is null when doSwitchStreamType");
            UiMessageSend(29, "");
            return;
        }
        if (mRequestManager != null) {
            mRequestManager.connect2Access(0, false);
        }
        onGetCloudServiceSuccess(switchStreamTypeData.mCloudId, true, switchStreamTypeData.resolutionId);
        curCloudServiceState = 2;
        playPreparation(currentApkType, switchStreamTypeData.playData);
        JSONObject object = new JSONObject();
        try {
            object.put("switchResolutionList", true);
            if (switchStreamTypeData.playData.resolutionInfo != null) {
                object.put("defaultChoiceId", switchStreamTypeData.playData.resolutionInfo.id);
            }
        } catch (JSONException e) {
        }
        UiMessageSend(getCallbackData(43, object.toString()));
    }

    /**
     * 切换分辨率返回错误或者超时;
     */
    private void onSwitchResolutionError() {
        CloudStateSend(3);
        setResolutionList(mHmcpManager.getResolutionDatas(), currenteResolutionID, false);
        callbackSwitchResolutionFailed();
    }

    /**
     * 切流返回错误或者超时;
     */
    private void callbackSwitchResolutionFailed() {
        sendSceneCredError();
        UiMessageSend(getCallbackData(21, ""));
    }


    @Override
    public void release() {
        release("null");
    }

    @Override
    public void release(String errorCodeAndCloudId) {
        cloudPlayInfo.reset();
        recordLifeCycleEvent("release: " + errorCodeAndCloudId);
        LogUtils.i(TAG, "==release===");
        CountlyUtil.recordEvent("12053", "1 ; " + currentStatusInfo());
        String errorCode = "";
        try {
            errorCode = new JSONObject(errorCodeAndCloudId).getString("errorCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isUserActiveRelease = "null".equals(errorCodeAndCloudId);
        recordStopGameError(errorCode, isUserActiveRelease ? 1 : 0);
        cancelRefreshStokenTask();
        stopRomRecord();
        disconnectWebSocket();
        if (mCloudFileManager != null) {
            mCloudFileManager.cancel(CloudOperation.DOWNLOAD);
        }
        if (mRequestManager != null) {
            mRequestManager.stopCloudService();
        }
        cleanTimer();
        stopPlay();
        resetState();
    }

    private void forwardMessageToApplication(com.privilin.hmcp.beans.Message msg) {
        LogUtils.i(TAG, "forwardMessageToApplication==ack==> " + msg.ack);
        if (msg.ack == 0) {
            LogUtils.i(TAG, "notify application");
            if (mListener != null) {
                mListener.onMessage(msg);
            }
            if (!TextUtils.isEmpty(msg.payload)) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.payload);
                    int status = jsonObject.optInt("status", 0);
                    if (status == 200) {
                        sendInputDevice(4, 3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            LogUtils.i(TAG, "this message is send by server, remove message from resend list");
            if (mMessageManager != null) mMessageManager.removeSendMessage(true, msg);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isPlaying()) {
            return false;
        }
        AbsIjkVideoView.FPoint movePoint = null;
        int action = MotionEventCompat.getActionMasked(event);
        int sendAction;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                sendAction = 1;
                LogUtils.d(TAG, "ACTION_DOWN");
                movePoint = calculatePoint(event);
                int pointerId = event.getPointerId(event.getActionIndex());
                mHistoryPoints.put(pointerId, movePoint);
                break;
            case MotionEvent.ACTION_UP:
                sendAction = 2;
                LogUtils.d(TAG, "ACTION_UP");
                movePoint = calculateUpPointer(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                sendAction = 1;
                LogUtils.d(TAG, "ACTION_POINTER_DOWN");
                movePoint = calculatePoint(event);
                pointerId = event.getPointerId(event.getActionIndex());
                mHistoryPoints.put(pointerId, movePoint);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                sendAction = 2;
                LogUtils.d(TAG, "ACTION_POINTER_UP");
                movePoint = calculateUpPointer(event);
                break;
            case MotionEvent.ACTION_MOVE:
                sendAction = 3;
                LogUtils.d(TAG, "ACTION_MOVE");
                try {
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        pointerId = event.getPointerId(i);
                        movePoint = calculatePoint(event, i);
                        sendMotionEvent(3, movePoint);
                        mHistoryPoints.put(pointerId, movePoint);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                sendAction = 2;
                LogUtils.d(TAG, "ACTION_CANCEL " + MotionEventCompat.getActionIndex(event));
                for (int i = 0; i < event.getPointerCount(); i++) {
                    movePoint = calculateUpPointer(event);
                    sendMotionEvent(2, movePoint);
                }
                break;
            default:
                sendAction = 0;
                break;
        }
        if (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_CANCEL) {
            sendMotionEvent(sendAction, movePoint);
        }
        return true;
    }

    private AbsIjkVideoView.FPoint calculateUpPointer(MotionEvent event) {
        AbsIjkVideoView.FPoint movePoint = calculatePoint(event);
        sendMotionEvent(3, movePoint);
        LogUtils.d(TAG, "send movePoint : " + movePoint);
        return movePoint;
    }

    private AbsIjkVideoView.FPoint calculatePoint(MotionEvent event, int pointerIndex) {
        float surfaceX = MotionEventCompat.getX(event, pointerIndex);
        float surfaceY = MotionEventCompat.getY(event, pointerIndex);
        Point viewSize = new Point();
        viewSize.x = mRenderView.getView().getMeasuredWidth();
        viewSize.y = mRenderView.getView().getMeasuredHeight();
        float x1 = mRenderView.getView().getX();
        float y1 = mRenderView.getView().getY();
        LogUtils.d(TAG, x1 + ", " + y1 + ", " + surfaceX + ", " + surfaceY + ", " + viewSize.x + ", " + viewSize.y);

        float bottom = mRenderView.getView().getBottom();
        float right = mRenderView.getView().getRight();
        float p, q;
        if (mOrientation == ScreenOrientation.PORTRAIT) {
            p = surfaceY - ((y1 + bottom - viewSize.x) / 2);
            q = surfaceX - ((x1 + right - viewSize.y) / 2);
            p = formatValue((p / viewSize.x) * 100.0f / 100);
            q = formatValue(((viewSize.y - q) / viewSize.y) * 100 / 100);
        } else {
            p = surfaceX - x1;
            q = surfaceY - y1;
            p = formatValue((p / viewSize.x) * 100.0f / 100);
            q = formatValue((q / viewSize.y) * 100 / 100);
        }
        AbsIjkVideoView.FPoint movePoint = new AbsIjkVideoView.FPoint();
        movePoint.x = p;
        movePoint.y = q;
        return movePoint;
    }

    private AbsIjkVideoView.FPoint calculatePoint(MotionEvent event) {
        int pointerIndex = MotionEventCompat.getActionIndex(event);
        return calculatePoint(event, pointerIndex);
    }

    /**
     * 判断网络变化的状态;
     */
    private void notifyNetworkChanged() {
        if (isNetworkOk) return;
        LogUtils.i(TAG, "===notifyNetworkChanged " + " showNetworkErrorPrompt  = " + getMetaInfoByKey("prompt_network_unavailable"));
        String errorCode = "100099011";
        if (mRequestManager != null) {
            if (!TextUtils.isEmpty(mRequestManager.getCloudId())) {
                errorCode = errorCode + "-" + mRequestManager.getCloudId();
            }
        }
        errorCode = getResources().getString(R.string.privilin_hmcp_net_timeout) + "[" + errorCode + "]";
        callbackHmcpError(new ErrorInfo().put("errorCode", "100099011")
                        .put("errorMessage", getResources().getString(R.string.privilin_hmcp_net_timeout))
                        .put("errorMsg", errorCode)
                , 6);

        if (mListener != null) {
            mListener.onPlayerError(errorCode,
                    this.getResources().getString(R.string.privilin_hmcp_net_timeout));
        }
        if (mCloudFileManager != null) {
            mCloudFileManager.cancel(CloudOperation.DOWNLOAD);
        }
        stopPlay(false);
        resetState();
        cancelRefreshStokenTask();
        sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, getContext().getString(R.string.privilin_hmcp_scene_network_off));
        mPlayerState = 4;
    }
}
