package com.privilin.hmcp.rtmp.widgets;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.CommonPayload;
import com.privilin.hmcp.beans.PauseServicePayload;
import com.privilin.hmcp.beans.PlayStreamPayload;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.ReportBaseError;
import com.privilin.hmcp.beans.ReportSaasWSMessage;
import com.privilin.hmcp.beans.StateChangePayload;
import com.privilin.hmcp.beans.StopServicePayload;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.utils.CountlyUtil;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StringUtils;
import com.privilin.hmcp.utils.TimeUtil;
import java.util.ArrayList;
import org.json.JSONObject;

public abstract class BaseRtmpVideoView extends IjkVideoView {
    private static final String TAG;
    protected boolean isGetCloudServiceSuccess;
    private HmcpManager mHmcpManager;
    private OnContronListener mOnContronListener;
    private OnLivingListener mOnLivingListener;
    protected String mVideoUrl;
    private String promptMsg;
    private long startPlayTime;
    private int waitingUsersNum;
    private boolean isExchangeControl;

    // Parses an incoming socket message and dispatches it by its operation code:
    // updates the player state and notifies the UI, listeners and scene state.
    @Override
    public void handleMessage(String message) {
        if (TextUtils.isEmpty(message)) {

            CountlyUtil.recordEvent("12230", JsonUtil.toJsonString(new ReportBaseError("-1000", "empty")));
            return;
        }
        try {
            com.privilin.hmcp.beans.Message msg = JSON.parseObject(message, com.privilin.hmcp.beans.Message.class);

            LogUtils.e(TAG, "handleMessage: " + message);

            if (msg.type == 2) {
                String payload = msg.payload;
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(payload);
                if (jsonObject.containsKey("operation")) {
                    Integer op = jsonObject.getInteger("operation");
                    String errorCode = jsonObject.getString("errorCode");
                    String time = jsonObject.getString("msg");
                    String errorMsg = jsonObject.getString("errorMsg");
                    String text;
                    LogUtils.e(TAG, "error code: " + errorCode + "  msg: " + errorMsg);
                    CountlyUtil.recordEvent("12054", JsonUtil.toJsonString(new ReportSaasWSMessage("" + msg.type, "" + op,
                        StringUtils.encodeToBase64String(msg.payload))));
                    switch (op) {
                        case 3: //云端报错
                            LogUtils.d(TAG, "==OPERATION_HMCP_ERROR===");
                            showRetryPrompt("prompt_hmcp_error", errorCode, errorMsg);
                            text = getContext().getString(R.string.privilin_hmcp_scene_instance_err);
                            sendSceneStopMessage((System.currentTimeMillis() - startPlayTime)/1000, text);
                            break;
                        case 32: //归档中
                            LogUtils.d(TAG, "==OPERATION_GAME_ARCHIVING===");
                            showRetryPrompt("prompt_hmcp_error", errorCode, errorMsg);
                            text = getContext().getString(R.string.privilin_hmcp_scene_instance_err);
                            sendSceneStopMessage((System.currentTimeMillis() - startPlayTime)/1000, text);
                            break;
                        case 45: { //网络诊断
                            if (TextUtils.isEmpty(mVideoUrl)) {
                                return;
                            }
                            String host = "";
                            int traceTimes = 0;
                            int num = 0;
                            int pingSize = 0;
                            PlayStreamPayload playStreamPayload = JSON.parseObject(payload, PlayStreamPayload.class);
                            PlayStreamPayloadData data = playStreamPayload.data;
                            if (data != null) {
                                traceTimes = data.traceTimes;
                                host = data.host;
                                num = data.pingTimes;
                                pingSize = data.pingSize;
                            }
                            HmcpManager.getInstance().doNetPing(host, num, pingSize, null);
                            HmcpManager.getInstance().doTraceRoute(mAppContext, mVideoUrl, traceTimes, null);
                        }
                        break;
                        case 1://排队时间
                        {
                            SendSceneState.startWait(getContext(), mListener);
                            CommonPayload data = JSON.parseObject(payload, CommonPayload.class);
                            if (data != null && data.data != null) {
                                waitingUsersNum = data.data.index;
                                String intervalTimeStr = data.data.timeStr;
                                String key = "prompt_wait_man_time";
                                if (!TextUtils.isEmpty(intervalTimeStr)) {
                                    text = StringUtils.replaceString(chooseMsg(errorMsg, getMetaInfoByKey(key, String.valueOf(waitingUsersNum))),
                                        intervalTimeStr);
                                } else {
                                    text = chooseMsg(errorMsg, getMetaInfoByKey("prompt_wait_message", String.valueOf(waitingUsersNum)));
                                }
                                mPlayerState = 4;
                                cleanTimer();
                                object = new JSONObject();

                                object.put("time", data.data.time);
                                object.put("index", data.data.index);
                                object.put("message", text);
                                object.put("index", data.data.index);
                                object.put("time", data.data.time);
                                object.put("timeStr", data.data.timeStr);
                                if (data.data.queues != null) {
                                    object.putOpt("queues", JSON.toJSONString(data.data.queues));
                                } else {
                                    object.putOpt("queues", new ArrayList<>());
                                }
                                LogUtils.d(TAG, "OPERATION_INTERVAL_TIME:" + object.toString());
                                UiMessageSend(getCallbackData(13, object.toString()));
                            }
                        }
                        break;
                        case 2:
                            mPlayerState = 4;
                            //提示错误
                            isGetCloudServiceSuccess = false;
                            object = callbackHmcpError(new ErrorInfo().put("errorCode", errorCode)
                                    .put("errorMessage", errorMsg), 11);
                            release(object.toString());
                            resetState();
                            text = getContext().getString(R.string.privilin_hmcp_scene_no_operation);
                            sendSceneStopMessage((System.currentTimeMillis() - startPlayTime)/1000, text);
                            break;
                        case 14: {
                            //暂停中
                            PauseServicePayload pauseServicePayload = JSON.parseObject(payload, PauseServicePayload.class);
                            String date = "";
                            if (pauseServicePayload != null && pauseServicePayload.data != null) {
                                date = pauseServicePayload.data.timeStr;
                            }
                            object = new JSONObject();
                            if (mPlayerState == 3) {
                                text = getMetaInfoByKey("toast_saas_ready_to_stop", date);
                                object.put("errorMessage", text);
                                UiMessageSend(getCallbackData(17, object.toString()));
                            } else {
                                promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("tips_saas_to_stop"));
                                object.put("errorMessage", promptMsg);
                                UiMessageSend(getCallbackData(17, object.toString()));
                                mPlayerState = 4;
                            }
                            sendSceneMaitMessage(getContext().getString(R.string.privilin_hmcp_scene_soon));
                        }
                        break;
                        case 15:
                            //停服
                            promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("tips_saas_to_stop"));
                            object = new JSONObject();
                            object.put("errorMessage", promptMsg);
                            UiMessageSend(getCallbackData(18, object.toString()));
                            if (mPlayerState != 3) {
                                mPlayerState = 4;
                                sendSceneMaitMessage(getContext().getString(R.string.privilin_hmcp_scene_soon));
                            }
                            break;
                        case 13:
                            LogUtils.i(TAG, "===================OPERATION_RESUME_SAAS_SERVER===============");
                            break;
                        case 16: {
                            //维护中
                            SASS_SERVER_MAINTENANCE = true;
                            StopServicePayload stopServicePayload = JSON.parseObject(payload, StopServicePayload.class);
                            if (stopServicePayload != null && stopServicePayload.data != null) {
                                promptMsg = chooseMsg(errorMsg, StringUtils.replaceString(getMetaInfoByKey("tips_saas_already_stopped"),
                                    stopServicePayload.data.endTimeText));
                                mPlayerState = 4;
                                UiMessageSend(getCallbackData(19, promptMsg));
                                stopPlay();
                            }
                            sendSceneMaitMessage(getContext().getString(R.string.privilin_hmcp_scene_start));
                        }
                        break;
                        case 19:
                            LogUtils.d(TAG, "==OPERATION_GAME_RESTART===");
                            sendSceneGameRestart();
                            break;
                        case 18:
                            LogUtils.d(TAG, "==OPERATION_GAME_CRASH===");
                            sendSceneGameRestart();
                            break;
                        case 4: {
                            //游戏已结束
                            PlayStreamPayload playStreamPayload = JSON.parseObject(payload, PlayStreamPayload.class);
                            PlayStreamPayloadData data = playStreamPayload.data;

                            if (data != null) {

                                promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("prompt_game_over"));
                                object = new JSONObject();
                                object.put("errorMessage", promptMsg);

                                object.put("finishByServer", data.finishByServer);
                                object.put("finishTip", data.finishTip);

                                UiMessageSend(getCallbackData(15, object.toString()));
                                if (data.finishByServer) {
                                    mPlayerState = 5;
                                    object.put("status", 15);
                                    object.put("errorCode", errorCode);
                                    release(object.toString());
                                    text = getContext().getString(R.string.privilin_hmcp_scene_time_limit);
                                    sendSceneStopMessage((System.currentTimeMillis() - startPlayTime)/1000, text);
                                } else {
                                    sendSceneTimeoutMessage((System.currentTimeMillis() - startPlayTime)/1000);
                                }
                            }
                        }
                        break;
                        case 21:
                            mPlayerState = 5;
                            promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("toast_open_same_game"));
                            object = callbackHmcpError(new ErrorInfo().put("errorCode", errorCode)
                                    .put("errorMessage", promptMsg), 27);
                            release(object.toString());
                            text = getContext().getString(R.string.privilin_hmcp_scene_multi_inst);
                            sendSceneStopMessage((System.currentTimeMillis() - startPlayTime)/1000, text);
                            break;
                        case 22:
                            mPlayerState = 5;
                            promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("tips_forced_offline_action"));
                            object = callbackHmcpError(new ErrorInfo().put("errorCode", errorCode)
                                    .put("errorMessage", promptMsg), 24);
                            release(object.toString());
                            text = getContext().getString(R.string.privilin_hmcp_scene_token_expire);
                            sendSceneStopMessage((System.currentTimeMillis() - startPlayTime)/1000, text);
                            break;
                        case 40: {
                            PlayStreamPayload playStreamPayload1 = JSON.parseObject(payload, PlayStreamPayload.class);
                            PlayStreamPayloadData data4 = playStreamPayload1.data;
                            if (data4 != null) {
                                object = new JSONObject();
                                object.put("noInputRemainingTime", data4.ahead);

                                String messageStr = StringUtils.replaceString(getMetaInfoByKey("toast_reminder_no_input"), "" + data4.ahead);
                                object.put("message", messageStr);

                            }
                            UiMessageSend(getCallbackData(36, object.toString()));
                        }
                        break;
                        case 6: {
                            SendSceneState.needWait(getContext(), mListener);
                            mPlayerState = 0;
                            isGetCloudServiceSuccess = false;
                            cleanTimer();
                            CommonPayload data = JSON.parseObject(payload, CommonPayload.class);
                            if (data != null && data.data != null) {
                                text = getMetaInfoByKey("toast_wait_choose", "" + data.data.index);
                                object = new JSONObject();
                                object.put("message", text);

                                object.put("time", data.data.time);
                                object.put("index", data.data.index);
                                if (data.data.queues != null) {
                                    object.putOpt("queues", JSON.toJSONString(data.data.queues));
                                } else {
                                    object.putOpt("queues", new ArrayList<>());
                                }
                                LogUtils.d(TAG, "OPERATION_QUEUE:" + object.toString());
                                UiMessageSend(getCallbackData(7, object.toString()));
                                mPlayerState = 4;
                            }
                        }
                        break;
                        case 7: {
                            mPlayerState = 4;
                            isGetCloudServiceSuccess = false;
                            cleanTimer();
                            //排队人数过多
                            CommonPayload data = JSON.parseObject(payload, CommonPayload.class);

                            text = chooseMsg(errorMsg, getMetaInfoByKey("toast_wait_tooMany"));
                            object = new JSONObject();
                            object.put("message", text);
                            if (data.data != null && data.data.queues != null) {
                                object.putOpt("queues", JSON.toJSONString(data.data.queues));
                            } else {
                                object.putOpt("queues", new ArrayList<>());
                            }
                            UiMessageSend(getCallbackData(10, object.toString()));
                            disconnectWebSocket();
                        }
                        break;
                        case 8: {
                            curCloudServiceState = 2;
                            CloudStateSend(curCloudServiceState);
                            cancelRefreshStokenTask();
                            stopPlay();
                        }
                        break;
                        case 9://分配实例,等待分配
                            mPlayerState = 4;
                            promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("toast_instance_apply"));
                            UiMessageSend(getCallbackData(16, promptMsg));
                            text = getContext().getString(R.string.privilin_hmcp_scene_wait);
                            sendSceneChangedMessage(text, null);
                            mCurResolution = null;
                            break;
                        case 10://实例初始化中
                            LogUtils.d(TAG, "timeframe--OPERATION_INSTANCE_INITIATING---" + op);
                            text = getContext().getString(R.string.privilin_hmcp_scene_wait);
                            sendSceneChangedMessage(text, null);
                            mCurResolution = null;
                            break;
                        case 11://申请实例失败
                            mPlayerState = 0;
                            UiMessageSend(getCallbackData(8, ""));
                            text = getContext().getString(R.string.privilin_hmcp_scene_wait);
                            sendSceneChangedMessage(text, null);
                            mCurResolution = null;
                            break;

                        case 12:
                            LogUtils.e(TAG, "timeframe===================OPERATION_SWITCHING_RESOLUTION===============");
                            break; //清晰度切换
                        case 5:
                        case 55: {
                            mPlayerState = 0;
                            TimeUtil.StreamUrl = System.currentTimeMillis();
                            cleanTimer();

                            object = new JSONObject();
                            object.put("currentNetType", currentNetType);
                            object.put("currentApkType", currentApkType);

                            PlayStreamPayload playStreamPayload = JSON.parseObject(payload, PlayStreamPayload.class);

                            if (op == 55) {
                                // 获取控制权结果
                                boolean result = jsonObject.getInteger("code") == 0;
                                if (result) {
                                    CountlyUtil.recordEvent("13313");
                                    getContronResult(result, time);
                                } else {
                                    CountlyUtil.recordEvent("13314", errorCode);
                                    getContronResult(result, getString(R.string.pin_code_error));
                                }
                                curCloudServiceState = 2;
                                CloudStateSend(curCloudServiceState);
                                if (playStreamPayload.data != null && playStreamPayload.data.resolutionInfo != null) {
                                    setResolutionList(mHmcpManager.getResolutionDatas(), playStreamPayload.data.resolutionInfo.id, false);
                                }
                            }
                            if (currentApkType == 1) {
                                turnOnSound();
                                turnOnVideo();
                                currentApkType = 2;
                                CountlyUtil.recordEvent("12045");
                                SendSceneState.firstFrameArrival(getContext(), mListener);
                                UiMessageSend(getCallbackData(102, ""));
                            }
                            if (playStreamPayload != null && playStreamPayload.data != null
                                    && curConnectState == 0) {
                                playPreparation(2, playStreamPayload.data);
                            }
                            UiMessageSend(getCallbackData(14, object.toString()));
                        }
                        break;
                        case 57: {
                            // 切换控制权
                            mPlayerState = 0;
                            TimeUtil.StreamUrl = System.currentTimeMillis();
                            object = new JSONObject();
                            object.put("currentNetType", currentNetType);
                            object.put("currentApkType", currentApkType);
                            PlayStreamPayload playStreamPayload = JSON.parseObject(payload, PlayStreamPayload.class);
                            if (isRtmpValidate(playStreamPayload)) {
                                if (!playStreamPayload.data.restore) {
                                    isExchangeControl = true;
                                    CountlyUtil.recordEvent("13321");
                                    SendSceneState.exchangeControlSuccess(getContext(), mListener);
                                } else {
                                    isExchangeControl = false;
                                    CountlyUtil.recordEvent("13323");
                                    SendSceneState.exchangeControlRestoreSuccess(getContext(), mListener);
                                    mPlayerState = 3;
                                }
                                curCloudServiceState = 2;
                                CloudStateSend(curCloudServiceState);
                                if (playStreamPayload.data != null && playStreamPayload.data.resolutionInfo != null) {
                                    setResolutionList(mHmcpManager.getResolutionDatas(), playStreamPayload.data.resolutionInfo.id, false);
                                }
                                if (playStreamPayload != null && playStreamPayload.data != null) {
                                    release(true);
                                    disconnectSocketIo(true, true, true);
                                    playPreparation(2, playStreamPayload.data);
                                }
                                UiMessageSend(getCallbackData(14, object.toString()));
                                return;
                            }
                            if (playStreamPayload != null && playStreamPayload.data != null) {
                                if (!playStreamPayload.data.restore) {
                                    CountlyUtil.recordEvent("13322");
                                    SendSceneState.exchangeControlFail(getContext(), mListener);
                                } else {
                                    CountlyUtil.recordEvent("13324");
                                    SendSceneState.exchangeControlRestoreFail(getContext(), mListener);
                                }
                            } else {
                                CountlyUtil.recordEvent("13317");
                                SendSceneState.exchangeControlOtherFail(getContext(), mListener);
                            }
                            mPlayerState = 3;
                        }
                        break;
                        case 100: {
                            LogUtils.e(TAG, "===================OPERATION_DEBUG_SWITCH===============");
                        }
                        break;
                        case 51: {
                            boolean result = jsonObject.getInteger("code") == 0;
                            if (result) {
                                CountlyUtil.recordEvent("13302");
                            } else {
                                CountlyUtil.recordEvent("13303", errorCode);
                            }
                            if (mOnLivingListener != null) {
                                mOnLivingListener.start(result, errorMsg);
                            }
                        }
                        break;
                        case 53: {
                            boolean result = jsonObject.getInteger("code") == 0;
                            if (result) {
                                CountlyUtil.recordEvent("13305");
                            } else {
                                CountlyUtil.recordEvent("13306", errorCode);
                            }
                            if (mOnLivingListener != null) {
                                mOnLivingListener.stop(result, errorMsg);
                            }
                        }
                        break;
                        case 52: {
                            boolean result = jsonObject.getInteger("code") == 0;
                            String masterId = "";
                            String pinCode = "";
                            if (result) {
                                CountlyUtil.recordEvent("13308");
                                PlayStreamPayloadData pinObject = JSON.parseObject(payload, PlayStreamPayload.class).data;
                                masterId = pinObject.masterId;
                                pinCode = pinObject.pin;
                            } else {
                                CountlyUtil.recordEvent("13309", errorCode);
                            }
                            if (mOnContronListener != null) {
                                mOnContronListener.pinCodeResult(result, masterId, pinCode, errorMsg);
                            }
                        }
                        break;
                        case 54:
                            CountlyUtil.recordEvent("13315");
                            controlLost(JSON.parseObject(payload, PlayStreamPayload.class));
                            break;
                        case 35: {
                            // 计时
                            PlayStreamPayloadData data = JSON.parseObject(payload, PlayStreamPayload.class).data;
                            if (data != null) {
                                object = new JSONObject();
                                object.put("ahead", data.ahead);
                                object.put("countDown", data.countDown);
                                object.put("formatter", data.formatter);
                                UiMessageSend(getCallbackData(30, object.toString()));
                            }
                        }
                        break;
                        case 36: {
                            // 提示语
                            PlayStreamPayloadData data = JSON.parseObject(payload, PlayStreamPayload.class).data;
                            if (data != null && !TextUtils.isEmpty(data.tip)) {
                                object = new JSONObject();
                                object.put("tip", data.tip);
                                UiMessageSend(getCallbackData(31, object.toString()));
                            }
                        }
                        break;
                        case 37: {
                            // 已玩游戏时长
                            if (!isShowTime) {
                                return;
                            }
                            PlayStreamPayloadData data = JSON.parseObject(payload, PlayStreamPayload.class).data;
                            if (data != null) {
                                object = new JSONObject();
                                object.put("playingTime", data.playingTime);
                                UiMessageSend(getCallbackData(32, object.toString()));
                            }
                        }
                        break;
                        case 58: {
                            StateChangePayload data = JSON.parseObject(payload, StateChangePayload.class);
                            String stateChangedReason = data.data != null ? data.data.stateChangeReason : "";
                            JSONObject object = new JSONObject();
                            object.put("errorCode", errorCode);
                            object.put("errorMsg", errorMsg);
                            object.put("stateChangeReason", stateChangedReason);
                            doStateChangeReason(object.toString());
                        }
                        break;
                        default:
                            break;
                    }
                }
            } else {
                CountlyUtil.recordEvent("12054", JsonUtil.toJsonString(new ReportSaasWSMessage("1", "", StringUtils.encodeToBase64String(msg.payload))));
                forwardMessageToApplication(msg);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getLocalizedMessage());
            CountlyUtil.recordEvent("12230", JsonUtil.toJsonString(new ReportBaseError("-1000", e.getMessage())));
        }
    }

}
