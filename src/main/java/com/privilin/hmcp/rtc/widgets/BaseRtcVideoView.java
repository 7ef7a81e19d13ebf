package com.privilin.hmcp.rtc.widgets;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.GamePadId;
import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.enums.NetWorkState;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.listeners.OnStreamTypeChangeListener;
import com.privilin.hmcp.utils.ButtonMappingUtil;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.CountlyUtil;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.InputMethodUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.widgets.CountDownTimer;
import com.privilin.hmcp.widgets.HmcpHideEditText;
import com.privilin.hmcp.widgets.inner.AbsIjkVideoView;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRtcVideoView extends IjkVideoView {
    private final static String TAG = "BaseRtcVideoView";

    public static final int BITMAP_PURE_COLOR = 1;
    public static final int BITMAP_PURE_TRANSPARENCY_COLOR = 2;
    public static final int BITMAP_NORMAL_COLOR = 3;
    public static final int BITMAP_PURE_BLACK_COLOR = 4;
    protected static final GamePadId __GAME_PAD_LIST[] = {new GamePadId(0x20BC, 0x5500)
    };

    public static final int ACTION_DEFAULT_TYPE = 0;
    public static final int ACTION_DOWN_TYPE = 1;
    public static final int ACTION_UP_TYPE = 2;
    public static final int ACTION_MOVE_TYPE = 3;

    /**
     * click replay
     */
    public static final int CLICK_BUTTON_REPLAY = 4;
    /**
     * 长时间没有任何输入，需要提示用户
     */
    public static final int CLICK_BUTTON_NOINPUT = 6;
    /**
     * if first buffer  to show
     */
    public static final int FIRST_FRAME_ARRIVAL = 7;

    private static final int DELAY_TIME_TO_REFRESH_STOKEN = 5000;
    private static final int KEY_MAP_BACK = 158;

    public static final int MORE_POINT_END_TYPE = 0;
    public static final int MORE_POINT_MOVE_TYPE = 1;
    public static final int MORE_POINT_CLICK_TYPE = 2;
    public static final int MORE_POINT_MOVEANDCLICK_TYPE = 3;

    public static final int MSG_HMCP_REPLAY = 0;
    public static final int MSG_HMCP_STOP = 1;
    public static final int MSG_HMCP_GAMEOVER = 2;
    public static final int MSG_HMCP_REFRESH_STOKEN = 3;
    public static final int MSG_SET_SCREEN_BRIGHTNESS = 8;
    public static final int MSG_SHOW_SCREEN_SHOT = 9;
    public static final int MSG_HIDE_SCREEN_SHOT = 10;

    private static final int REFRESH_STOKEN_TASK = 0;
    private static final int RECONNECT_ACCESS = 1;
    private static final int TIME_OUT_TASK = 2;
    private static final int RTC_CONNECT_TIMEOUT_ERROR = -2;

    protected boolean gamepadEventDetected = false;

    protected ButtonMappingUtil buttonMappingUtil;
    protected String encryption;
    public final String CACHE_EVENT_TRACKBALL_RIGHT_MOVE = "trackBallRMove";
    private boolean isDelListen = true;
    public static final int GAMEPAD_MODE_NONE = 1;
    public static final int GAMEPAD_MODE_MOUSE = 2;
    public static final int GAMEPAD_MODE_MAP = 4;

    public final String GAMEPAD_CONNECTED = "startGamePad:";
    public final String GAMEPAD_DISCONNECTED = "stopGamePad:";
    public final String GAMEPAD_STATUS_CONNECTED = "1";
    public final String GAMEPAD_STATUS_DISCONNECTED = "0";

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            LogUtils.d(TAG, "==networkReceiver-----");
            if (TextUtils.isEmpty(mAppName)) {
                LogUtils.d(TAG, "==networkReceiver appName isEmpty -----");
                return;
            }

            if (isBackground) {
                getCurrentNetType();
                return;
            }

            String action = intent.getAction();

            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {//network change ,so reconnect again.
                ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                LogUtils.e(TAG, "==networkReceiver currentNetType = " + (currentNetType == 1 ? "wifi" : "mobile"));
                if (networkInfo != null && networkInfo.isAvailable()) {
                    int currentType = networkInfo.getType();
                    LogUtils.e(TAG, "networkReceiver=>TYPE_WIFI== ok ===>" + currentType);
                    if (currentType == ConnectivityManager.TYPE_WIFI && currentNetType == 0) {
                        LogUtils.e(TAG, "==networkReceiver networkReceiver=>mobile to wifif and isNetworkOk is " + isNetworkOk);
                        UiMessageSend(4, "");
                        CountlyUtil.recordEvent("12018");
                        SendSceneState.networkCuts(mListener, NetWorkState.ISWIFI);
                    } else if (currentType == ConnectivityManager.TYPE_MOBILE && currentNetType == 1) {
                        LogUtils.e(TAG, "==networkReceiver=>wifi to mobile and isNetworkOk is " + isNetworkOk);
                        UiMessageSend(5, getMetaInfoByKey("tips_change_wifi_to_4g"));
                        CountlyUtil.recordEvent("12017");
                        SendSceneState.networkCuts(mListener, NetWorkState.NOTWIFI);
                    }
                    boolean isReplay = false;
                    if (!isNetworkOk) {
                        isReplay = true;
                        LogUtils.e(TAG, "==networkReceiver=>set replay is true");
                    }
                    if (isReplay) {
                        LogUtils.e(TAG, "==networkReceiver=>to replay");
                        mHmcpHandler.sendEmptyMessage(MSG_HMCP_REPLAY);
                    }
                    if (currentNetType != currentType && mFileDownloadUtil != null) {
                        mFileDownloadUtil.stopSpeedTest();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("status", "stop");
                            jsonObject.put("stopByApp", "0");
                            jsonObject.put("msg", "network change");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CountlyUtil.recordEvent("13704", jsonObject.toString());
                    }
                    currentNetType = currentType;
                    ConfigUtil.updateNetInfo(getContext());
                } else {
                    isNetworkOk = false;
                    // deal no network
                    LogUtils.e(TAG, "==networkReceiver=>TYPE_WIFI==not ok and isNetworkOk:" + isNetworkOk);
                    notifyNetworkChanged();
                    if (mFileDownloadUtil != null) {
                        mFileDownloadUtil.stopSpeedTest();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("status", "stop");
                            jsonObject.put("stopByApp", "0");
                            jsonObject.put("msg", "no network");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CountlyUtil.recordEvent("13704", jsonObject.toString());
                    }
                    // 回调无网络状态
                    SendSceneState.networkCuts(mListener, NetWorkState.NO_NETWORK);
                }
            }
        }
    };

    private Handler mHmcpHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HMCP_REPLAY:// replay
                    // 切换网络之后，重新连接
                    if ((mPlayerState <= 3 || !isNetworkOk) && !"migu".equals("master")) {
                        rePlay();
                    }
                    isNetworkOk = true;
                    break;
                case MSG_HMCP_STOP:
                    release(true);
                    break;
                case TIMER_RUN:
                    if (isGetCloudServiceSuccess) {
                        release(msg.obj.toString());
                        mPlayerState = 4;
                    }
                    break;
                case 4:
                    reconnection();
                    break;
                case FIRST_FRAME_ARRIVAL:
                    setVisibility(View.VISIBLE);
                    setFocusable(true);
                    setFocusableInTouchMode(true);
                    requestFocus();
                    LogUtils.i(TAG, "第一帧到达:判断键盘状态");
                    if (InputMethodUtil.isShowInput()) {
                        mHideView.requestFocus();
                    }
                    break;
                case MSG_SET_SCREEN_BRIGHTNESS:
                    setScreenBrightness((Float) msg.obj);
                    break;
                case MSG_HIDE_SCREEN_SHOT:
                    hideScreenShot();
                    break;
                default:
                    break;
            }
        }
    };
    protected float mouseX = -1.0F;
    protected float mouseY = -1.0F;

    private RefreshStokenTask mRefreshStokenTask;
    protected float moveSpeed = 0.04f;

    protected boolean mFnDown = false;
    protected int mAxisStatus = 0;
    protected int mAxisStatusR = 0;

    protected int mWsReconnectCount = 0;

    protected String mResfreshStokenReasons = "";

    protected final int SAAS_WS_MAX_TIMES = 5;
    protected final int SAAS_WS_DELAY = 2;

    protected int mCurrentInputDevice = INPUT_DEVICE_NONE;


    private int waitingUsersNum = 0;
    private boolean mIsAhead = false; // whether the user in waiting queue is ahead
    private float mSpeed = 0.0F;
    protected int SHOW_MOUSE_TIME = 500;


    private int streamWidth = 0;
    private int streamHeight = 0;


    private int mClockDiffUse = 0;


    Paint paint = new Paint();
    public BaseRtcVideoView(Context context) {
        super(context);
        init(context);
    }

    public static final int TIMER_RUN = 222;

    /**
     * timer check refresh token
     */
    class RefreshStokenTask extends CountDownTimer {

        /**
         * Callback fired at specified interval.
         *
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
            if (mPlayerState != 5 && curConnectState != 5) {
                if (mRequestManager != null) {
                    UiMessageSend(8, "");
                    mRequestManager.getCloudService(0, 1);
                }
            } else {
                LogUtils.e(TAG, "===game over no refresh ====");
            }
        }
    }

    ;

    class TrackBallTask extends CountDownTimer {

        /**
         * Callback fired at specified interval.
         *
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public TrackBallTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            //发一次up事件
            if (mAxisStatus == ACTION_UP_TYPE) {
                sendMotionEvent(ACTION_UP_TYPE, mTrackBallL);
                cacheModeMapEvent(ACTION_UP_TYPE, 0, 0, mTrackBallL);
                mAxisStatus = ACTION_DEFAULT_TYPE;
            }

        }
    }

    ;


    public static final int GAMEPAD_MODE_DPAD = 5;
    protected ConcurrentHashMap<Integer, PointCoord> mappingEventMap = new ConcurrentHashMap<>();
    protected boolean isJoypad2Dpad;
    protected PointCoord mTrackBallL = null;
    protected PointCoord mTrackBallR = null;
    protected PointCoord mTrackBallRZ = new PointCoord();
    protected boolean mTrackBallRMove = false;
    /**
     * 手柄上下左右方向
     */
    protected PointCoord mHatCoord = null;
    protected int pointCode = 0;

    protected float mLastX = 0;
    protected float mLastY = 0;
    protected float mLastZ = 0;
    protected float mLastRZ = 0;
    protected float mLastHatX = 0;
    protected float mLastHatY = 0;

    public final String CACHE_EVENT_DPAD_DIRECTION = "dpadDirection";
    public final String CACHE_EVENT_TRACKBALL_LEFT = "trackBallL";
    public final String CACHE_EVENT_TRACKBALL_RIGHT = "trackBallR";

    public final String GAME_PAD_EVENT_TRACKBALL = "gamePadTrackBallL";

    public final String GAME_PAD_EVENT_TRACKBALR = "gamePadTrackBallR";
    public final String GAME_PAD_EVENT_ABS = "gamePadABS";
    public final String CACHE_EVENT_MORE_POINT_MOVE = "morePointMove";
    public final String CACHE_EVENT_KEYBOARD_DIRECTION = "keyboardDirection";


    private long startPlayTime;

    protected PointCoord buttonDirection = null;

    private HashMap<Integer, AbsIjkVideoView.FPoint> mHistoryPoints;
    protected AbsIjkVideoView.FPoint dpadPoint;


    protected String mRoomId;
    protected String mCoTurnUrl;
    protected String mInstanceIP;
    public static final String CID_DATA = "encryption";
    public static final String INPUT_URL = "inputUrl";
    public static final String CLIENT_ISP = "clientISP";
    public static final String CLIENT_PROVINCE = "clientProvince";
    public static final String CLIENT_CITY = "clientCity";
    public static final String SCREEN_RESOLUTION = "screenResolution";
    public static final String SCREEN_SHOT_URL = "screenShotUrl";
    public static final int INPUT_DEVICE_NONE = 0;
    public static final int INPUT_DEVICE_REMOTE_CONTROL = 1;
    public static final int INPUT_DEVICE_KEY_MOUSE = 2;
    public static final int INPUT_DEVICE_GAMEPAD = 3;
    public static final int INPUT_DEVICE_VIRTUAL_GAMEPAD = 4;

    public static final int INPUT_DEVICE_OPERATION_TYPE_BUTTON = 1;
    public static final int INPUT_DEVICE_OPERATION_TYPE_VIRTUAL_BUTTON = 2;
    public static final int INPUT_DEVICE_OPERATION_TYPE_VIRTUAL_TOUCH = 3;
    public static final String JSON_TAG_STATUS = "status";
    public static final String JSON_TAG_ERROR_CODE = "errorCode";
    public static final String JSON_TAG_ERROR_MESSAGE = "errorMsg";
    public static final String JSON_TAG_MESSAGE = "msg";
    public static final String JSON_TAG_DATA = "data";
    public static final String JSON_TAG_OPERATION = "operation";
    public static final String JSON_TAG_STATE_CHANGE_REASON = "stateChangeReason";
    private static final int INPUT_STATUS_VIRTUAL_GAMEPAD_CONNECTED = 200;


    /**
     * 是否gc成功
     */
    protected boolean isGetCloudServiceSuccess;

    /**
     * 进入游戏的listener
     */
    private OnLivingListener mOnLivingListener;

    private boolean isGetContron = false;
    private boolean isExchangeControl = false;
    /**
     * 是否支持云游戏
     */
    private ELivingCapabilityStatus mLivingCapabilityStatus = ELivingCapabilityStatus.UNKNOWN;

    private HmcpHideEditText mHideView;
    private HmcpManager mHmcpManager;
    private IntentExtraData mExtraData;
    protected String mSignalUrl;
    protected UserInfo mUserInfo;
    protected String screenResolution;

    /**
     * 按键设置相关
     */
    protected ButtonMappings mCurrentButtonMappings;
    protected String mappingVersion;
    private String mUid;
    private TimeOutTask mTimeOutTask;
    private ReconnectAccess mReconnectAccess;

    private int connectWsServerCount = 1;

    public static final int MAX_CONNECT_WS_SERVER_COUNT = 5;

    private String mConfigInfo;
    private String mEventContent;
    private FileDownloadUtil mFileDownloadUtil;
    protected Bitmap mLastCapture;
    private String promptMsg;

    protected DpadTimer dpadtimer;

    protected TrackBallTask mTrackBallTask;

    protected TrackBallRMoveThread moveThread;

    public static final int OPERATION_INTERVAL_TIME = 1;
    public static final int OPERATION_KICKED = 2;
    public static final int OPERATION_HMCP_ERROR = 3;
    public static final int OPERATION_STREAM_URL = 5;
    public static final int OPERATION_QUEUE = 6;
    public static final int OPERATION_REFUSE_QUEUE = 7;
    public static final int OPERATION_INSTANCE_CRASH = 8;
    public static final int OPERATION_WAITING = 9;
    public static final int OPERATION_INSTANCE_INITIATING = 10;
    public static final int OPERATION_REFRESH_STOKEN = 11;
    public static final int OPERATION_SWITCHING_RESOLUTION = 12;
    public static final int OPERATION_RESUME_SAAS_SERVER = 13;
    public static final int OPERATION_READY_PAUSE_SAAS_SERVER = 14;
    public static final int OPERATION_PAUSE_SAAS_SERVER = 15;
    public static final int OPERATION_PAUSED_SAAS_SERVER = 16;
    public static final int OPERATION_GAME_CRASH = 18;
    public static final int OPERATION_GAME_RESTART = 19;
    public static final int OPERATION_OPEN_MORE_SAME_GAME = 21;
    public static final int OPERATION_FORCED_OFFLINE = 22;
    public static final int OPERATION_GAME_ARCHIVING = 32;
    public static final int OPERATION_NO_INPUT_TIMEOUT = 40;
    public static final int OPERATION_NET_TRACE_ROUTE = 45;
    public static final int OPERATION_TOAST_NO_INPUT = 50;
    public static final int OPERATION_START_LIVING = 51;
    public static final int OPERATION_PIN_CODE = 52;
    public static final int OPERATION_STOP_LIVING = 53;
    public static final int OPERATION_LOST_CONTRON = 54;
    public static final int OPERATION_GET_CONTRON = 55;
    public static final int OPERATION_EXCHANGE_CONTROL = 57;
    public static final int OPERATION_STATE_CHANGE_REASON = 58;
    public static final int OPERATION_TOAST_TIMEOUT = 99;
    public static final int OPERATION_DEBUG_SWITCH = 100;
    public static final int OPERATION_NETWORK_ERROR = 999;
    public static final int OPERATION_QUEUING = 1000;
    public static final int OPERATION_GAME_TIME_COUNT_DOWN = 35;
    public static final int OPERATION_GAME_TIME_UPDATE = 36;
    public static final int OPERATION_GAME_TIME_HIGHLIGHT = 37;

    private OnContronListener mOnContronListener;

    private OnStreamTypeChangeListener mOnStreamTypeChangeListener;

    /**
     * 返回码004:游戏主动退出
     */
    public static final int OPERATION_GAME_OVER = 4;

}
