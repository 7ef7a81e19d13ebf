package com.privilin.hmcp.rtmp.widgets;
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
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.GamePadId;
import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.RecordCmdResult;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.enums.NetWorkState;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.listeners.OnStreamTypeChangeListener;
import com.privilin.hmcp.utils.ButtonMappingUtil;
import com.privilin.hmcp.utils.CcallJava;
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

public abstract class BaseRtmpVideoView extends IjkVideoView {
    public static final int INPUT_DEVICE_NONE = 0;
    public static final int INPUT_DEVICE_REMOTE_CONTROL = 1;
    public static final int INPUT_DEVICE_KEY_MOUSE = 2;
    public static final int INPUT_DEVICE_GAMEPAD = 3;
    public static final int INPUT_DEVICE_VIRTUAL_GAMEPAD = 4;
    private static final int INPUT_STATUS_VIRTUAL_GAMEPAD_CONNECTED = 200;

    public final static int INPUT_DEVICE_OPERATION_TYPE_BUTTON = 1;
    public final static int INPUT_DEVICE_OPERATION_TYPE_VIRTUAL_BUTTON = 2;
    public final static int INPUT_DEVICE_OPERATION_TYPE_VIRTUAL_TOUCH = 3;

    public static final int MSG_HMCP_REPLAY = 0;
    public static final int MSG_HMCP_STOP = 1;
    public static final int MSG_HMCP_GAMEOVER = 2;
    public static final int MSG_HMCP_REFRESH_STOKEN = 3;
    private static final int REFRESH_STOKEN_TASK = 0;
    private static final int DELAY_TIME_TO_REFRESH_STOKEN = 5000;


    private static final int TIME_OUT_TASK = 2;
    public static final int NO_SELF_TEST_SPEED = -1;

    public static final int CLICK_BUTTON_REPLAY = 4;
    public static final int CLICK_BUTTON_NOINPUT = 6;
    public static final int FIRST_FRAME_ARRIVAL = 7;
    public static final int MSG_SHOW_SCREEN_SHOT = 9;
    public static final int MSG_HIDE_SCREEN_SHOT = 10;

    public static final int BITMAP_PURE_COLOR = 1;
    public static final int BITMAP_PURE_TRANSPARENCY_COLOR = 2;//透明
    public static final int BITMAP_NORMAL_COLOR = 3;
    public static final int BITMAP_PURE_BLACK_COLOR = 4;
    public static final int OPERATION_DEBUG_SWITCH = 100;
    public static final int OPERATION_KICKED = 2;
    public static final int OPERATION_QUEUE = 6;
    public static final int OPERATION_REFUSE_QUEUE = 7;
    public static final int OPERATION_WAITING = 9;
    public static final int OPERATION_GAME_OVER = 4;
    public static final int OPERATION_STREAM_URL = 5;
    public static final int OPERATION_INTERVAL_TIME = 1;
    public static final int OPERATION_NETWORK_ERROR = 999;
    public static final int OPERATION_QUEUING = 1000;
    public static final int OPERATION_INSTANCE_INITIATING = 10;
    public static final int OPERATION_REFRESH_STOKEN = 11;
    public static final int OPERATION_SWITCHING_RESOLUTION = 12;

    public static final int OPERATION_OPEN_MORE_SAME_GAME = 21;
    public static final int OPERATION_GAME_CRASH = 18;
    public static final int OPERATION_GAME_RESTART = 19;
    public static final int OPERATION_INSTANCE_CRASH = 8;
    public static final int OPERATION_GAME_ARCHIVING = 32;
    public static final int OPERATION_GAME_TIME_COUNT_DOWN = 35;
    public static final int OPERATION_GAME_TIME_HIGHLIGHT = 37;
    public static final int OPERATION_GAME_TIME_UPDATE = 36;
    public static final int OPERATION_FORCED_OFFLINE = 22;
    public static final int OPERATION_PIN_CODE = 52;
    public static final int OPERATION_RESUME_SAAS_SERVER = 13;
    public static final int OPERATION_READY_PAUSE_SAAS_SERVER = 14;
    public static final int OPERATION_PAUSE_SAAS_SERVER = 15;
    public static final int OPERATION_PAUSED_SAAS_SERVER = 16;
    public static final int OPERATION_START_LIVING = 51;
    public static final int OPERATION_STOP_LIVING = 53;
    public static final int OPERATION_NO_INPUT_TIMEOUT = 40;
    public static final int OPERATION_TOAST_NO_INPUT = 50;
    public static final int OPERATION_NET_TRACE_ROUTE = 45;
    public static final int OPERATION_TOAST_TIMEOUT = 99;
    public static final int OPERATION_GET_CONTRON = 55;
    public static final int OPERATION_LOST_CONTRON = 54;
    public static final int OPERATION_EXCHANGE_CONTROL = 57;
    public static final int OPERATION_GAME_EXIT = 56;

