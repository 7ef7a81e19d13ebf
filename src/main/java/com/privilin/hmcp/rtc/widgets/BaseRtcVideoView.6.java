package com.privilin.hmcp.rtc.widgets;

import android.graphics.Point;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.ReportGetStreamSuc;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.utils.CountlyUtil;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StringUtils;
import com.privilin.hmcp.widgets.inner.AbsIjkVideoView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.haima.HmRtcAdapter;

public abstract class BaseRtcVideoView extends IjkVideoView {
    private static final String TAG;
    
    //sdk与sass交互的参数
    protected String mSignalUrl;
    protected String mCoTurnUrl;
    protected String mRoomId;
    protected String mInstanceIP;
    protected String screenResolution;
    protected String encryption;

    private boolean isGetContron;

    private long startPlayTime;

    protected boolean isGetCloudServiceSuccess;

    protected int mWsReconnectCount = 0;

    private HmcpManager mHmcpManager;

    private ReconnectAccess mReconnectAccess;
    private HashMap<Integer, AbsIjkVideoView.FPoint> mHistoryPoints;



    private TimeOutTask mTimeOutTask;

    private RefreshStokenTask mRefreshStokenTask;

    private String promptMsg;
    private int streamWidth;
    private int streamHeight;
    private ELivingCapabilityStatus mLivingCapabilityStatus;

    /**
     * get StateChangeReason from server.
     * @param payload payload
     * @throws JSONException e
     */
    private void doStateChangeReason(final String payload) throws JSONException {
        com.alibaba.fastjson.JSONObject jsonObject =
                com.alibaba.fastjson.JSONObject.parseObject(payload);
        object = new JSONObject();
        object.put("status", 42);
        object.put("stateChangeReason", jsonObject.getString("stateChangeReason"));
        //服务端返回的errorMsg
        String errorMsg = jsonObject.getString("errorMsg");
        String defaultMsg = getMetaInfoByKey("prompt_game_over");
        promptMsg = chooseMsg(errorMsg, defaultMsg);
        object.put("errorMsg", promptMsg);
        UiMessageSend(42, object.toString());
        object.put("errorCode", jsonObject.getString("errorCode"));
        release(object.toString());
        mPlayerState = 5;
        long gameDuration = (System.currentTimeMillis() - startPlayTime) / 1000;
        sendSceneStopMessage(gameDuration, getContext().getString(R.string.privilin_hmcp_scene_open_api_release_instance));
    }

