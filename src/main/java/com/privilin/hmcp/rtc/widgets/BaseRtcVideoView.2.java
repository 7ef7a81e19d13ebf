package com.privilin.hmcp.rtc.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.business.GamePadManager;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.enums.NetWorkState;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.CountlyUtil;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.InputMethodUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.ping.PingManager;
import com.privilin.hmcp.widgets.HmcpHideEditText;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRtcVideoView extends IjkVideoView {

    private static final String TAG;
    public final String GAMEPAD_CONNECTED = "startGamePad:";
    public final String GAMEPAD_DISCONNECTED = "stopGamePad:";
    public final String GAMEPAD_STATUS_CONNECTED = "1";
    public final String GAMEPAD_STATUS_DISCONNECTED = "0";
    public final String CACHE_EVENT_DPAD_DIRECTION = "dpadDirection";
    public final String CACHE_EVENT_TRACKBALL_LEFT = "trackBallL";
    public final String CACHE_EVENT_TRACKBALL_RIGHT = "trackBallR";
    public final String CACHE_EVENT_TRACKBALL_RIGHT_MOVE = "trackBallRMove";
    public final String GAME_PAD_EVENT_TRACKBALL = "gamePadTrackBallL";
    public final String GAME_PAD_EVENT_TRACKBALR = "gamePadTrackBallR";
    public final String GAME_PAD_EVENT_ABS = "gamePadABS";
    public final String CACHE_EVENT_MORE_POINT_MOVE = "morePointMove";
    public final String CACHE_EVENT_KEYBOARD_DIRECTION = "keyboardDirection";
    protected ConcurrentHashMap<Integer, PointCoord> mappingEventMap = new ConcurrentHashMap<>();
    protected PointCoord mTrackBallL = null;
    protected PointCoord mTrackBallR = null;
    protected PointCoord mTrackBallRZ = new PointCoord();
    protected PointCoord buttonDirection = null;
    protected boolean mTrackBallRMove = false;
    protected float moveSpeed = 0.04f;
    protected boolean gamepadEventDetected = false;
    protected boolean mFnDown = false;
    protected int mAxisStatus = 0; //left
    protected int mAxisStatusR = 0; //right
    protected PointCoord mHatCoord = null;
    protected int pointCode = 0;
    protected float mLastX = 0;
    protected float mLastY = 0;
    protected float mLastZ = 0;
    protected float mLastRZ = 0;
    protected float mLastHatX = 0;
    protected float mLastHatY = 0;
    protected int mWsReconnectCount = 0;
    protected String mResfreshStokenReasons = "";
    protected final int SAAS_WS_MAX_TIMES = 5;
    protected final int SAAS_WS_DELAY = 2;
    protected int mCurrentInputDevice = 0;
    private int waitingUsersNum = 0;
    private boolean mIsAhead = false;
    private float mSpeed = 0;
    protected int SHOW_MOUSE_TIME = 500;
    private int streamWidth = 0;
    private int streamHeight = 0;
    protected float mouseX = -1;
    protected float mouseY = -1;
    private int connectWsServerCount = 1; //webSocket 重连次数
    private boolean isGetContron = false; //是否获取控制权
    private boolean isExchangeControl = false; //正在交换控制权
    private ELivingCapabilityStatus mLivingCapabilityStatus = ELivingCapabilityStatus.UNKNOWN;

    private boolean isDelListen = true;
    protected boolean isGetCloudServiceSuccess;

    private int mClockDiffUse = 0;
    Paint paint = new Paint();

    @Override
    protected IWebSocket getWebSocket() {
        return mWebSocketManager;
    }

    @Override
    protected String getUploadUrl() {
        return screenUrl;
    }

    @Override
    protected String getDownloadUrl() {
        return screenUrl;
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "==networkReceiver-----");
            if (TextUtils.isEmpty(mAppName)) {
                LogUtils.d(TAG, "==networkReceiver appName isEmpty -----");
                return;
            }
            //后台的网络状态切换，记录下来
            if (isBackground) {
                getCurrentNetType();
                return;
            }
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // 接收网络变化的广播
                ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                LogUtils.e(TAG, "==networkReceiver currentNetType = " + (currentNetType == NetworkInfo.TYPE_WIFI ? "wifi" : "mobile"));
                if (networkInfo != null && networkInfo.isAvailable()) {
                    int netType = networkInfo.getType();
                    LogUtils.e(TAG, "networkReceiver=>TYPE_WIFI== ok ===>" + netType);
                    if (netType == NetworkInfo.TYPE_WIFI && currentNetType == NetworkInfo.TYPE_MOBILE) {
                        LogUtils.e(TAG, "==networkReceiver networkReceiver=>mobile to wifif and isNetworkOk is " + isNetworkOk);
                        UiMessageSend(4, "");
                        CountlyUtil.recordEvent("12018");
                        SendSceneState.networkCuts(mListener, NetWorkState.ISWIFI);
                    } else if (netType == NetworkInfo.TYPE_MOBILE && currentNetType == NetworkInfo.TYPE_WIFI) {
                        LogUtils.e(TAG, "==networkReceiver=>wifi to mobile and isNetworkOk is " + isNetworkOk);
                        UiMessageSend(5, getMetaInfoByKey("tips_change_wifi_to_4g"));
                        CountlyUtil.recordEvent("12017");
                        SendSceneState.networkCuts(mListener, NetWorkState.NOTWIFI);
                    }
                    boolean needReplay = true;
                    if (isNetworkOk) {
                        needReplay = false;
                    } else {
                        LogUtils.e(TAG, "==networkReceiver=>set replay is true");
                    }
                    if (needReplay) {
                        LogUtils.e(TAG, "==networkReceiver=>to replay");
                        mHmcpHandler.sendEmptyMessage(0);
                    }
                    if (currentNetType != netType) {
                        if (mFileDownloadUtil != null) {
                            mFileDownloadUtil.stopSpeedTest();
                            JSONObject map = new JSONObject();
                            try {
                                map.put("status", "stop");
                                map.put("stopByApp", "0");
                                map.put("msg", "network change");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            CountlyUtil.recordEvent("13704", map.toString());
                        }
                    }
                    currentNetType = netType;

                    ConfigUtil.updateNetInfo(getContext());
                } else {
                    isNetworkOk = false;
                    LogUtils.e(TAG, "==networkReceiver=>TYPE_WIFI==not ok and isNetworkOk:" + isNetworkOk);
                    notifyNetworkChanged();
                    if (mFileDownloadUtil != null) {
                        mFileDownloadUtil.stopSpeedTest();
                        JSONObject map = new JSONObject();
                        try {
                            map.put("status", "stop");
                            map.put("stopByApp", "0");
                            map.put("msg", "no network");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CountlyUtil.recordEvent("13704", map.toString());
                    }
                    SendSceneState.networkCuts(mListener, NetWorkState.NO_NETWORK);
                }
            }
        }
    };

    private HmcpHideEditText mHideView;
    private HmcpManager mHmcpManager;
    private FileDownloadUtil mFileDownloadUtil;

    public BaseRtcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseRtcVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LogUtils.d(TAG, "BaseRtcVideoView.init");
        mHmcpManager = HmcpManager.getInstance();
        initView(context);
        PingManager.getInstance().setContext(context.getApplicationContext());
        setmCurrentInputMode(1);
        GamePadManager.getInstance().init(context);
        initIME(context);
    }

    private Handler mHmcpHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 222:
                    if (isGetCloudServiceSuccess) {
                        release(msg.obj.toString());
                        mPlayerState = 4;
                    }
                    break;
                case 7:
                    setVisibility(VISIBLE);
                    setFocusable(true);
                    setFocusableInTouchMode(true);
                    requestFocus();
                    LogUtils.i(TAG, "第一帧到达:判断键盘状态");
                    if (InputMethodUtil.isShowInput()){
                        mHideView.requestFocus();
                    }
                    break;
                case 4:
                    reconnection();
                    break;
                case 8:
                    setScreenBrightness((Float) msg.obj);
                    break;
                case 1:
                    release(true);
                    break;

                case 10:
                    hideScreenShot();
                    break;

                case 0  :
                    // 尚未到准备状态或网络曾断开时重新播放
                    if ((mPlayerState <= 3 || !isNetworkOk) && !"migu".equals("master")) {
                        rePlay();
                    }
                    isNetworkOk = true;
                    break;
                default:
                    break;
            }
        }
    };
}
