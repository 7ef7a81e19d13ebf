package com.privilin.hmcp.rtc.widgets;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.ContronResult;
import com.privilin.hmcp.beans.RequestPreCheck;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.business.BaseWebSocketManager;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.NetWorkState;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnGetContronResultListener;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.listeners.OnUpdataGameUIDListener;
import com.privilin.hmcp.rtc.widgets.beans.RtcVideoDelayInfo;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.CountlyUtil;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.SpeedGather;
import com.privilin.hmcp.widgets.CountDownTimer;
import com.privilin.hmcp.widgets.inner.AbsIjkVideoView;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.haima.HmFrameDelayInfo;

public abstract class BaseRtcVideoView extends IjkVideoView {

    private static final String TAG = BaseRtcVideoView.class.getSimpleName();



    ///////////////////////////控制发法//////////////////////

    private boolean isExchangeControl;// 是否交换控制权

    ///////////////////////////控制发法////////////////////

    ////////////////////////速度测试和清晰度切换/////////////////////////

    private float mSpeed =0;
    private boolean mIsAhead =false;

    private int mClockDiffUse =0;

    protected String encryption;

    protected String screenResolution;

    private HmcpManager mHmcpManager;


    protected UserInfo mUserInfo;
    private ReconnectAccess mReconnectAccess;

    private RefreshStokenTask mRefreshStokenTask;

    private TimeOutTask mTimeOutTask;

    private void notifyNetworkChanged() {
        if (!isNetworkOk) {
            LogUtils.i(TAG, "===notifyNetworkChanged  showNetworkErrorPrompt  = " + getMetaInfoByKey("prompt_network_unavailable"));
            String cloudId = mRequestManager == null || TextUtils.isEmpty(mRequestManager.getCloudId()) ? "100099011" : "100099011" + "-" + mRequestManager.getCloudId();
            String errorMessage = getResources().getString(R.string.privilin_hmcp_net_timeout) + "[" + cloudId+"]";
            callbackHmcpError(new ErrorInfo().put("errorCode", "100099011").put("errorMessage",
                    getResources().getString(R.string.privilin_hmcp_net_timeout)).put("errorMsg", errorMessage),
                    6);
            CountlyUtil.recordEvent("13506",errorMessage+",notifyNetworkChanged");
            if (null!=mListener) {
                mListener.onPlayerError(errorMessage, getResources().getString(R.string.privilin_hmcp_net_timeout));
            }


            if (mCloudFileManager != null) {
                mCloudFileManager.cancel(CloudOperation.DOWNLOAD);
            }
            stopPlay(false);
            resetState();
            cancelRefreshStokenTask();
            sendSceneStopMessage((System.currentTimeMillis()-startPlayTime)/1000,getContext().getString(R.string.privilin_hmcp_scene_network_off));
            mPlayerState = 4;


        }
    }

