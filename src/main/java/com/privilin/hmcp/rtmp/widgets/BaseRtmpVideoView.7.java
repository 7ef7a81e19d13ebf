package com.privilin.hmcp.rtmp.widgets;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.FrameDelayInfo;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.RequestPreCheck;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.business.BaseWebSocketManager;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.listeners.OnUpdataGameUIDListener;
import com.privilin.hmcp.rtmp.widgets.beans.RtmpVideoDelayInfo;
import com.privilin.hmcp.utils.CcallJava;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.CountlyUtil;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.FrameNetDelayInfo;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.SpeedGather;
import com.privilin.hmcp.widgets.CountDownTimer;
import com.privilin.hmcp.widgets.inner.AbsIjkVideoView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRtmpVideoView extends IjkVideoView {
    private static final String TAG = BaseRtmpVideoView.class.getSimpleName();


    public static CloudPlayInfo cloudPlayInfo;
    protected String screenResolution;
    protected String encryption;

    private HmcpManager mHmcpManager;
    private boolean isExchangeControl;
    private Handler mHmcpHandler;

    private RefreshStokenTask mRefreshStokenTask;

    class RefreshStokenTask extends CountDownTimer {
        public RefreshStokenTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            LogUtils.i(TAG, "===RefreshStokenTask implements Runnable====");
            if (mPlayerState == 5 || curConnectState == 5) {
                LogUtils.e(TAG, "===game over no refresh ====");
            } else {
                if (mRequestManager != null) {
                    UiMessageSend(getCallbackData(8, ""));
                    mRequestManager.getCloudService(0, 1);
                }
            }
        }
    }

    private ReconnectAccess mReconnectAccess;

    private TimeOutTask mTimeOutTask;


    private CcallJava ccallJava;

    private boolean mIsAhead;

    /**
     * 启动游戏
     *
     * @param isAhead 是否需要抢跑
     */
    @Override
    public void startPlay(boolean isAhead) {

        mIsAhead = isAhead;

        if (mRequestManager != null) {
            mRequestManager.setIsAhead(isAhead);
            rePlay();
        } else {
            startPlay();
        }

    }


    protected void sendMotionEvent(int maction, AbsIjkVideoView.FPoint f) {

        if (mWebSocketManager != null) {
            // 坐标限制在 [0, 1] 范围内
            if (f.x > 1.f) {
                f.x = 1.f;
            }
            if (f.x < 0.f) {
                f.x = 0.f;
            }
            if (f.y > 1.f) {
                f.y = 1.f;
            }
            if (f.y < 0.f) {
                f.y = 0.f;
            }

            String sendEventContent = String.format(Locale.US, "mouse:%d:%.4f,%.4f", maction, f.x, f.y);
            LogUtils.d(TAG, "==sendEventContent = " + sendEventContent);
            mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, sendEventContent);
        } else {
            CountlyUtil.recordErrorEvent("sendMotionEvent() mWebSocketManager == null; " + currentStatusInfo() + Log.getStackTraceString(new Throwable()));
        }
    }

    /**
     * 测速
     */
    private void speedTest() {

        LogUtils.i(TAG, "timeframe==start speedTest==== ");

        currenteResolutionID = "-1";

        String speedTestUrl = getMetaInfoByKey("bw_check_large_file_url");
        if (TextUtils.isEmpty(speedTestUrl)) {
            LogUtils.i(TAG, "==speedTest url isEmpty = ");
        } else {
            if (mRequestManager != null) {
                SendSceneState.speedTestStart(getContext(), mListener);
                CountlyUtil.recordEvent("12030");
                mRequestManager.speedTest(speedTestUrl, 0, new FileDownloadUtil.OnSpeedTestCompletionListener() {
                    @Override
                    public void onCompletion(final float speed, final SpeedGather gather) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (mAppName == null) {
                                    return;
                                }
                                setResolutionBasedOnSpeed(speed, gather);

                                SendSceneState.speedTestCompleted(getContext(), mListener, mSpeed);
                            }
                        });
                    }
                });
            } else {
                CountlyUtil.recordErrorEvent("speedTest() mRequestManager == null : " + Log.getStackTraceString(new Throwable()));
            }
        }
    }


    protected int getCurrentNetType() {

        int mNetworkType = -1;
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            mNetworkType = networkInfo.getType();
            isNetworkOk = true;
        } else {
            isNetworkOk = false;
        }
        return mNetworkType;
    }


    private float mSpeed;

    private synchronized boolean setResolutionBasedOnSpeed(float s, SpeedGather mSpeedGather) {
        boolean isSuccess = false;
        if (s > 0) {
            choiceMaxResolution(s, mSpeedGather);
            isSuccess = true;
        } else {
            CountlyUtil.recordEvent("12032");
            LogUtils.e(TAG, "CloudTest>> business(speed_test): " + System.currentTimeMillis() + ", " + 0);
        }

        mBitRate = (int) mSpeed;
        LogUtils.e(TAG, "mBitRate = (int) mSpeed;" + mSpeed);
        if (Constants.PLAY_PREPARE) {
            if (0 == mBitRate || ConfigUtil.isAllowedPlay(mBitRate)) {
                //允许播放

            } else {
                UiMessageSend(getCallbackData(26, getMetaInfoByKey("toast_speed_lower_bitrate")));
                //非法bitrate，先报告场景结束，给出提示
                sendSceneStopMessage(0L, getContext().getString(R.string.privilin_hmcp_scene_start_less_minimum));
                CountlyUtil.recordEvent("12046", "100099003");

                mPlayerState = 5;
                object = new JSONObject();
                try {
                    object.put("errorMessage", getMetaInfoByKey("toast_speed_lower_bitrate"));
                    object.put("errorCode", "100099003");
                    object.put("status", 26);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                release(object.toString());
            }
        } else {
            Constants.PLAY_PREPARE = true;
        }
        return isSuccess;
    }


    /**
     * 根据测速结果计算速度并上报
     *
     * @param speed       测得的速度
     * @param speedGather 测速采样数据，可为空
     */
    private void choiceMaxResolution(float speed, SpeedGather speedGather) {
        mSpeed = speed;
        String mListString = "";
        float mStd = 0;
        float mMid = 0;
        float mQuater = 0;
        if (speedGather != null) {
            mListString = speedGather.getListString();
            mStd = speedGather.myStd(speed);
            mSpeed = speedGather.getSpeed(mSpeed, mStd);
            mMid = speedGather.getMedian();
            mQuater = speedGather.getQuarter();
        }
        String value = speed + "," + mSpeed + "," + mStd + "," + mMid + "," + mQuater + "," + currenteResolutionID + "," + "," + mListString;

        LogUtils.e(TAG, "CloudTest>> business(speed_test): " + System.currentTimeMillis() + ", " + ((int) mSpeed));
        CountlyUtil.recordEvent("12031", value);
    }


    public void syncSpeedVsPlay() {
        CloudStateSend(3);
        curCloudServiceState = 3;
        LogUtils.i(TAG, mIsFirstGetCloudService + ":" + mPlayerState + "--------------- = syncSpeedVsPlay = " + mBitRate + "=curConnectState=" + curConnectState);

        if ((curConnectState != 1)) {
            return;
        }
        if (mPlayerState == 5) {
            return;
        }
        start2Play();
        curConnectState = 3;

    }

    public String chooseMsg(String msg, String supplyMsg) {
        if (TextUtils.isEmpty(msg)) {
            msg = supplyMsg;
        }
        return msg;
    }


    @Override
    public void reconnection() {
        recordLifeCycleEvent("reconnection");
        LogUtils.e(TAG, "===" + "reconnection" + " ====" + this.curConnectState);
        setSupportLiving(-1);
        this.rePlay();
    }


    private void onSwitchResolution(String resId, int timeout) {
        if (mRequestManager != null) {
            isNeedShowSwitchSuccess = true;
            mRequestManager.switchResolution(resId, timeout);
        } else {
            CountlyUtil.recordErrorEvent("onSwitchResolution() mRequestManager == null : " + Log.getStackTraceString(new Throwable()));
        }

    }


    @Override
    public boolean onSwitchResolution(int tag, ResolutionInfo switchResolution, int timeout) {
        recordLifeCycleEvent("onSwitchResolution_level");

        if (isExchangeControl) {
            LogUtils.e(TAG, "exchange control, can not switch resolution!");
            //如果处于同屏状态，调用此方法切换分辨率, 返回false，切换失败，调用自定义的回调函数，
            onSwitchResolutionError();
            return false;
        }
        if (mRequestManager == null) {
            callbackSwitchResolutionFailed();
            CountlyUtil.recordErrorEvent("onSwitchResolution() mRequestManager == null : " + Log.getStackTraceString(new Throwable()));
            return false;
        }
        RequestPreCheck requestPreCheck = mRequestManager.preCheck(201);
        if (!requestPreCheck.requestAllow) {
            callbackSwitchResolutionFailed();
            CountlyUtil.recordErrorEvent("onSwitchResolution() failed, cause: quest pre check " + requestPreCheck);
            return false;
        }

        if (switchResolution != null) {
            setSupportLiving(-1);
            this.resetState();
            mSetResolution = switchResolution;
            disconnectSocketIo(true, true, true);
            isNeedShowSwitchSuccess = true;
            mRequestManager.switchResolution(switchResolution.id, timeout);
            String source = "";

            String desc;
            if (mCurResolution != null) {

                source = mCurResolution.peakBitRate;
                desc = mCurResolution.id;
            }

            com.alibaba.fastjson.JSONObject param = new com.alibaba.fastjson.JSONObject();
            //源
            param.put(getContext().getString(R.string.privilin_hmcp_scene_source), source);
            //目标
            param.put(getContext().getString(R.string.privilin_hmcp_scene_des), switchResolution.peakBitRate);
            //1自动， 0手动
            param.put(getContext().getString(R.string.privilin_hmcp_scene_method), mSwitchAuto ? 1 : 0);
            sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_crst), param.toJSONString());
            if (!mSwitchAuto) {
                //手动修改以后，再计算一次
                mBitRate = getCurrentBitRate();
            }
            mSwitchAuto = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取切换分辨率是否自动切换
     */
    @Override
    public boolean isSwitchAuto() {
        return this.mSwitchAuto;
    }


    /**
     * 获取屏幕宽
     */
    @Override
    public int getScreenWidth() {
        return this.screenWidth;
    }

    /**
     * 获取屏幕高
     */
    @Override
    public int getScreenHeight() {
        return this.screenHeight;
    }

    /**
     * 设置屏幕宽
     */
    @Override
    public void setScreenWidth(int width) {
        this.screenWidth = width;
    }

    /**
     * 设置屏幕高
     */
    @Override
    public void setScreenHeight(int height) {
        this.screenHeight = height;
    }


    /**
     * 播放游戏
     */
    @Override
    public void play() {
        recordLifeCycleEvent("play");
        this.playInternal();
    }

    /**
     * 播放游戏
     */
    @Override
    public void startPlay() {
        recordLifeCycleEvent("startPlay");

        UiMessageSend(getCallbackData(8, ""));//显示提示到界面
        if (getCurrentNetType() < 0) {
            callbackHmcpError(new ErrorInfo().put("errorCode", "100099011")
                    .put("errorMessage", getResources().getString(R.string.privilin_hmcp_net_error)), 6);
            return;
        }

        if (mRequestManager == null) {
            this.initManager();
        }

        mHmcpManager = HmcpManager.getInstance();
        mHmcpManager.init(getContext(), new OnInitCallBackListener() {
            @Override
            public void success() {
                String gameName = mAppName;
                mAppName = "";
                play(mOrientation, mHPlayTime, mPriority, mAppId, gameName, mToken, mExtraId, -1.0F);
            }

            @Override
            public void fail(String error) {
                LogUtils.i(TAG, "HmcpManager.init fail " + error);
            }
        });

    }


    @Override
    public void updateGameUID(Bundle bundle, OnUpdataGameUIDListener listener) {
        if (mRequestManager != null) {
            OnUpdataGameUIDListener mListener = listener;
            mRequestManager.updateGameUID(bundle, new OnUpdataGameUIDListener() {
                @Override
                public void success(boolean isSuccess) {
                    if (mListener != null) {
                        mListener.success(isSuccess);
                    }
                    if (!TextUtils.isEmpty(bundle.getString("cToken"))) {
                        mToken = bundle.getString("cToken");
                    }
                }

                @Override
                public void fail(String error) {
                    if (mListener != null) {
                        mListener.fail(error);
                    }
                }
            });
        } else {
            CountlyUtil.recordErrorEvent("updateGameUID() mRequestManager == null : " + Log.getStackTraceString(new Throwable()));
        }
    }

    /**
     * 获取扫码登录所需参数
     */
    @Override
    public String getQRCodeData() {

        JSONObject object = new JSONObject();
        try {
            if (Constants.GET_QR_CODE_DATA) {
                object.put("screenShotUrl", screenUrl);
                object.put("screenResolution", screenResolution);
                object.put("inputUrl", mVInputUrl);
            }
            object.put("encryption", encryption);
            object.put("orientation", mOrientation == ScreenOrientation.LANDSCAPE ? 0 : 1);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getLocalizedMessage());
        }
        return object.toString();
    }

    /**
     * @return 获取入口地址
     */
    @Override
    public String getInputUrl() {
        return Constants.GET_INPUT ? mVInputUrl : null;
    }

    /**
     * 提供开发者主动调用进入排队的方法
     */
    @Override
    public void entryQueue() {
        if (mRequestManager != null) {
            RequestPreCheck requestPreCheck = mRequestManager.preCheck(201);
            if (requestPreCheck.requestAllow) {
                mRequestManager.getCloudService(1, 0);
                CountlyUtil.recordEvent("12019");
            } else {
                String errorCode = "100201005";
                String cid = getCid();
                if (!TextUtils.isEmpty(cid)) {
                    errorCode = "100201005" + "-" + cid;
                }
                String errorMessage = errorCode + "[enryQueue failed, cause: " + requestPreCheck.msg + "]";
                callbackHmcpError(new ErrorInfo().put("errorCode", errorCode)
                        .put("errorMessage", errorMessage), 29);
                CountlyUtil.recordErrorEvent(errorMessage);
                LogUtils.e(TAG, errorCode);
            }
        } else {
            CountlyUtil.recordErrorEvent("entryQueue() mRequestManager == null : " + Log.getStackTraceString(new Throwable()));
        }
    }

    /**
     * 主动退出排队
     */
    @Override
    public void exitQueue() {
        CountlyUtil.recordEvent("10039");
    }


    @Override
    public CloudPlayInfo getCloudPlayInfo() {
        return cloudPlayInfo;
    }


    public void startTimer(long millisInFuture, long countDownInterval, int type, String tips) {
        switch (type) {
            case 0:
                cancelTimer(mRefreshStokenTask);
                mRefreshStokenTask = new RefreshStokenTask(millisInFuture, countDownInterval);
                mRefreshStokenTask.start();
                break;
            case 1:
                cancelTimer(mReconnectAccess);
                mReconnectAccess = new ReconnectAccess(millisInFuture, countDownInterval);
                mReconnectAccess.start();
                break;
            case 2:
                cancelTimer(mTimeOutTask);
                mTimeOutTask = new TimeOutTask(millisInFuture, countDownInterval, tips);
                mTimeOutTask.start();
                break;
            default:
                break;
        }

    }

    public void cancelTimer(CountDownTimer mCountDownTimer) {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    @Override
    public ArrayList getNetText() {
        if (mRequestManager != null) {
            return mRequestManager.getNetText();
        }
        return null;
    }


    @Override
    public VideoDelayInfo getClockDiffVideoLatencyInfo() {
        if (mRequestManager == null || FrameNetDelayInfo.getInstance().getClockDiffTime() == 0) {
            return null;
        }
        FrameDelayInfo frameDelayInfo = ccallJava.getFrameDelayInfoNow();
        LogUtils.d(TAG, "frameDelayInfo :" + frameDelayInfo);
        VideoDelayInfo delayInfo = new RtmpVideoDelayInfo(frameDelayInfo);
        if (mFPSPeriod > 0) {
            delayInfo.setVideoFps(mPlayerFPS / mFPSPeriod);
        }
        if (mBandWidthPeriod > 0) {
            delayInfo.setBitRate(mPlayerBitRate / mBandWidthPeriod);
        }
        return delayInfo;
    }


    @Override
    public boolean isTurnOffVideo() {
        return turnOffVideo;
    }

    @Override
    public HmcpPlayerListener getHmcpPlayerListener() {
        return mListener;
    }

    /**
     * 获取当前屏幕朝向
     *
     * @return 当前屏幕朝向
     */
    @Override
    public ScreenOrientation getScreenOrientation() {
        return mOrientation;
    }

    @Override
    public void setScreenOrientation(ScreenOrientation screenOrientation) {
        mOrientation = screenOrientation;
    }

    /**
     * 获取当前码率
     *
     * @return 当前码率
     */
    @Override
    public int getBitRate() {
        return mBitRate;
    }

    /**
     * 获取当前分辨率
     *
     * @return 当前分辨率
     */
    @Override
    public ResolutionInfo getCurResolution() {
        return mCurResolution;
    }

    @Override
    public ResolutionInfo getSetResolution() {
        return mSetResolution;
    }

    @Override
    public ResolutionInfo getResolutionInfo() {
        return resolutionInfo;
    }


    //获取元数据信息
    @Override
    public HashMap<String, String> getMetaInfos() {
        return this.mMetaInfos;
    }

    //提示信息
    @Override
    public List<TipsInfo> getTipsInfo() {
        return this.mTipsInfo;
    }

    //启动图信息
    @Override
    public IntroImageInfo getIntroImageInfo() {
        return this.mIntroImageInfo;
    }

    @Override
    public List<ResolutionInfo> getResolutionList() {
        return this.mResolutionList;
    }

    /**
     * 获取游戏名
     *
     * @return 游戏名
     */
    @Override
    public String getAppName() {
        return this.mAppName;
    }

    /**
     * 获取loading页面显示状态
     *
     * @return loading页面显示状态
     */
    @Override
    public boolean isLoadingShow() {
        return mLodingShow;
    }

    /**
     * 设置loading页面显示状态
     */
    @Override
    public void setLoadingShow(boolean lodingShow) {
        this.mLodingShow = lodingShow;
    }

    /**
     * 设置当前播放器状态
     */
    @Override
    public void setPlayerState(int playerState) {
        this.mPlayerState = playerState;
    }


    @Override
    public int getVideoLatency() {
        //排队成功时间作为获取延迟的判断，防止延迟和视频延迟出现不一致的情况
        if (isPlaying() && FrameNetDelayInfo.getInstance().getClockDiffTime() != 0) {
            int delay = videoViewDelayReportManager != null && videoViewDelayReportManager.getReportDelayInfo() != null ? videoViewDelayReportManager.getReportDelayInfo().getNetDelay() : 0;
            return Math.max(0, delay);
        } else {
            return 0;
        }
    }

    @Override
    public void reportFinishInfo(int timeOut, String sessionId, String packageName, String appChannel, String appVersion, String imei, String deviceId, String appId) {
        com.alibaba.fastjson.JSONObject extraInfo = new com.alibaba.fastjson.JSONObject();
        extraInfo.put("finishCode", timeOut);
        extraInfo.put("cid", sessionId);
        extraInfo.put("pkgName", packageName);
        extraInfo.put("appChannel", appChannel);
        extraInfo.put("appVersion", appVersion);
        extraInfo.put("imei", imei);
        extraInfo.put("deviceId", deviceId);
        extraInfo.put("gameId", appId);
        if (timeOut != 0 && cloudPlayInfo != null) {
            extraInfo.put("statusCode", cloudPlayInfo.toStatusCode());
        }
        CountlyUtil.recordEvent("15000", extraInfo.toJSONString());
    }


    @Override
    public String getCloudPlayStatusCode() {
        return cloudPlayInfo.toStatusCode();
    }


    @Override
    public VideoDelayInfo getReportDelayInfo() {
        if (videoViewDelayReportManager == null) {
            return null;
        }
        return videoViewDelayReportManager.getReportDelayInfo();
    }


    /**
     * 发送屏幕亮度设置
     */
    private void sendScreenBrightness() {
        if (Constants.SCREEN_BRIGHTNESS > 0 && Constants.SCREEN_BRIGHTNESS <= 1) {
            Message msg = Message.obtain();
            msg.what = 8;
            msg.obj = Constants.SCREEN_BRIGHTNESS;
            mHmcpHandler.sendMessage(msg);
        }
    }

    /**
     * 设置当前屏幕亮度
     */
    private void setScreenBrightness(float screenBrightness) {
        try {
            WindowManager.LayoutParams lp = ((Activity) getContext()).getWindow().getAttributes();
            lp.screenBrightness = screenBrightness;
            ((Activity) getContext()).getWindow().setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取当前屏幕亮度
     *
     * @param activity activity
     * @return return float
     */
    public float getScreenBrightness(Activity activity) {
        ContentResolver contentResolver = activity.getContentResolver();
        int screenBrightness = 0;//获取到的系统屏幕亮度值
        float realScreenBrightness = 0; // 获取到的亮度转换成的float值
        try {
            screenBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
            LogUtils.i(TAG, "setLight.screenBrightness = " + screenBrightness);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // 将当前屏幕亮度转化为float值
        realScreenBrightness = (screenBrightness * 1 / 255f);
        return realScreenBrightness;
    }


}