    private static final int KEY_MAP_BACK = 158;
    public static final int MAX_CONNECT_WS_SERVER_COUNT = 5;

    public static final int ACTION_DEFAULT_TYPE = 0;
    public static final int ACTION_DOWN_TYPE = 1;
    public static final int ACTION_UP_TYPE = 2;
    public static final int ACTION_MOVE_TYPE = 3;

    public static final int GAMEPAD_MODE_NONE = 1;
    public static final int GAMEPAD_MODE_MOUSE = 2;
    public static final int GAMEPAD_MODE_MAP = 4;
    public static final int GAMEPAD_MODE_DPAD = 5;

    public static final int STATE_DEFAULT = 0;
    public static final int STATE_CONNECT_PREPARED = 1;//云服务prepare状态
    public static final int STATE_CLOUD_SERVICE_PREPARED = 2;//云服务prepare状态
    public final static int STATE_PLAYING = 3;//云游戏开始状态
    public final static int STATE_SHOW_PROMPT = 4;//已请求连接，并给出连接时间提示
    public static final int STATE_GAME_OVER = 5;//游戏结束

    public final String GAMEPAD_CONNECTED = "startGamePad:";//连接游戏手柄事件action
    public final  String GAMEPAD_DISCONNECTED = "stopGamePad:";//断开游戏手柄事件的action
    public final String GAMEPAD_STATUS_CONNECTED = "1";//游戏手柄连接状态
    public final  String GAMEPAD_STATUS_DISCONNECTED = "0";//游戏手柄断开状态
    public final  String CACHE_EVENT_DPAD_DIRECTION = "dpadDirection";//十字键(摇杆)缓存事件
    public final  String CACHE_EVENT_TRACKBALL_LEFT = "trackBallL";//左侧轨迹球缓存事件
    public final  String CACHE_EVENT_TRACKBALL_RIGHT = "trackBallR";//右侧轨迹球缓存事件
    public final  String CACHE_EVENT_TRACKBALL_RIGHT_MOVE = "trackBallRMove";//右侧轨迹球移动缓存事件
    public final  String GAME_PAD_EVENT_TRACKBALL = "gamePadTrackBallL";//手柄左侧轨迹球事件
    public final  String GAME_PAD_EVENT_TRACKBALR = "gamePadTrackBallR";//手柄右侧轨迹球事件
    public final  String GAME_PAD_EVENT_ABS = "gamePadABS";//手柄ABS事件
    public final String CACHE_EVENT_MORE_POINT_MOVE="morePointMove";
    public final String CACHE_EVENT_KEYBOARD_DIRECTION="keyboardDirection";
    private static final String TAG = BaseRtmpVideoView.class.getSimpleName();
    public static final int OPERATION_HMCP_ERROR = 3;

    // for cid data
    public static final String CID_DATA = "encryption";
    public static final String SCREEN_RESOLUTION = "screenResolution";
    public static final String CLIENT_CITY = "clientCity";
    public static final String CLIENT_PROVINCE = "clientProvince";
    public static final String CLIENT_ISP = "clientISP";
    public static final String SCREEN_SHOT_URL = "screenShotUrl";

    public static final String INPUT_URL = "inputUrl";

    public static final String JSON_TAG_OPERATION = "operation";
    public static final String JSON_TAG_STATUS = "status";
    public static final String JSON_TAG_ERROR_MESSAGE = "errorMsg";
    public static final String JSON_TAG_MESSAGE = "msg";
    public static final String JSON_TAG_DATA = "data";
    public static final String JSON_TAG_ERROR_CODE = "errorCode";
    public static final String JSON_TAG_STATE_CHANGE_REASON = "stateChangeReason";

    public static final int OPERATION_STATE_CHANGE_REASON = 58;//云服务关闭原因操作码

    // for cloud play
    protected final int SAAS_WS_MAX_TIMES = 5;
    protected final int SAAS_WS_DELAY = 2;

    public static final int MSG_SET_SCREEN_BRIGHTNESS = 8;
    protected static final GamePadId[] __GAME_PAD_LIST = new GamePadId[] {
            new GamePadId(8380, 21760),
    };

    public static CloudPlayInfo cloudPlayInfo = new CloudPlayInfo();