    protected void sendMotionEvent(int action, AbsIjkVideoView.FPoint point) {
        if (mWebSocketManager != null) {

            if (point.x>1){
                point.x=1;
            }
            if (point.x<0){
                point.x=0;
            }
            if (point.y>1){
                point.y=1;
            }
            if (point.y<0){
                point.y=0;
            }

            String sendEventContent = String.format(Locale.US, "mouse:%d:%.4f,%.4f", action, point.x, point.y);
            LogUtils.d(TAG, "==sendEventContent = " + sendEventContent);
            mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, sendEventContent);
        } else {
            CountlyUtil.recordErrorEvent("sendMotionEvent() mWebSocketManager == null; " + currentStatusInfo() + Log.getStackTraceString(new Throwable()));
        }
    }

    private void speedTest() {
        LogUtils.i(TAG, "timeframe==start speedTest==== ");
        currenteResolutionID = "-1";

        String speedTestLargeFileUrl=getMetaInfoByKey("bw_check_large_file_url");
        if (TextUtils.isEmpty(speedTestLargeFileUrl)){
            LogUtils.i(TAG,"==speedTest url isEmpty = ");
            return;
        }
        if (mRequestManager != null) {
            SendSceneState.speedTestStart(getContext(),mListener);
            CountlyUtil.recordEvent("12030");

            mRequestManager.speedTest(speedTestLargeFileUrl,0,
                    new FileDownloadUtil.OnSpeedTestCompletionListener() {
                        @Override
                        public void onCompletion(final float speed, final SpeedGather sg) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    //测速完成之后mAppName可能为空，为空时不再处理。
                                    if (mAppName==null)  return;
                                    setResolutionBasedOnSpeed(speed,sg);
                                    SendSceneState.speedTestCompleted(getContext(),mListener,mSpeed);
                                }
                            });
                        }
                    });
        } else {
            CountlyUtil.recordErrorEvent("speedTest() mRequestManager == null : " + Log.getStackTraceString(new Throwable()));
        }
    }

    protected int getCurrentNetType() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService("connectivity");
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        int type = -1;
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
            type = activeNetworkInfo.getType();
            LogUtils.d(TAG, "==isNetworkOk is ture by getCurrentNetType");
            isNetworkOk = true;
        } else {
            LogUtils.d(TAG, "==isNetworkOk is false by getCurrentNetType");
            isNetworkOk = false;
            SendSceneState.networkCuts(mListener, NetWorkState.NO_NETWORK);
        }
        return type;
    }

    private synchronized boolean setResolutionBasedOnSpeed(final float speed, SpeedGather sg) {
        boolean speedvvalid = false;

        if (speed > 0) {
            speedvvalid = true;
            choiceMaxResolution(speed,sg);
        }else{
            CountlyUtil.recordEvent("12032");
            LogUtils.e(TAG, "CloudTest>> business(speed_test): " + System.currentTimeMillis() + ", " + 0);
        }

        mBitRate=(int)mSpeed;

        LogUtils.e(TAG,"mBitRate = (int) mSpeed;"+mSpeed);

        //码率不满足开局要求时提示，并以错误码100099003结束。
        if (Constants.PLAY_PREPARE) {
            if (mBitRate != 0 && !ConfigUtil.isAllowedPlay(mBitRate)) {
                UiMessageSend(26, getMetaInfoByKey("toast_speed_lower_bitrate"));
                sendSceneStopMessage(0L,getContext().getString(R.string.privilin_hmcp_scene_start_less_minimum));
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
            com.privilin.hmcp.Constants.PLAY_PREPARE =true;
        }


        return speedvvalid;

    }

    private void choiceMaxResolution(float speed,SpeedGather sg) {
        String speedStr = "";
        float miu=0;
        float median=0;
        float quarter=0;
        this.mSpeed = speed;
        if (sg!=null) {
            speedStr = sg.getListString();
            miu = sg.myStd(speed);
            this.mSpeed = sg.getSpeed(speed,miu);
            median = sg.getMedian();
            quarter = sg.getQuarter();
        }
        String s = speed+","+ this.mSpeed+","+miu+","+median+","+quarter+","+ currenteResolutionID +",,"+speedStr;
        LogUtils.e(TAG, "CloudTest>> business(speed_test): " + System.currentTimeMillis() + ", " + (int) this.mSpeed);
        CountlyUtil.recordEvent("12031",s);
    }



    ///////////////////////////速度测试和清晰度切换/////////////////////////


    public void syncSpeedVsPlay() {
        CloudStateSend(3);
        curCloudServiceState = 3;
        LogUtils.i(TAG, mIsFirstGetCloudService + ":" + mPlayerState + "--------------- = syncSpeedVsPlay = " + mBitRate + "=curConnectState=" + curConnectState);
        if (curConnectState == 1) {
            if (mPlayerState == 5) {
                return;
            }
            start2Play();
            curConnectState = 3;
        }
    }

    public String chooseMsg(String str, String def) {
        if (TextUtils.isEmpty(str)) {
            return def;
        }
        return str;
    }
    @Override
    public void reconnection() {
        recordLifeCycleEvent("reconnection");
        LogUtils.e(TAG, "===reconnection ====" +curConnectState);
        setSupportLiving(-1);
           rePlay();
    }


    private void onSwitchResolution(String id, int destMode) {
        if (mRequestManager != null) {
            isNeedShowSwitchSuccess = true;
            mRequestManager.switchResolution(id, destMode);
        } else {
            CountlyUtil.recordErrorEvent("onSwitchResolution() mRequestManager == null : " + Log.getStackTraceString(new Throwable()));
        }
    }


    @Override
    public boolean onSwitchResolution(int destMode, ResolutionInfo selected, int switchType) {
        recordLifeCycleEvent("onSwitchResolution_level");
        if(isExchangeControl){
            LogUtils.e(TAG,"exchange control, can not switch resolution!");
            onSwitchResolutionError();
            return false;
        }
        if (mRequestManager == null) {
            callbackSwitchResolutionFailed();
            CountlyUtil.recordErrorEvent("onSwitchResolution() mRequestManager == null : " + Log.getStackTraceString(new Throwable()));
            return false;
        }

        RequestPreCheck preCheck = mRequestManager.preCheck(201);
        if (!preCheck.requestAllow) {
            callbackSwitchResolutionFailed();
            CountlyUtil.recordErrorEvent("onSwitchResolution() failed, cause: quest pre check " + preCheck);
            return false;
        }

        if (null != selected) {

            setSupportLiving(-1);
            resetState();

            mSetResolution = selected;

            disconnectSocketIo(true,true,true);
            isNeedShowSwitchSuccess = true;

            mRequestManager.switchResolution(selected.id, switchType);
            String source = "";
            if (mCurResolution != null) {
                source = mCurResolution.bitRate;
                source = mCurResolution.id;
                source = mCurResolution.peakBitRate;
            }
            com.alibaba.fastjson.JSONObject crst = new com.alibaba.fastjson.JSONObject();
            crst.put(getContext().getString(R.string.privilin_hmcp_scene_source), source);
            crst.put(getContext().getString(R.string.privilin_hmcp_scene_des), selected.peakBitRate);
            crst.put(getContext().getString(R.string.privilin_hmcp_scene_method), mSwitchAuto?1:0);
            sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_crst), crst.toJSONString());
            if (!mSwitchAuto) {
                mBitRate=getCurrentBitRate();
            }
            mSwitchAuto = false;

            return true;
        }
        return false;
    }
    @Override
    public boolean isSwitchAuto() {

        return mSwitchAuto;
    }

    @Override
    public int getScreenWidth() {
        return screenWidth;
    }

    @Override
    public int getScreenHeight() {
        return screenHeight;
    }

    @Override
    public void setScreenWidth(int width) {
        this.screenWidth = width;
    }

    @Override
    public void setScreenHeight(int height) {
        this.screenHeight = height;
    }

    @Override
    public void play() {
        recordLifeCycleEvent("play");
        playInternal();
    }

    private long startPlayTime;

    @Override
    public void startPlay() {
        recordLifeCycleEvent("startPlay");
        UiMessageSend(8, "");

        if (getCurrentNetType() < 0) {
            callbackHmcpError(new ErrorInfo().put("errorCode", "100099011")
                    .put("errorMessage", getResources().getString(R.string.privilin_hmcp_net_error)), 6);
            CountlyUtil.recordEvent("13506","100099011"+",startPlay");
            return ;
        }else if (mRequestManager == null){
            initManager();
        }
       mHmcpManager = HmcpManager.getInstance();
        mHmcpManager.init(getContext(), new OnInitCallBackListener() {
            @Override
            public void success() {
                String tempName = mAppName;
                mAppName = "";
                play(mOrientation, mHPlayTime, mPriority, mAppId, tempName, mToken, mExtraId, -1.0F);


            }

            @Override
            public void fail(String error) {
                LogUtils.i(TAG, "HmcpManager.init fail " + error);
            }
        });
    }


    /**
     * 使用带连接的时候的方法
     *
     * @param mIsAhead 是否连接。
     */
    @Override
    public void startPlay(boolean mIsAhead) {
        this.mIsAhead = mIsAhead;
        if (mRequestManager != null) {
            mRequestManager.setIsAhead(mIsAhead);
            rePlay();
        } else {
            startPlay();
        }

    }

    @Override
    public void updateGameUID(final Bundle bundle, final OnUpdataGameUIDListener listener) {
        if (mRequestManager != null) {
            mRequestManager.updateGameUID(bundle, new OnUpdataGameUIDListener() {
                @Override
                public void success(boolean result) {
                    if (listener != null) {
                        listener.success(result);
                    }
                    if (!TextUtils.isEmpty(bundle.getString("cToken")))
                        mToken = bundle.getString("cToken");
                }

                @Override
                public void fail(String error) {
                    if (listener != null) {
                        listener.fail(error);
                    }
                }
            });
        } else {
            CountlyUtil.recordErrorEvent("updateGameUID() mRequestManager == null : " + Log.getStackTraceString(new Throwable()));
        }
    }


    @Override
    public String getQRCodeData() {
        JSONObject data = new JSONObject();
        try {
            if (Constants.GET_QR_CODE_DATA) {
                data.put("screenShotUrl", screenUrl);
                data.put("screenResolution", screenResolution);
                data.put("inputUrl", mVInputUrl);
            }
            data.put("encryption", encryption);
            data.put("orientation", mOrientation == ScreenOrientation.LANDSCAPE ? 0 : 1);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getLocalizedMessage());
        }
        return data.toString();
    }

    @Override
    public String getInputUrl() {
        if (Constants.GET_INPUT) {
            return mVInputUrl;
        }
        return null;
    }





    @Override
    public void entryQueue() {
        if (mRequestManager != null) {
            RequestPreCheck preCheck = mRequestManager.preCheck(201);
            if (preCheck.requestAllow) {
                mRequestManager.getCloudService(1, 0);
                CountlyUtil.recordEvent("12019");
            } else {
                String errorCode = "100201005";
                String cloudId = getCid();
                if (!TextUtils.isEmpty(cloudId)) {
                    errorCode += "-" + cloudId;
                }
                String errorMessage = errorCode;
                errorMessage += "[enryQueue failed, cause: " + preCheck.msg + "]";
                callbackHmcpError(new ErrorInfo().put("errorCode", errorCode).put("errorMessage", errorMessage), 29);
                CountlyUtil.recordErrorEvent(errorMessage);
                LogUtils.e(TAG, errorCode);
            }
        } else {
            CountlyUtil.recordErrorEvent("entryQueue() mRequestManager == null : " + Log.getStackTraceString(new Throwable()));
        }
    }

    @Override
    public void exitQueue() {
        CountlyUtil.recordEvent("10039");
    }

    @Override
    public CloudPlayInfo getCloudPlayInfo() {
        return cloudPlayInfo;
    }

    public void startTimer(long millisInFuture, long countDownInterval,int timer,String extra) {
        switch (timer){

            case 0:
                cancelTimer(mRefreshStokenTask);
                mRefreshStokenTask = new RefreshStokenTask(millisInFuture,countDownInterval);
                mRefreshStokenTask.start();
                break;
            case 1:
                cancelTimer(mReconnectAccess);
                mReconnectAccess = new ReconnectAccess(millisInFuture, countDownInterval);
                mReconnectAccess.start();
                break;
            case 2:
                cancelTimer(mTimeOutTask);
                mTimeOutTask = new TimeOutTask(millisInFuture,countDownInterval,extra);
                mTimeOutTask.start();

        }
    }
    public void cancelTimer(CountDownTimer countDownTimer){
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
    class RefreshStokenTask extends  CountDownTimer{

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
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
               return;
           }
           if (mRequestManager != null) {
               UiMessageSend(8, "");
               mRequestManager.getCloudService(0, 1);
           }
       }
   }

    @Override
    public ArrayList getNetText(){
        if(mRequestManager != null){
            return mRequestManager.getNetText();
        }
        return null;
    }

    @Override
    public VideoDelayInfo getClockDiffVideoLatencyInfo() {
        if(mRequestManager != null){
            HmFrameDelayInfo hmFrameDelayInfo=mHmRtcAdapter.getFrameDelayInfo();
            if (null==hmFrameDelayInfo) return null;
            LogUtils.d(TAG,"hmFrameDelayInfo :"+hmFrameDelayInfo);
            RtcVideoDelayInfo rtcVideoDelayInfo = new RtcVideoDelayInfo(hmFrameDelayInfo, mClockDiffUse);
            rtcVideoDelayInfo.setBoardType(boardType);
            return rtcVideoDelayInfo;
        }
        return null;
    }


    @Override
    public boolean isNetworkOk() {
        return isNetworkOk;
    }

    @Override
    public VideoDelayInfo getReportDelayInfo(){
        if(videoViewDelayReportManager==null) return null;
        return videoViewDelayReportManager.getReportDelayInfo();
    }

    private boolean isGetContron;
    private OnLivingListener mOnLivingListener;

    @Override
    public void startLiving(String cloudId, String cmd, OnLivingListener onLivingListener) {
        if (isBackground) {
            return;
        }
        this.mOnLivingListener = onLivingListener;
        String mCloudId = HmcpManager.getInstance().getCloudId();
        mRequestManager.requestStartLiving(mCloudId, cloudId, cmd, onLivingListener);
    }

    @Override
    public void stopLiving(String liveId, OnLivingListener onLivingListener) {
        if (isBackground) {
            return;
        }
        this.mOnLivingListener = onLivingListener;
        String mCloudId = HmcpManager.getInstance().getCloudId();
        mRequestManager.requestStopLiving(mCloudId, liveId, onLivingListener);
    }

    private OnContronListener mOnContronListener;
    @Override
    public void getPinCode(OnContronListener onContronListener) {
        if (isBackground) {
            return;
        }
        this.mOnContronListener = onContronListener;
        String mCid = HmcpManager.getInstance().getCloudId();
        mRequestManager.requestPinCode(mCid, onContronListener);
    }

    @Override
    public void contronPlay(final String pinCode, String cloudUrl, String platform, boolean isExchange, String clientISP, String clientProvince, String clientCity, OnContronListener onContronListener) {
        if (isBackground) {
            return;
        }
        HmcpManager.getInstance();
        if (!HmcpManager.INIT_SUCCESS) {
            if (onContronListener != null) {
                onContronListener.contronResult(false, getResources().getString(R.string.Error_000003));
            }
            return;
        }
        resetState();
        isGetContron = true;
        this.mOnContronListener = onContronListener;
        initManager();
        mRequestManager.setUserInfo(mUserInfo);
        HmcpRequestManager.clientISP = clientISP;
        HmcpRequestManager.clientProvince = clientProvince;
        HmcpRequestManager.clientCity = clientCity;
        boolean exchange = false;
        if (!TextUtils.isEmpty("")) {
            exchange = isExchange;
        }
        mRequestManager.requestContron(pinCode, cloudUrl, platform, exchange, onContronListener, new OnGetContronResultListener() {
            @Override
            public void getContronResult(ContronResult contronResult) {
                if (null!=contronResult) {
                    mAppName = contronResult.pkgName;
                }
            }
        });
    }
}
