package com.privilin.hmcp.rtc.widgets;
import android.os.Message;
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

public abstract class BaseRtcVideoView extends IjkVideoView {
    private static final String TAG;
    private HmcpManager mHmcpManager;
    protected boolean isGetCloudServiceSuccess;
    private int waitingUsersNum;
    private long startPlayTime;
    private String promptMsg;
    private boolean isExchangeControl;
    private OnContronListener mOnContronListener;
    private OnLivingListener mOnLivingListener;

    @Override
    public void handleMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            CountlyUtil.recordEvent("12230", JsonUtil.toJsonString(new ReportBaseError("-1000", "empty")));
            return;
        }
        com.privilin.hmcp.beans.Message message;
        try {
            message = JSON.parseObject(msg, com.privilin.hmcp.beans.Message.class);
            LogUtils.e(TAG, "handleMessage: " + msg);
            if (message.type == 2) {
                boolean isSuccess;
                String payload = message.payload;
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(payload);
                if (jsonObject.containsKey("operation")) {
                    Integer operation = jsonObject.getInteger("operation");
                    final String serverCode = jsonObject.getString("errorCode");
                    String msg2 = jsonObject.getString("msg");
                    String errorMsg = jsonObject.getString("errorMsg");
                    LogUtils.e(TAG, "error code: " + serverCode + "  msg: " + errorMsg);
                    CountlyUtil.recordEvent("12054", JsonUtil.toJsonString(new ReportSaasWSMessage("2", operation + "", StringUtils.encodeToBase64String(payload))));
                    switch (operation) {
                        case 1: // queue position update
                            SendSceneState.startWait(getContext(), mListener);
                            CommonPayload commonPayload = JSON.parseObject(payload, CommonPayload.class);
                            if (commonPayload != null && commonPayload.data != null) {
                                waitingUsersNum = commonPayload.data.index;
                                String timeStr = commonPayload.data.timeStr;
                                String msgContent;
                                if (!TextUtils.isEmpty(timeStr)) {
                                    msgContent = StringUtils.replaceString(chooseMsg(errorMsg, getMetaInfoByKey("prompt_wait_man_time", String.valueOf(waitingUsersNum))), timeStr);
                                } else {
                                    msgContent = chooseMsg(errorMsg, getMetaInfoByKey("prompt_wait_message", String.valueOf(waitingUsersNum)));
                                }
                                mPlayerState = 4;
                                cleanTimer();
                                object = new JSONObject();
                                object.put("message", msgContent);
                                object.put("time", commonPayload.data.time);
                                object.put("index", commonPayload.data.index);
                                if (commonPayload.data.queues != null) {
                                    object.putOpt("queues", JSON.toJSONString(commonPayload.data.queues));
                                } else {
                                    object.putOpt("queues", new ArrayList<>());
                                }

                                LogUtils.d(TAG, "OPERATION_INTERVAL_TIME:" + object.toString());
                                UiMessageSend(13, object.toString());
                            }
                            return;
                        case 4: // game over or time limit reached
                            PlayStreamPayloadData gameOverData = com.alibaba.fastjson.JSONObject.parseObject(payload, PlayStreamPayload.class).data;
                            if (gameOverData != null) {
                                promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("prompt_game_over"));
                                object = new JSONObject();
                                object.put("errorMessage", promptMsg);
                                object.put("finishByServer", gameOverData.finishByServer);
                                object.put("finishTip", gameOverData.finishTip);
                                UiMessageSend(15, object.toString());
                                if (gameOverData.finishByServer) {
                                    mPlayerState = 5;
                                    object.put("status", 15);
                                    object.put("errorCode", serverCode);
                                    release(object.toString());
                                    sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000,
                                            getContext().getString(R.string.privilin_hmcp_scene_time_limit));
                                    return;
                                }
                                sendSceneTimeoutMessage((System.currentTimeMillis() - startPlayTime) / 1000);
                            }
                            return;
                        case 6: // queue
                            SendSceneState.needWait(getContext(), mListener);
                            mPlayerState = 0;
                            isGetCloudServiceSuccess = false;
                            cleanTimer();
                            CommonPayload payload2 = JSON.parseObject(payload, CommonPayload.class);
                            if (payload2 != null && payload2.data != null) {
                                String message2 = getMetaInfoByKey("toast_wait_choose", payload2.data.index + "");
                                object = new JSONObject();
                                object.put("message", message2);
                                object.put("time", payload2.data.time);
                                object.put("index", payload2.data.index);

                                if (payload2.data.queues != null) {
                                    object.putOpt("queues", JSON.toJSONString(payload2.data.queues));
                                } else {
                                    object.putOpt("queues", new ArrayList<>());
                                }

                                LogUtils.d(TAG, "OPERATION_QUEUE:" + object.toString());
                                UiMessageSend(7, object.toString());
                                mPlayerState = 4;
                            }
                            return;
                        case 7: // too many users waiting
                            mPlayerState = 4;
                            isGetCloudServiceSuccess = false;
                            cleanTimer();
                            CommonPayload commonPayload2 = JSON.parseObject(payload, CommonPayload.class);
                            String message3 = chooseMsg(errorMsg, getMetaInfoByKey("toast_wait_tooMany"));
                            object = new JSONObject();
                            object.put("message", message3);
                            if (commonPayload2.data != null && commonPayload2.data.queues != null) {
                                object.putOpt("queues", JSON.toJSONString(commonPayload2.data.queues));
                            } else {
                                object.putOpt("queues", new ArrayList<>());
                            }

                            UiMessageSend(10, object.toString());

                            disconnectWebSocket();
                            return;
                        case 8:
                            curCloudServiceState = 2;
                            CloudStateSend(2);

                            cancelRefreshStokenTask();  //取消刷新token 轮循任务

                            stopPlay();
                            return;
                        case 9: // instance applying
                            mPlayerState = 4;
                            promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("toast_instance_apply"));
                            UiMessageSend(16, promptMsg);

                            sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_wait), null);
                            mCurResolution = null;
                            return;
                        case 10: // 正在初始化云服务
                            LogUtils.d(TAG, "timeframe--OPERATION_INSTANCE_INITIATING---10");
                            sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_wait), null);
                            mCurResolution = null;
                            return;
                        case 11:
                            mPlayerState = 0;
                            UiMessageSend(8, "");
                            sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_wait), null);
                            mCurResolution = null;
                            return;
                        case 2: // resource released
                            mPlayerState = 4;
                            isGetCloudServiceSuccess = false;
                            object = callbackHmcpError(
                                    new ErrorInfo()
                                            .put("errorCode", serverCode)
                                            .put("errorMessage", errorMsg), 11);
                            release(object.toString());
                            resetState();
                            sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000,
                                    getContext().getString(R.string.privilin_hmcp_scene_no_operation));
                            return;
                        case 3:
                            LogUtils.d(TAG, "==OPERATION_HMCP_ERROR===");
                            showRetryPrompt("prompt_hmcp_error", serverCode, errorMsg);
                            sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000,
                                    getContext().getString(R.string.privilin_hmcp_scene_instance_err));
                            return;
                        case 32:
                            LogUtils.d(TAG, "==OPERATION_GAME_ARCHIVING===");
                            showRetryPrompt("prompt_hmcp_error", serverCode, errorMsg);
                            sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000,
                                    getContext().getString(R.string.privilin_hmcp_scene_instance_err));
                            return;

                        case 100:
                            LogUtils.e(TAG, "===================OPERATION_DEBUG_SWITCH===============");
                            break;
                        case 5:

                        case 55: // stream switch; 55 also carries the control request result

                            mPlayerState = 0;
                            TimeUtil.StreamUrl = System.currentTimeMillis();
                            object = new JSONObject();
                            object.put("currentNetType", currentNetType);
                            object.put("currentApkType", currentApkType);
                            PlayStreamPayload playStreamPayload = JSON.parseObject(payload, PlayStreamPayload.class);
                            if (isRtcValidate(playStreamPayload)) {
                                cleanTimer();
                            }

                            if (operation == 55) {
                                if (jsonObject.getInteger("code") == 0) {
                                    isSuccess = true;
                                } else {
                                    isSuccess = false;
                                }
                                if (isSuccess) {
                                    CountlyUtil.recordEvent("13313");
                                    getContronResult(isSuccess, msg2);
                                } else {
                                    CountlyUtil.recordEvent("13314", serverCode);
                                    getContronResult(isSuccess, getString(R.string.pin_code_error));
                                }
                                curCloudServiceState = 2;

                                CloudStateSend(2);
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
                                UiMessageSend(102, "");
                            }

                            if (playStreamPayload != null && playStreamPayload.data != null && curConnectState == 0) {
                                playPreparation(2, playStreamPayload.data);
                            }

                            UiMessageSend(14, object.toString());
                            return;
                        case 18:
                            LogUtils.d(TAG, "==OPERATION_GAME_CRASH===");

                            sendSceneGameRestart();
                            return;
                        case 19:
                            LogUtils.d(TAG, "==OPERATION_GAME_RESTART===");

                            sendSceneGameRestart();
                            return;
                        case 21: // same game opened elsewhere
                            mPlayerState = 5;
                            promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("toast_open_same_game"));
                            object = callbackHmcpError(
                                    new ErrorInfo()
                                            .put("errorCode", serverCode)
                                            .put("errorMessage", promptMsg), 27);
                            release(object.toString());
                            sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000,
                                    getContext().getString(R.string.privilin_hmcp_scene_multi_inst));
                            return;
                        case 22: // forced offline
                            mPlayerState = 5;
                            promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("tips_forced_offline_action"));
                            object = callbackHmcpError(
                                    new ErrorInfo()
                                            .put("errorCode", serverCode)
                                            .put("errorMessage", promptMsg), 24);
                            release(object.toString());
                            sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000,
                                    getContext().getString(R.string.privilin_hmcp_scene_token_expire));
                            return;
                        case 40: // no input reminder
                            PlayStreamPayloadData tmpData = com.alibaba.fastjson.JSONObject.parseObject(payload, PlayStreamPayload.class).data;
                            if (tmpData != null) {
                                object = new JSONObject();
                                object.put("noInputRemainingTime", tmpData.ahead);
                                String noInputMessage = StringUtils.replaceString(getMetaInfoByKey("toast_reminder_no_input"), tmpData.ahead + "");
                                object.put("message", noInputMessage);
                            }
                            UiMessageSend(36, object.toString());
                            break;
                        case 37: // playing time
                            if (isShowTime) {
                                PlayStreamPayloadData playTimeData = JSON.parseObject(payload, PlayStreamPayload.class).data;
                                if (playTimeData != null) {
                                    object = new JSONObject();
                                    object.put("playingTime", playTimeData.playingTime);
                                    UiMessageSend(32, object.toString());
                                }
                            }
                            break;
                        case 12:
                            LogUtils.e(TAG, "timeframe===================OPERATION_SWITCHING_RESOLUTION===============");
                            break;
                        case 13:
                            LogUtils.i(TAG, "===================OPERATION_RESUME_SAAS_SERVER===============");
                            break;
                        case 14: // service about to pause
                            PauseServicePayload pauseService = JSON.parseObject(payload, PauseServicePayload.class);
                            String time = "";
                            if (pauseService != null && pauseService.data != null) {
                                time = pauseService.data.timeStr;
                            }
                            object = new JSONObject();
                            if (mPlayerState == 3) {
                                String toastSaasReadyToStop = getMetaInfoByKey("toast_saas_ready_to_stop", time);
                                object.put("errorMessage", toastSaasReadyToStop);
                                UiMessageSend(17, object.toString());
                            } else {
                                promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("tips_saas_to_stop"));
                                object.put("errorMessage", promptMsg);
                                UiMessageSend(17, object.toString());
                                mPlayerState = 4;
                            }

                            sendSceneMaitMessage(getContext().getString(R.string.privilin_hmcp_scene_soon));
                            return;
                        case 35: // countdown notice
                            PlayStreamPayloadData data = com.alibaba.fastjson.JSONObject.parseObject(payload, PlayStreamPayload.class).data;
                            if (data != null) {
                                object = new JSONObject();
                                object.put("ahead", data.ahead);
                                object.put("countDown", data.countDown);
                                object.put("formatter", data.formatter);
                                UiMessageSend(30, object.toString());
                            }
                            break;
                        case 36: // tip from server
                            PlayStreamPayloadData playStream = com.alibaba.fastjson.JSONObject.parseObject(payload, PlayStreamPayload.class).data;
                            if (playStream != null && !TextUtils.isEmpty(playStream.tip)) {
                                object = new JSONObject();
                                object.put("tip", playStream.tip);
                                UiMessageSend(31, object.toString());

                            }
                            break;
                        case 15: // service stopping
                            promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("tips_saas_to_stop"));
                            object = new JSONObject();
                            object.put("errorMessage", promptMsg);
                            UiMessageSend(18, object.toString());
                            if (mPlayerState != 3) {
                                mPlayerState = 4;
                                sendSceneMaitMessage(getContext().getString(R.string.privilin_hmcp_scene_soon));
                            }
                            return;
                        case 16: // service already stopped
                            SASS_SERVER_MAINTENANCE = true;
                            StopServicePayload tmpPayload = JSON.parseObject(payload, StopServicePayload.class);
                            if (tmpPayload != null && tmpPayload.data != null) {
                                promptMsg = chooseMsg(errorMsg, StringUtils.replaceString(getMetaInfoByKey("tips_saas_already_stopped"), tmpPayload.data.endTimeText));
                                mPlayerState = 4;
                                UiMessageSend(19, promptMsg);
                                stopPlay();
                            }
                            sendSceneMaitMessage(getContext().getString(R.string.privilin_hmcp_scene_start));

                            return;
                        case 54: // control lost
                            CountlyUtil.recordEvent("13315");
                            PlayStreamPayload payload1 = JSON.parseObject(payload, PlayStreamPayload.class);
                            controlLost(payload1);
                            break;
                        case 57: // control exchange result
                            mPlayerState = 0;
                            TimeUtil.StreamUrl = System.currentTimeMillis();
                            object = new JSONObject();
                            object.put("currentNetType", currentNetType);
                            object.put("currentApkType", currentApkType);
                            PlayStreamPayload exchangePayload = JSON.parseObject(payload, PlayStreamPayload.class);
                            if (isRtcValidate(exchangePayload)) {
                                if (!exchangePayload.data.restore) {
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
                                CloudStateSend(2);
                                if (exchangePayload.data != null && exchangePayload.data.resolutionInfo != null) {
                                    setResolutionList(mHmcpManager.getResolutionDatas(), exchangePayload.data.resolutionInfo.id, false);
                                }
                                if (exchangePayload != null && exchangePayload.data != null) {
                                    release(true);
                                    disconnectSocketIo(true, true, true);
                                    playPreparation(2, exchangePayload.data);
                                }
                                UiMessageSend(14, object.toString());
                                return;
                            }
                            if (exchangePayload != null && exchangePayload.data != null) {
                                if (!exchangePayload.data.restore) {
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
                            return;
                        case 51: // live start result
                            isSuccess = false;
                            if (jsonObject.getInteger("code") == 0) {
                                isSuccess = true;
                            }
                            if (isSuccess) {
                                CountlyUtil.recordEvent("13302");
                            } else {
                                CountlyUtil.recordEvent("13303", serverCode);
                            }
                            if (mOnLivingListener != null) {
                                mOnLivingListener.start(isSuccess, errorMsg);
                            }
                            break;
                        case 53: // live stop result
                            isSuccess = false;
                            if (jsonObject.getInteger("code") == 0) {
                                isSuccess = true;
                            }
                            if (isSuccess) {
                                CountlyUtil.recordEvent("13305");
                            } else {
                                CountlyUtil.recordEvent("13306", serverCode);
                            }
                            if (mOnLivingListener != null) {
                                mOnLivingListener.stop(isSuccess, errorMsg);
                            }
                            break;
                        case 52: // pin code result
                            isSuccess = false;
                            if (jsonObject.getInteger("code") == 0) {
                                isSuccess = true;
                            }
                            String masterId = "";
                            String pinCode = "";
                            if (isSuccess) {
                                CountlyUtil.recordEvent("13308");
                                PlayStreamPayloadData pasData = JSON.parseObject(payload, PlayStreamPayload.class).data;
                                masterId = pasData.masterId;
                                pinCode = pasData.pin;
                            } else {
                                CountlyUtil.recordEvent("13309", serverCode);
                            }
                            if (mOnContronListener != null)
                                mOnContronListener.pinCodeResult(isSuccess, masterId, pinCode, errorMsg);
                            break;
                        case 58: // subscription state change
                            StateChangePayload changePayload = JSON.parseObject(payload, StateChangePayload.class);
                            String stateChangeReason = "";
                            if (changePayload.data != null) {
                                stateChangeReason = changePayload.data.stateChangeReason;
                            }
                            JSONObject result = new JSONObject();
                            result.put("errorCode", serverCode);
                            result.put("errorMsg", errorMsg);
                            result.put("stateChangeReason", stateChangeReason);
                            doStateChangeReason(result.toString());
                            break;
                        default:
                            break;
                    }
                }
            } else {
                CountlyUtil.recordEvent("12054", JsonUtil.toJsonString(new ReportSaasWSMessage("1", "", StringUtils.encodeToBase64String(message.payload))));
                forwardMessageToApplication(message);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getLocalizedMessage());
            CountlyUtil.recordEvent("12230", JsonUtil.toJsonString(new ReportBaseError("-1000", e.getMessage())));
        }
    }

}