    protected String mVideoUrl;
    protected String mAudioUrl;

    // 解析按键映射的版本号
    protected String mappingVersion;
    protected String encryption;
    protected UserInfo mUserInfo;
    //保存按键映射json数据
    protected ButtonMappings mCurrentButtonMappings;
    private String mEventContent;
    protected ButtonMappingUtil buttonMappingUtil;//按键映射解析类

    protected ConcurrentHashMap<Integer, PointCoord> mappingEventMap = new ConcurrentHashMap<>();//按键映射事件map集合

    //虚拟手柄摇杆变量声明
    protected PointCoord mTrackBallL = null;//轨迹球L坐标
    protected PointCoord mTrackBallR = null;//轨迹球R坐标
    protected PointCoord mTrackBallRZ = new PointCoord(); //轨迹球RZ坐标
    protected PointCoord buttonDirection = null;//方向键坐标
    protected boolean mTrackBallRMove = false;//摇杆节流阀
    protected float moveSpeed = 0.04f;//摇杆移动一次的速率
    protected boolean gamepadEventDetected = false;//true游戏手柄事件  false键盘事件
    protected boolean mFnDown = false;
    protected int mAxisStatus = 0;//摇杆状态
    protected int mAxisStatusR = 0;//摇杆状态
    protected PointCoord mHatCoord = null; //十字键坐标
    public final static int MORE_POINT_END_TYPE=0;//多点触控--抬起
    public final static int MORE_POINT_MOVE_TYPE=1;//多点触控-移动
    public final static int MORE_POINT_CLICK_TYPE=2;//多点触控-按下
    public final static int MORE_POINT_MOVEANDCLICK_TYPE=3;//多点触控-按下移动
    protected int pointCode=0;

    protected float mLastX = 0, mLastY = 0, mLastZ = 0, mLastRZ = 0, mLastHatX = 0, mLastHatY = 0;
    protected int mWsReconnectCount = 0;
    protected String mResfreshStokenReasons = "";
    protected int mCurrentInputDevice = INPUT_DEVICE_NONE;

    private int waitingUsersNum = 0;
    private TimeOutTask mTimeOutTask;
    private RefreshStokenTask mRefreshStokenTask;
    protected TrackBallTask mTrackBallTask;
    protected TrackBallRMoveThread moveThread;

    //帧率支持
    private boolean mIsAhead = false; //当前视频提前还是滞后
    private float mSpeed = 0f;//音频和视频播放速度差
    private int mClockDiffUse = 0;
    private long mClockDiffTime = 0; //时间差值
    private long startPlayTime;//开始游玩时间

    // for cursor
    protected int SHOW_MOUSE_TIME = 500;

    private int streamWidth = 0;
    private int streamHeight = 0;

    protected float mouseX = -1;
    protected float mouseY = -1;
    protected AbsIjkVideoView.FPoint dpadPoint;
    protected String screenResolution;

    protected boolean isJoypad2Dpad = false;

    protected DpadTimer dpadtimer;
    // hmcp manager
    private HmcpManager mHmcpManager;
    protected boolean isGetCloudServiceSuccess;
    private IntentExtraData mExtraData;
    private String promptMsg;

    // 防止重复连接相同websocket使用的标志位
    private int connectWsServerCount = 1;
    private boolean isGetContron = false;
    private boolean isExchangeControl = false;
    private ELivingCapabilityStatus mLivingCapabilityStatus = ELivingCapabilityStatus.UNKNOWN;
    // 虚框键盘相关
    private HmcpHideEditText mHideView;
    // 录制相关
    private RecordCmdResult mRecordResult;
    public static final int TIMER_RUN = 222;//登录超时的定时器的hander标识
    //点击房间的图片存储
    protected Bitmap mLastCapture;
    private String mUid;
    private String mConfigInfo;
    private boolean isDelListen = true;
    private OnLivingListener mOnLivingListener;
    private OnContronListener mOnContronListener;
    private OnStreamTypeChangeListener mOnStreamTypeChangeListener;
    private FileDownloadUtil mFileDownloadUtil;
    private static final int RECONNECT_ACCESS = 1;
    private ReconnectAccess mReconnectAccess;
    private CcallJava ccallJava;
    private HashMap<Integer, AbsIjkVideoView.FPoint> mHistoryPoints;

