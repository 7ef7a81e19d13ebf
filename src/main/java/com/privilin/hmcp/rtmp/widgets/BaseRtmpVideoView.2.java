package com.privilin.hmcp.rtmp.widgets;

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
import com.privilin.hmcp.utils.CcallJava;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.CountlyUtil;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.InputMethodUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.widgets.HmcpHideEditText;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义渲染视频视图
 */
public abstract class BaseRtmpVideoView extends IjkVideoView {
    private static final String TAG;

    private CcallJava ccallJava;

    private FileDownloadUtil mFileDownloadUtil;

    private HmcpHideEditText mHideView;

    protected boolean isGetCloudServiceSuccess = false;//用来记录是否成功请求申请排队接口
    private HmcpManager mHmcpManager;


    public BaseRtmpVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseRtmpVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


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
    protected float moveSpeed = 0.04f; // 手柄移动响应速度
    protected boolean gamepadEventDetected = false;
    protected boolean mFnDown = false;
    protected int mAxisStatus = 0;
    protected int mAxisStatusR = 0;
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

    protected int mCurrentInputDevice = 0; // 默认值自己设，0的话就不影响默认流程 鼠标手柄 除了启动应该都是触屏

    private int waitingUsersNum = 0;
    private boolean mIsAhead = false;
    private float mSpeed = 0;

    protected int SHOW_MOUSE_TIME = 500;
    private int streamWidth = 0;
    private int streamHeight = 0;
    protected float mouseX = -1;
    protected float mouseY = -1;
    private int connectWsServerCount = 1;
    private boolean isGetContron = false;
    private boolean isExchangeControl = false;
    private ELivingCapabilityStatus mLivingCapabilityStatus = ELivingCapabilityStatus.UNKNOWN;
    private boolean isDelListen = true;

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.isEmpty(mAppName)) {
                LogUtils.d(TAG, "networkReceiver appName isEmpty -----");
                return;
            }
            if (isBackground) {
                getCurrentNetType();
                return;
            }

            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();

                LogUtils.e(TAG, "currentNetType = " + currentNetType);
                if (info != null && info.isAvailable()) {
                    int type = info.getType();
                    LogUtils.e(TAG, "networkReceiver=>TYPE_WIFI== ok ===>" + type);
                    if (type == ConnectivityManager.TYPE_WIFI && currentNetType == 0) {//原先为4G，则切到wifi
                        UiMessageSend(getCallbackData(4, ""));
                        CountlyUtil.recordEvent("12018");
                        //添加防坑推送
                        SendSceneState.networkCuts(mListener, NetWorkState.ISWIFI);
                    } else if (type == ConnectivityManager.TYPE_MOBILE && currentNetType == 1) {//原先为wifi，则切到4g
                        UiMessageSend(getCallbackData(5, getMetaInfoByKey("tips_change_wifi_to_4g")));
                        CountlyUtil.recordEvent("12017");
                        SendSceneState.networkCuts(mListener, NetWorkState.NOTWIFI);
                    }
                    if (!isNetworkOk) {
                        mHmcpHandler.sendEmptyMessage(0);
                    }


                    if (currentNetType != type) {//网络状态改变后停止测速
                        if (mFileDownloadUtil != null) {
                            mFileDownloadUtil.stopSpeedTest();
                            JSONObject stopObj = new JSONObject();
                            try {
                                stopObj.put("status", "stop");
                                stopObj.put("stopByApp", "0");
                                stopObj.put("msg", "network change");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            CountlyUtil.recordEvent("13704", stopObj.toString());
                        }
                    }

                    currentNetType = type;
                    ConfigUtil.updateNetInfo(getContext());
                } else {
                    LogUtils.e(TAG, "networkReceiver=>TYPE_WIFI==not ok");
                    isNetworkOk = false;
                    notifyNetworkChanged();
                    //当无网络时，停止测速
                    if (mFileDownloadUtil != null) {
                        mFileDownloadUtil.stopSpeedTest();
                        JSONObject stopObj = new JSONObject();
                        try {
                            stopObj.put("status", "stop");
                            stopObj.put("stopByApp", "0");
                            stopObj.put("msg", "no network");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CountlyUtil.recordEvent("13704", stopObj.toString());
                    }

                    //添加防坑推送
                    SendSceneState.networkCuts(mListener, NetWorkState.NO_NETWORK);
                }
            }
        }
    };

    private Handler mHmcpHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if ((mPlayerState <= 3 || !isNetworkOk) && !"migu".equals("master")) {
                        rePlay();// 重播
                    }
                    isNetworkOk = true;
                    break;
                case 1:
                    release(true);
                    break;
                case 4:
                    reconnection();
                    break;
                case 7:
                    setVisibility(VISIBLE);
                    setFocusable(true);
                    setFocusableInTouchMode(true);
                    requestFocus();
                    LogUtils.i(TAG, "第一帧到达:判断键盘状态");
                    if (InputMethodUtil.isShowInput()) {//防止切前后台时键盘状态改变
                        mHideView.requestFocus();//第一帧到，视图再切换到前台，键盘则失去焦点
                    }
                    break;
                case 8:
                    setScreenBrightness((Float) msg.obj);
                    break;
                case 10:
                    hideScreenShot();
                    break;
                case 222:
                    if (isGetCloudServiceSuccess) {
                        release(msg.obj.toString());
                        mPlayerState = 4;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private long mClockDiffTime = 0;  // 时间服务器与本地时间差值
    private int mClockDiffUse = 0;
    Paint paint = new Paint();

    private void init(Context context) {
        LogUtils.d(TAG, "BaseRtmpVideoView.init");
        mHmcpManager = HmcpManager.getInstance();
        initView(context);
        ccallJava = new CcallJava();
        setmCurrentInputMode(1);
        GamePadManager.getInstance().init(context);
        initIME(context);
    }

}