    @Override
    public void playPreparation(final int apkType, final PlayStreamPayloadData playData) {
        if (playData == null) {
            cloudPlayInfo.isGetStreamUrlSuccess = false;
            return;
        }
        cloudPlayInfo.isGetStreamUrlSuccess = true;
        LogUtils.i(TAG, "reset mRefreshStokenCount: " + mRefreshStokenCount + " -> 0"
                + "reset mInstanceReconnectCount: " + mInstanceReconnectCount + " -> 0"
                + "reset mInstanceWsReconnectCount: " + mInstanceWsReconnectCount + " -> 0");
        mRefreshStokenCount = 0;
        mInstanceReconnectCount = 0;
        mInstanceWsReconnectCount = 0;

        cloudPlayInfo.isMatchStreamType = "WEBRTC".equals(playData.streamType);

        if (!cloudPlayInfo.isMatchStreamType) {
            // 流类型变更
            cloudPlayInfo.setWebSocketManager(null);
            HmRtcAdapter.setCountlyEventRecorderCallback(null);
            changeStreamType(apkType, playData);
            return;
        }

        if (!cloudPlayInfo.isMatchStreamType) {
            cleanTimer();
            CountlyUtil.recordErrorEvent("play preparation error, cause sdk stream type is WEBRTC, saas return stream type is " + playData.streamType + ", is not match");

            if (mRequestManager != null) {
                mRequestManager.dis2Access();
            }

            object = new JSONObject();
            try {
                object.put("errorMessage", getString(R.string.steam_type_not_match));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UiMessageSend(40, object.toString());
            return;
        }

        currentApkType = apkType;
        mVInputUrl = playData.inputUrl;
        // 解析游戏手柄版本
        parseBoardType(mVInputUrl);
        screenUrl = playData.screenUrl;
        if (!TextUtils.isEmpty(playData.idcId) && !TextUtils.isEmpty(playData.idcName) || playData.sdkDisplayInfo != null) {
            JSONObject jsonObject1 = new JSONObject();
            try {
                if (playData.sdkDisplayInfo != null) {
                    jsonObject1 = new JSONObject(playData.sdkDisplayInfo);
                } else {
                    jsonObject1.put("idcId", playData.idcId);
                    jsonObject1.put("idcName", playData.idcName);
                }
            } catch (JSONException e) {
            }
            UiMessageSend(getCallbackData(44, jsonObject1.toString()));
        }

        markWebSocketUrlTimeStamp();
        checkHangUpTask();

        // 解析信令地址，房间号
        if (playData.webRtcInfo != null) {
            mSignalUrl = playData.webRtcInfo.signalUrl;
            mCoTurnUrl = playData.webRtcInfo.coTurnUrl;
            mRoomId = playData.webRtcInfo.roomId;
            mInstanceIP = "";
        }
        LogUtils.d(TAG, "==playPreparation->mSignalUrl=" + mSignalUrl);
        LogUtils.d(TAG, "==playPreparation->mCoTurnUrl=" + mCoTurnUrl);
        LogUtils.d(TAG, "==playPreparation->mRoomId=" + mRoomId);
        LogUtils.d(TAG, "==playPreparation->mVInputUrl=" + mVInputUrl);

        setSupportLiving(playData.supportLiving);
        screenResolution = playData.resolutionInfo == null ? "" : playData.resolutionInfo.resolution;
        if (!TextUtils.isEmpty(screenResolution)) {
            String[] array = screenResolution.split("x");
            if (array.length == 2) {
                streamHeight = Integer.parseInt(array[1]);
                streamWidth = Integer.parseInt(array[0]);
            }
        }
        encryption = playData.encryption;

        String signalCoturnRoom = mSignalUrl + "," + mCoTurnUrl + "," + mRoomId;
        signalCoturnRoom = URLEncoder.encode(signalCoturnRoom);
        CountlyUtil.recordEvent(
                "12044",
                JsonUtil.toJsonString(
                        new ReportGetStreamSuc(
                                "SignalUrl,CoTurnUrl,mRoomId"
                                        + " = "
                                        + signalCoturnRoom
                                        + "; "
                                        + "apkType = "
                                        + apkType
                                        + "; "
                                        + currentStatusInfo(),
                                "webrtc"
                        )
                )

        );

        if (curConnectState != 5) {
            curConnectState = 1;
        }
        LogUtils.e(TAG, "playPreparation() curCloudServiceState : " + curCloudServiceState + " apkType : " + apkType);
        if (curCloudServiceState == 2) {
            syncSpeedVsPlay();
            updateRenderView();
        }
        internalPlayPreparation(apkType, playData);
    }

    @Override
    public void waitStreamUrl(String getStreamUrlMsg) {
        if (!isBackground) {
            createTimer(getStreamUrlMsg);
        }
    }

    protected void turnOffVideo() {
        this.turnOffVideo =  true;
        showScreenCover();
    }

    protected void turnOnVideo() {
        this.turnOffVideo = false;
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
    protected void setSupportLiving(int supportLiving) {
        switch (supportLiving) {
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

    private void sendSceneMaitMessage(String progress) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_progress), progress);
        sendSceneChangedMessage(
                getContext().getString(R.string.privilin_hmcp_scene_mait),
                jsonObject.toJSONString());
    }

    private void sendSceneGameRestart() {
        sendSceneChangedMessage(
                getContext().getString(R.string.privilin_hmcp_scene_game_restart),
                "");
    }

    @Override
    public void sendSceneStopMessage(long gameDuration, String reason) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_interval), gameDuration);
        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_reason), reason);
        sendSceneChangedMessage(
                getContext().getString(R.string.privilin_hmcp_scene_stop),
                jsonObject.toJSONString());
    }

    /**
     * 超时时的场景化数据上报.
     * @param gameDuration 游戏时长
     */
    private void sendSceneTimeoutMessage(long gameDuration) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_interval), gameDuration);
        sendSceneChangedMessage(
                getContext().getString(R.string.privilin_hmcp_scene_timeout),
                jsonObject.toJSONString());
    }

    /**
     * 切换码率失败时的场景化数据上报.
     */
    private void sendSceneCredError() {
        String bitRate = mCurResolution != null ? mCurResolution.peakBitRate : "";
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_result), 0);
        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_cur_id), mSetResolution.id);
        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_cur_rate), bitRate);
        sendSceneChangedMessage(
                getContext().getString(R.string.privilin_hmcp_scene_cred),
                jsonObject.toJSONString());
    }

    /**
     * cancel all timers.
     */
    protected void cleanTimer() {
        cancelTimer(mTimeOutTask);
        cancelTimer(mReconnectAccess);
        cancelTimer(mRefreshStokenTask);
        LogUtils.e("mTimeOutTask", "cleanTimer");
    }

    @Override
    protected void cleanTimerNoAccess() {
        cancelTimer(mTimeOutTask);
        cancelTimer(mRefreshStokenTask);
        LogUtils.e("mTimeOutTask", "cleanTimerNoAccess");
    }

    /**
     * create a timer that waits for the stream url.
     * @param getStreamUrlMsg msg
     */
    protected void createTimer(String getStreamUrlMsg) {
        LogUtils.e("mTimeOutTask", "==time out of timer is schedule");
        startTimer(Constants.VIDEO_URL_TIMER_INTVAL * 1000, Constants.VIDEO_URL_TIMER_INTVAL * 1000, 2, getStreamUrlMsg);
    }

    @Override
    public void onGetCloudServiceSuccess(final String encrypt, final boolean isNeedShowToast, String resolutionID) {
        LogUtils.i(TAG, curConnectState + "==onGetCloudServiceSuccess===" + encrypt + "====isNeedShowToast===" + isNeedShowToast + " ===mBitRate = " + mBitRate);

        // 获取接入层成功
        isGetCloudServiceSuccess = true;

        this.mIsFirstGetCloudService = isNeedShowToast;
        if (curConnectState == 1) {
            syncSpeedVsPlay();
        } else {
            curCloudServiceState = 2;
            CloudStateSend(2); //给java层返回实例获取成功状态
        }

        if (!TextUtils.isEmpty(resolutionID)) {
            currenteResolutionID = resolutionID;
            CountlyUtil.mResolutionID = resolutionID;
            setResolutionList(mHmcpManager.getResolutionDatas(), currenteResolutionID, false);
        }
    }

    @Override
    public void onReceiveMetaInfos(int code, HashMap<String, String> metaInfos,
                                   List<TipsInfo> mTipsInfo, final Map<String, List<ResolutionInfo>> mVideoProfile, final List<IntroImageInfo> imgList) {
        LogUtils.i(TAG, "--------------onReceiveMetaInfos--------" + mAppName);
        super.onReceiveMetaInfos(code, metaInfos, mTipsInfo, mVideoProfile, imgList);
        switch (code) {
            case -16711936:
                mMetaInfos = metaInfos;
                this.mTipsInfo = mTipsInfo;
                mResolutionList = mVideoProfile.get("WEBRTC");
                if (mResolutionList != null && currenteResolutionID != null) {
                    setResolutionList(mResolutionList, currenteResolutionID, false);
                }
                if (imgList != null && imgList.size() > 0) {
                    mIntroImageInfo = imgList.get(0);
                }
                speedTest();
                //通知UI更新
                UiMessageSend(33, "");
                String mapTV = getMetaInfoByKey("key_map_content_tv");
                LogUtils.i(TAG, "--------------onReceiveMetaInfos--------" + mapTV);
                initButtonMappings(mapTV);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponse(int code, String payload) {
        switch (code) {
            case -1:
                if (!isBackground) {
                    if (mWsReconnectCount < 5) {
                        LogUtils.e(TAG, "--------------connect2Access---------refresh after 1s--" + mPlayerState + " mWsReconnectCount = " + mWsReconnectCount);
                        if (mPlayerState <= 3) {
                            reconnectAccess("access disconnect " + payload);
                        }
                    } else {
                        String errorCodeResult = "100099001";
                        if (mRequestManager != null && !TextUtils.isEmpty(mRequestManager.getCloudId())) {
                            errorCodeResult = "100099001" + "-" + mRequestManager.getCloudId();
                        }
                        if (isGetContron) {
                            getContronResult(false, errorCodeResult);
                        } else {
                            showRetryPrompt("prompt_hmcp_error", errorCodeResult, getResources().getString(R.string.privilin_hmcp_net_timeout));
                        }
                        CountlyUtil.recordEvent("12050");
                    }
                }
                break;
            case 0:
                LogUtils.e(TAG, "--------------connect2Access---------refreshStoken--");
                refreshStoken(0, "connect2Access Success type OPTYPE_REFRESH");
                break;
            case 2:
                LogUtils.e(TAG, "--------------connect2Access---------heartBeatSuccess--");
                mWsReconnectCount = 0;
                break;
            case 1:
                if (!isGameStart) {
                    UiMessageSend(8, "");
                }
                break;
            case 3:
                try {
                    doStateChangeReason(payload);
                } catch (JSONException e) {
                    LogUtils.e(TAG, e.getLocalizedMessage());
                }
                break;
            case 4:
                doSwitchStreamType();
                break;
            case 201:
                onSwitchResolutionError();
                break;
            case 102:
                if (payload.equals(Constants.MINIMUM_BITRATE)) {
                    String msg = getMetaInfoByKey("toast_speed_lower_bitrate");
                    UiMessageSend(26, msg);
                    //场景化数据上报
                    sendSceneStopMessage(0, getContext().getString(R.string.privilin_hmcp_scene_start_less_minimum));
                }
                break;
            default:
                break;
        }
    }

    /**
     * streamType has been changed
     */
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

        // 再调用一遍获取接入层接口
        if (mRequestManager != null) {
            mRequestManager.connect2Access(0, false);
        }

        onGetCloudServiceSuccess(switchStreamTypeData.mCloudId, true, switchStreamTypeData.resolutionId);

        curCloudServiceState = 2;

        playPreparation(currentApkType, switchStreamTypeData.playData);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("switchResolutionList", true);
            if (switchStreamTypeData.playData.resolutionInfo != null) {
                jsonObject.put("defaultChoiceId", switchStreamTypeData.playData.resolutionInfo.id);
            }
        } catch (JSONException e) {
        }
        UiMessageSend(43, jsonObject.toString());
    }

    /**
     * failed to switch resolution.
     */
    private void onSwitchResolutionError() {
        CloudStateSend(3);
        setResolutionList(mHmcpManager.getResolutionDatas(), currenteResolutionID, false);
        callbackSwitchResolutionFailed();//上报数据
    }

    /**
     * callback info when failed to switch resolution.
     */
    private void callbackSwitchResolutionFailed() {
        //场景化数据上报
        sendSceneCredError();
        UiMessageSend(21, "");
    }

    @Override
    public void release() {
        release("null");
    }

    @Override
    public void release(final String errorMessage) {
        String error = StringUtils.replaceSpecialStr(Log.getStackTraceString(new Throwable()));
        CountlyUtil.recordErrorEvent("release(error) " + (TextUtils.isEmpty(errorMessage) ? "error" : errorMessage) + "; " + error);

        cloudPlayInfo.reset();

        recordLifeCycleEvent("release: " + errorMessage);

        LogUtils.i(TAG, "==release===");
        CountlyUtil.recordEvent("12053", "1 ; " + currentStatusInfo());

        String errorCode = "";
        try {
            JSONObject jsonObject = new JSONObject(errorMessage);
            errorCode = jsonObject.getString("errorCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        recordStopGameError(errorCode, "null".equals(errorMessage) ? 1 : 0);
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
        mFrameDataProxy.setHmFrameCallback(null);
        mFrameDataProxy.reset();
    }

    /**
     * notify the message to upper layer.
     * @param message message
     */
    private void forwardMessageToApplication(com.privilin.hmcp.beans.Message message) {
        LogUtils.i(TAG, "forwardMessageToApplication==ack==> " + message.ack);
        if (message.ack == 0) {
            LogUtils.i(TAG, "notify application");
            if (mListener != null) {
                mListener.onMessage(message);
            }
            if (!TextUtils.isEmpty(message.payload)) {
                try {
                    JSONObject payload = new JSONObject(message.payload);
                    int status = payload.optInt("status", 0);
                    if (status == 200) {
                        sendInputDevice(4, 3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            LogUtils.i(TAG, "this message is send by server, remove message from resend list");
            if (mMessageManager != null) {
                mMessageManager.removeSendMessage(true, message);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isPlaying()) {
            return false;
        }
        int action = MotionEventCompat.getActionMasked(event);
        FPoint movePoint = null;
        int type = 0;
        //数据发送给服务端
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                LogUtils.d(TAG, "ACTION_DOWN");
                movePoint = calculatePoint(event);
                type = 1;
                int id = event.getPointerId(event.getActionIndex());
                mHistoryPoints.put(id, movePoint);
                break;
            case MotionEvent.ACTION_UP:
                LogUtils.d(TAG, "ACTION_UP");
                movePoint = calculateUpPointer(event);
                type = 2;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                LogUtils.d(TAG, "ACTION_POINTER_DOWN");
                movePoint = calculatePoint(event);
                type = 1;
                int id1 = event.getPointerId(event.getActionIndex());
                mHistoryPoints.put(id1, movePoint);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                LogUtils.d(TAG, "ACTION_POINTER_UP");
                movePoint = calculateUpPointer(event);
                type = 2;
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtils.d(TAG, "ACTION_MOVE");
                try {
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        int pointerId = event.getPointerId(i);
                        movePoint = calculatePoint(event, i);
                        type = 3;
                        //数据发送给服务端
                        sendMotionEvent(type, movePoint);
                        //更新坐标点
                        mHistoryPoints.put(pointerId, movePoint);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                type = 3;
                break;
            case MotionEvent.ACTION_CANCEL:
                LogUtils.d(TAG, "ACTION_CANCEL " + MotionEventCompat.getActionIndex(event));
                for (int i = 0; i < event.getPointerCount(); i++) {
                    movePoint = calculateUpPointer(event);
                    type = 2;
                    sendMotionEvent(type, movePoint);
                }
                type = 2;
                break;
        }
        //去除触点事件中的  move 事件 和 cancel 事件
        if (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_CANCEL) {
            sendMotionEvent(type, movePoint);
        }
        return true;
    }

    private FPoint calculateUpPointer(MotionEvent event) {
        FPoint movePoint = calculatePoint(event);
        sendMotionEvent(3, movePoint);
        LogUtils.d(TAG, "send movePoint : " + movePoint);
        Integer id = event.getPointerId(event.getActionIndex());
        mHistoryPoints.remove(id);
        return movePoint;
    }

    //根据触点索引获取当前点坐标
    private FPoint calculatePoint(MotionEvent event, int index) {
        float x = MotionEventCompat.getX(event, index);
        float y = MotionEventCompat.getY(event, index);
        //计算屏幕触点点值
        Point mScreenSize = new Point();
        mScreenSize.x = mRenderView.getView().getMeasuredWidth();
        mScreenSize.y = mRenderView.getView().getMeasuredHeight();
        float left = mRenderView.getView().getX();
        float top = mRenderView.getView().getY();
        LogUtils.d(TAG, left + ", " + top + ", " + x + ", " + y + ", " + mScreenSize.x + ", " + mScreenSize.y);
        float bottom = mRenderView.getView().getBottom();
        float right = mRenderView.getView().getRight();
        float x1;
        float y1;
        if (mOrientation == ScreenOrientation.PORTRAIT) {
            x1 = (y - (top + bottom - mScreenSize.x) / 2) / mScreenSize.x * 100 / 100;
            y1 = (mScreenSize.y - (x - (left + right - mScreenSize.y) / 2)) / mScreenSize.y * 100 / 100;
        } else {
            x1 = (x - left) / mScreenSize.x * 100 / 100;
            y1 = (y - top) / mScreenSize.y * 100 / 100;
        }
        FPoint point = new FPoint();
        point.x = formatValue(x1);
        point.y = formatValue(y1);
        return point;
    }

    /**
     * 坐标归一化
     */
    private FPoint calculatePoint(MotionEvent event) {
        return calculatePoint(event, MotionEventCompat.getActionIndex(event));
    }
}