    // 网络切换监听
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
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) BaseRtmpVideoView.this.getContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                LogUtils.e(TAG, "currentNetType = " + currentNetType);
                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                    int type = activeNetworkInfo.getType();
                    LogUtils.e(TAG, "networkReceiver=>TYPE_WIFI== ok ===>" + type);
                    if (type == ConnectivityManager.TYPE_WIFI && currentNetType == ConnectivityManager.TYPE_MOBILE) {
                        UiMessageSend(getCallbackData(4, ""));
                        CountlyUtil.recordEvent("12018");
                        SendSceneState.networkCuts(mListener, NetWorkState.ISWIFI);
                    } else if (type == ConnectivityManager.TYPE_MOBILE && currentNetType == ConnectivityManager.TYPE_WIFI) {
                        UiMessageSend(getCallbackData(5, getMetaInfoByKey("tips_change_wifi_to_4g")));
                        CountlyUtil.recordEvent("12017");
                        SendSceneState.networkCuts(mListener, NetWorkState.NOTWIFI);
                    }
                    if (!isNetworkOk) {
                        mHmcpHandler.sendEmptyMessage(MSG_HMCP_REPLAY);
                    }
                    if (currentNetType != type && mFileDownloadUtil != null) {
                        mFileDownloadUtil.stopSpeedTest();
                        JSONObject object = new JSONObject();
                        try {
                            object.put("status", "stop");
                            object.put("stopByApp", "0");
                            object.put("msg", "network change");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CountlyUtil.recordEvent("13704", object.toString());
                    }
                    currentNetType = type;
                    ConfigUtil.updateNetInfo(BaseRtmpVideoView.this.getContext());
                } else {
                    LogUtils.e(TAG, "networkReceiver=>TYPE_WIFI==not ok");
                    isNetworkOk = false;
                    notifyNetworkChanged();
                    if (mFileDownloadUtil != null) {
                        mFileDownloadUtil.stopSpeedTest();
                        JSONObject object = new JSONObject();
                        try {
                            object.put("status", "stop");
                            object.put("stopByApp", "0");
                            object.put("msg", "no network");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CountlyUtil.recordEvent("13704", object.toString());
                    }
                    SendSceneState.networkCuts(mListener, NetWorkState.NO_NETWORK);
                }
            }
        }
    };

    private Handler mHmcpHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HMCP_REPLAY:
                    // 由于网络波动进行的重新播放和重新渲染
                    if ((mPlayerState <= STATE_PLAYING || !isNetworkOk) && !"migu".equals("master")) {
                        rePlay();
                    }
                    isNetworkOk = true;
                    break;
                case MSG_HMCP_STOP:
                    BaseRtmpVideoView.this.release(true);
                    break;
                case 4:
                    reconnection();
                    break;
                case FIRST_FRAME_ARRIVAL:
                    // 第一帧到达
                    BaseRtmpVideoView.this.setVisibility(VISIBLE);
                    BaseRtmpVideoView.this.setFocusable(true);
                    BaseRtmpVideoView.this.setFocusableInTouchMode(true);
                    BaseRtmpVideoView.this.requestFocus();
                    LogUtils.i(TAG, "第一帧到达:判断键盘状态");
                    if (InputMethodUtil.isShowInput()) {
                        mHideView.requestFocus();
                    }
                    break;
                case MSG_SET_SCREEN_BRIGHTNESS:
                    // 修改亮度
                    setScreenBrightness((Float) msg.obj);
                    break;
                case MSG_HIDE_SCREEN_SHOT:
                    hideScreenShot();
                    break;
                case TIMER_RUN:
                    // 登录CID超时
                    if (isGetCloudServiceSuccess) {
                        BaseRtmpVideoView.this.release(msg.obj.toString());
                        mPlayerState = STATE_SHOW_PROMPT;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    Paint paint = new Paint();

    public BaseRtmpVideoView(Context context) {
        super(context);

        init(context);
    }

    public class TrackBallTask extends CountDownTimer {
        /**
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
            if (mAxisStatus == 2) {
                sendMotionEvent(ACTION_UP_TYPE, mTrackBallL);
                cacheModeMapEvent(ACTION_UP_TYPE, 0, 0, mTrackBallL);
                mAxisStatus = 0;
            }
        }
    }

    class RefreshStokenTask extends CountDownTimer {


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
            if (mPlayerState == STATE_GAME_OVER || curConnectState == 5) {
                LogUtils.e(TAG, "===game over no refresh ====");
                return;
            }
            if (mRequestManager != null) {
                // UI层显示相关提示信息(请勿操作),等待刷新token
                UiMessageSend(getCallbackData(8, ""));
                mRequestManager.getCloudService(0, 1);
            }
        }
    }
}
