package com.privilin.hmcp.rtc.widgets;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.MessagePayload;
import com.privilin.hmcp.beans.ReportBaseError;
import com.privilin.hmcp.beans.ReportInput;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.business.BaseWebSocketManager;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.utils.CountlyUtil;
import com.privilin.hmcp.utils.DevDebugManager;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.HandlerThreadManager;
import com.privilin.hmcp.utils.InputMethodUtil;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.NetworkUtil;
import com.privilin.hmcp.utils.StringUtils;
import com.privilin.hmcp.utils.ping.PingManager;
import com.privilin.hmcp.websocket.WebSocketConnection;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRtcVideoView extends IjkVideoView {
	private static final String TAG;
	protected String mSignalUrl;
	protected String mCoTurnUrl;

	protected String mRoomId;
	protected String mInstanceIP;

	private ReconnectAccess mReconnectAccess;
	private long startPlayTime;
	protected String screenResolution;
	private RefreshStokenTask mRefreshStokenTask;
	private FileDownloadUtil mFileDownloadUtil;
	private String mUid;
	private String promptMsg;
	private int streamWidth;
	private int streamHeight;

	private Handler mHmcpHandler;
	private int mClockDiffUse;
	protected String mResfreshStokenReasons;
	protected boolean isGetCloudServiceSuccess;
	@Override
	protected void refreshStoken(int playTime, String rootCause, boolean disconnectInstanceSocket) {
		LogUtils.e(WebSocketConnection.TAG, "refresh Stoken, rootCause=" + rootCause);
		LogUtils.i(TAG, "===start refresh stoken====");
		cleanTimerNoAccess();
		cancelConnectTimeOutTimer();
		cancelFirstFrameTimer();
		if (isBackground
				|| (mRequestManager != null && mRequestManager.isStopPlay)
		) {
			return;
		}
		if (isGameStart && disconnectInstanceSocket) {
			stopPlay();
		}
		if (mPlayerState == 5
				|| curConnectState == 5) {
			LogUtils.e(TAG, "===game over no refresh ====");
			return;
		}

		// 刷新次数限制
		if (mRefreshStokenCount >= Constants.REFRESH_STOKEN_MAX_TIMES) {
			String cloudId = "";
			if (mRequestManager != null && !TextUtils.isEmpty(mRequestManager.getCloudId())) {
				cloudId = "-" + mRequestManager.getCloudId();
			}
			ErrorInfo errorInfoEvent = new ErrorInfo()
					.put("errorCode", "100099010" + cloudId)
					.put("errorMessage", getResources().getString(R.string.privilin_hmcp_net_error))
					.put("rootCause", mResfreshStokenReasons);
			ErrorInfo errorEvent = callbackHmcpError(errorInfoEvent, 23);
			release(errorEvent.toString());
			mPlayerState = 4;
			return;
		}

		mResfreshStokenReasons = mResfreshStokenReasons + "(" + mRefreshStokenCount + ":" + rootCause + ")";
		mRefreshStokenCount++;
		setSupportLiving(-1);

		startTimer(playTime, playTime, 0, rootCause);
	}

	protected void cancelRefreshStokenTask() {
		LogUtils.i(TAG, "===cancelRefreshStokenTask====");
		cancelTimer(mRefreshStokenTask);
		cancelTimer(mReconnectAccess);
	}

	protected void reconnectAccess(String rootCause) {
		LogUtils.e(TAG, "===reconnectAccess ====");
		if (mWebSocketManager != null) {
			mWebSocketManager.disconnect2Access();
		}
		startTimer(2000L, 2000L, 1, rootCause);
	}

	@Override
	public void onSwitchResolution(String resId) {
		recordLifeCycleEvent("onSwitchResolution_resId");
		if (curCloudServiceState == 3
				|| curConnectState == 3) {
			if (mPlayerState == 3) {
				switchResolutionId(resId, true);
			} else {
				sendSceneCredError();
				LogUtils.i(TAG, "onSwitchResolution playState not playing");
			}
		} else {
			sendSceneCredError();
			LogUtils.i(TAG, "onSwitchResolution ConnectState not playing");
		}
	}

	protected void switchResolutionId(String resId, boolean switchResolution) {
		setResolutionList(null, resId, switchResolution);
	}

	protected void setResolutionList(List<ResolutionInfo> resolutionList, String resId, boolean switchResolution) {
		if (resolutionList != null && resolutionList.size() > 0) {
			mResolutionList = resolutionList;
		}
		mSetResolution = getResolution(mResolutionList, null, resId);
		JSONObject response = new JSONObject();
		try {
			response.put("switchResolution", switchResolution);
			response.put("defaultChoiceId", resId);
			response.put("resolutionList", resolutionList != null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UiMessageSend(20, response.toString());
	}


	@Override
	public void onExitGame() {
		recordLifeCycleEvent("onExitGame");
		if (mListener != null) {
			com.privilin.hmcp.beans.Message msg = new com.privilin.hmcp.beans.Message();
			msg.type = 4;
			MessagePayload messagePayload = new MessagePayload();
			messagePayload.code = 100;
			messagePayload.uid = mUid;
			messagePayload.description = "Exit Privilin cloud";
			msg.payload = messagePayload.toString();
			mListener.onMessage(msg);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 仅竖屏游戏模式下处理分辨率的宽高比例
		if (mOrientation == ScreenOrientation.PORTRAIT && !TextUtils.isEmpty(screenResolution)) {
			LogUtils.i(TAG, "setMeasuredDimension : " + screenResolution);
			int height = getMeasuredHeight();
			int width = getMeasuredWidth();
			if (streamWidth != 0 && streamHeight != 0) {
				width = Math.min(height * streamHeight / streamWidth, width);
			} else {
				width = Math.min(height * height / width, width);
			}
			setMeasuredDimension(width, height);
		}
	}

	private void stop() {
		LogUtils.i(TAG, "timeframe====stop======");
		mAppName = null;
		CountlyUtil.recordEvent("12053", "0 ; " + currentStatusInfo());
		recordStopGameError("", 1);
		if (null != mRequestManager) {
			mRequestManager.isAllowConnect2Access(false);
		}
		if (mFileDownloadUtil != null) {
			mFileDownloadUtil.stopSpeedTest();
			JSONObject response = new JSONObject();
            try {
                response.put("status", "stop");
                response.put("stopByApp", "0");
                response.put("msg", "internal stop called");
            } catch (JSONException e) {
                e.printStackTrace();
            }
			CountlyUtil.recordEvent("13704", response.toString());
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
        JSONObject response = new JSONObject();
        try {
            response.put("eventDataVer", "1.0");
            response.put("version", "1.0");
            response.put("statusCode", cloudPlayInfo.reportStatusCode);
            response.put("stopByApp", stopByApp);
            response.put("errorCode", errorCode);
            LogUtils.i(TAG, response.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CountlyUtil.recordEvent("13053", response.toString());
    }

	@Override
	public void sendMessage(String messageData, MessageType type, OnSendMessageListener listener) {
		LogUtils.i(TAG, "====sendMessage=====");
        if (mMessageManager != null) {
            String cloudId = "";
            if (mRequestManager != null) {
                cloudId = mRequestManager.getCloudId();
            }
            mMessageManager.sendMessage(messageData, cloudId, mUid, type, listener);
        } else {
            CountlyUtil.recordErrorEvent("sendMessage() mMessageManager == null; "
                    + currentStatusInfo()
                    + Log.getStackTraceString(new Throwable()));
        }
	}

	@Override
	public long getLastUserOperationTimestamp() {
		LogUtils.i(TAG, "====getLastUserOperationTimestamp=====");
		if (mWebSocketManager != null) {
			return mWebSocketManager.getLastUserOperationTimestamp();
		}
		return 0;
	}

	@Override
	public int resetInputTimer(boolean useInputing) {
		LogUtils.i(TAG, "====resetInputTimer=====" + useInputing);
		if (mWebSocketManager != null) {
			mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, "resetInputTimer", useInputing);
			return 1;
		}
		return 0;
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

	private void bringForeground(String pkgname) {
		LogUtils.i(TAG, "====bringForeground=====");
        if (mWebSocketManager != null) {
            String content = "udcmd:" + "\"" + "call=startapp&pkgname=" + pkgname + "\"";
            mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, content);
        } else {
            CountlyUtil.recordErrorEvent("bringForeground() mWebSocketManager == null : "
                    + Log.getStackTraceString(new Throwable()));
        }
	}
	@Override
	public void onFirstFrameArrival() {
		LogUtils.d(TAG, "==HmcpRtcVideoView onFirstFrameArrival");
        isChangeStreamType = false;
        mHmcpHandler.sendEmptyMessage(10);
        cloudPlayInfo.disable();
        cloudPlayInfo.reset();
        cleanTimerNoAccess();
        PingManager.getInstance().start();
        mPlayerState = 3;
        mResfreshStokenReasons = "";
        ((WebSocketManager) mWebSocketManager).sendPing2();
        sendScreenBrightness();
        mHmcpHandler.sendEmptyMessage(7);
        super.onFirstFrameArrival();
        startReportClockDiffLatency();
	}

	private void start2Play() {
		LogUtils.i(TAG, "====start2Play=====");
        if (mWebSocketManager != null) {
	        startPlay(mSignalUrl, mCoTurnUrl, mRoomId, mInstanceIP);
	        if (mIsFirstGetCloudService) {
	            startPlayTime = System.currentTimeMillis();
	        }
	        if (mListener != null) {
	            mListener.onSuccess();
	        }
	        isGameStart = true;
	        connectRomSocket();
        } else {
            CountlyUtil.recordErrorEvent("start2Play() mWebSocketManager == null"
                    + Log.getStackTraceString(new Throwable()));
        }
	}

	private void connectRomSocket() {
		// 自定义按键输入
        connect2Instance(mVInputUrl);
        if (!DevDebugManager.getInstance().getDevDebugConfig().isNotConnectWsService()) {
            if (DevDebugManager.getInstance().getDevDebugConfig().isDelayConnectWsService()) {
                mHmcpHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectWsServer(screenUrl);
                    }
                }, DevDebugManager.getInstance().getDevDebugConfig().getDelayConnectWsServiceTime());
            } else {
                connectWsServer(screenUrl);
            }
        }
        connectTransferServer();
		connectRomSocketSpecial();
    }

	private void connect2Instance(final String inputUrl) {
        if (mWebSocketManager != null) {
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
            LogUtils.e(WebSocketConnection.TAG, "start connect2Instance, retryTimes=" + mInstanceReconnectCount
                    + ", inputUrl=" + inputUrl);
            mWebSocketManager.connect2Instance(mVInputUrl, new BaseWebSocketManager.SimpleInstanceConnectionHandler() {

                @Override
                public void onConnect(boolean dropped) {
                    LogUtils.e(WebSocketConnection.TAG, "onConnect connect2Instance, inputUrl=" + inputUrl);
                    LogUtils.i(TAG, "====start2Play====onConnect==Success");
                    InputMethodUtil.hideInput();
                    if (mRequestManager != null) {
                        mRequestManager.setResultNetData("input",
                                "success", "", time);
                    }
                    onInstanceConnected();
                    CountlyUtil.recordEvent("10021", "" + (System.currentTimeMillis() - time));
                    SASS_SERVER_MAINTENANCE = false;
                    startReportClockDiffLatency();
                }
                @Override
                public void onFirstDiffClockSuccess(long diff) {
                    LogUtils.i(TAG, "==start2Play first diff clock success");
                }

                @Override
                public void onClockDiffChange(long diff, int use) {
                    mClockDiffUse = use;
                }

                @Override
                public void onDisconnect(int code, String reason, boolean dropped) {
                    LogUtils.e(WebSocketConnection.TAG, "onDisconnect connect2Instance, inputUrl=" + inputUrl);
                    LogUtils.i(TAG, "====start2Play===onDisconnect===");
                    if (isBackground) {
                        return;
                    }
                    String s = "";
                    if (mInstanceReconnectCount > 0) {
                        s = String.format(Locale.getDefault(), "第 %s 次重连失败", mInstanceReconnectCount);
                    }
                    ReportBaseError reportBaseError = new ReportBaseError("" + code, reason + "," + s);
                    CountlyUtil.recordEvent("10022", JsonUtil.toJsonString(reportBaseError));
                    CountlyUtil.recordEvent("12049",  JsonUtil.toJsonString(reportBaseError));
                    if (!NetworkUtil.isNetworkConnected(getContext())) {
                        CountlyUtil.recordErrorEvent("input can not reconnect cause no network");
                        LogUtils.i(TAG, "==== connect2Instance can not reconnect cause no network ====");
                        return;
                    }
                    reason = StringUtils.replaceSpecialStr(reason);
                    if (mRequestManager != null) {
                        mRequestManager.setResultNetData("input",
                                "fail", code + ":" + reason, time);
                    }
                    if (SASS_SERVER_MAINTENANCE
                            || mPlayerState == 5
                            || mCurrentState == 5) {
                        LogUtils.i(TAG, "==== connect2Instance can not reconnect cause 'SASS_SERVER_MAINTENANCE || mPlayerState == STATE_GAME_OVER || mCurrentState == STATE_GAME_OVER' ====");
                        return;
                    }
                    if (isNeedRefreshStoken(0)) {
                        LogUtils.d(TAG, "start2Play disconnect and refreshStoken");
                        resetState();
                        CountlyUtil.recordErrorEvent("input disconnected and refresh stoken");
                        disconnectSocketIo(true, false, false);
                        refreshStoken(0, "InstanceSocket connect lost", false);
                    } else {
                        // 断掉重连时需要disconnect旧的
                        mInstanceReconnectCount++;
                        disconnectSocketIo(true, false, false);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connect2Instance(mVInputUrl);
                            }
                        }, 30L);
                    }
                }

                @Override
                public void onTextMessage(String text) {
                    if (mListener != null) {
                        mListener.onInputMessage(text);
                    }
                    onInputMessage(text);
                }

                @Override
                public void onHeartBeatSuccess() {
                }
            });
        } else {
            CountlyUtil.recordErrorEvent("connect2Instance mWebSocketManager == null"
                    + Log.getStackTraceString(new Throwable()));
        }
    }

	@Override
	public void showRetryPrompt(String tradeId, String errorCode, String errorMsg) {
		LogUtils.i(TAG, "====showRetryPrompt===mOrientation = " + mOrientation + "; errorCode=" + errorCode + "; errorMsg=" + errorMsg);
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
		if (null != mRequestManager) {
			mRequestManager.stopCloudService();
		}
		mFrameDataProxy.setHmFrameCallback(null);
		mFrameDataProxy.reset();
		if (TextUtils.isEmpty(errorMsg)) {
			promptMsg = getMetaInfoByKey("prompt_hmcp_error");
		} else {
			promptMsg = errorMsg;
		}
		ErrorInfo errorInfoEvent = new ErrorInfo().put("errorCode", errorCode).put("errorMessage", promptMsg);
		callbackHmcpError(errorInfoEvent, 29);
		recordStopGameError(errorCode, 0);
		long s = (System.currentTimeMillis() - startPlayTime) / 1000;
		sendSceneStopMessage(s, getContext().getString(R.string.privilin_hmcp_scene_request_err));
	}
}
