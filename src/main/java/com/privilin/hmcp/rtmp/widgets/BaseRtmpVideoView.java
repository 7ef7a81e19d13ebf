package com.privilin.hmcp.rtmp.widgets;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.view.MotionEventCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.CommonPayload;
import com.privilin.hmcp.beans.ContronResult;
import com.privilin.hmcp.beans.FrameDelayInfo;
import com.privilin.hmcp.beans.GamePadId;
import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.MessagePayload;
import com.privilin.hmcp.beans.PauseServicePayload;
import com.privilin.hmcp.beans.PlayStreamPayload;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.PointCoord2;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.RecordCmdResult;
import com.privilin.hmcp.beans.ReportBaseError;
import com.privilin.hmcp.beans.ReportBaseFailed;
import com.privilin.hmcp.beans.ReportGetStreamSuc;
import com.privilin.hmcp.beans.ReportInput;
import com.privilin.hmcp.beans.ReportSaasWSMessage;
import com.privilin.hmcp.beans.RequestPreCheck;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.StateChangePayload;
import com.privilin.hmcp.beans.StopServicePayload;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.business.BaseWebSocketManager;
import com.privilin.hmcp.business.GamePadManager;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.RecordHelper;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.CloudPlayerKeyboardStatus;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.NetWorkState;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnGetContronResultListener;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.listeners.OnStreamTypeChangeListener;
import com.privilin.hmcp.listeners.OnUpdataGameUIDListener;
import com.privilin.hmcp.rtmp.widgets.beans.RtmpVideoDelayInfo;
import com.privilin.hmcp.utils.ButtonMappingUtil;
import com.privilin.hmcp.utils.CcallJava;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.CountDownUtil;
import com.privilin.hmcp.utils.CountlyUtil;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.FrameNetDelayInfo;
import com.privilin.hmcp.utils.HandlerThreadManager;
import com.privilin.hmcp.utils.InputMethodUtil;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.KeyMapUtil;
import com.eldero.cas.utils.LogUtils;
import com.privilin.hmcp.utils.NetworkUtil;
import com.privilin.hmcp.utils.SoftKeyBoardListener;
import com.privilin.hmcp.utils.SpeedGather;
import com.privilin.hmcp.utils.StringUtils;
import com.privilin.hmcp.utils.TimeUtil;
import com.privilin.hmcp.utils.TrackBallUtil;
import com.privilin.hmcp.widgets.CountDownTimer;
import com.privilin.hmcp.widgets.HmcpHideEditText;
import com.privilin.hmcp.widgets.inner.AbsIjkVideoView;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import tv.privilin.ijk.media.player.IMediaPlayer;
import tv.privilin.ijk.media.player.IjkMediaPlayer;

/**
 * 自定义渲染视频视图
 * 自定义view
 * 播放控件
 */
public abstract class BaseRtmpVideoView extends IjkVideoView {
    /**
     * Values reported to the host through sendInputDevice, which keeps the last one in
     * mCurrentInputDevice so a repeat is not reported twice. onGenericMotionEvent reports 2 for a
     * mouse and 3 for a joystick, and forwardMessageToApplication reports 4 when a server payload
     * carries status 200.
     */
    public static final int INPUT_DEVICE_NONE = 0;
    public static final int INPUT_DEVICE_REMOTE_CONTROL = 1;
    public static final int INPUT_DEVICE_KEY_MOUSE = 2;
    public static final int INPUT_DEVICE_GAMEPAD = 3;
    public static final int INPUT_DEVICE_VIRTUAL_GAMEPAD = 4;
    private static final int INPUT_STATUS_VIRTUAL_GAMEPAD_CONNECTED = 200;

    public final static int INPUT_DEVICE_OPERATION_TYPE_BUTTON = 1;
    public final static int INPUT_DEVICE_OPERATION_TYPE_VIRTUAL_BUTTON = 2;
    public final static int INPUT_DEVICE_OPERATION_TYPE_VIRTUAL_TOUCH = 3;

    /**
     * Message codes for mHmcpHandler. The network receiver posts MSG_HMCP_REPLAY when connectivity
     * returns after an outage, and the MSG_HMCP_STOP case releases the player.
     */
    public static final int MSG_HMCP_REPLAY = 0;
    public static final int MSG_HMCP_STOP = 1;
    public static final int MSG_HMCP_GAMEOVER = 2;
    public static final int MSG_HMCP_REFRESH_STOKEN = 3;
    /**
     * REFRESH_STOKEN_TASK (0) and TIME_OUT_TASK (2) equal the type values that startTimer switches
     * on as literals; type 1 there selects the access-reconnect timer.
     */
    private static final int REFRESH_STOKEN_TASK = 0;
    private static final int DELAY_TIME_TO_REFRESH_STOKEN = 5000;


    private static final int TIME_OUT_TASK = 2;
    public static final int NO_SELF_TEST_SPEED = -1;

    public static final int CLICK_BUTTON_REPLAY = 4;
    public static final int CLICK_BUTTON_NOINPUT = 6;
    public static final int FIRST_FRAME_ARRIVAL = 7;
    public static final int MSG_SHOW_SCREEN_SHOT = 9;
    public static final int MSG_HIDE_SCREEN_SHOT = 10;

    /**
     * Results returned by checkBitmap: 2 when transparent samples reach the weight, 4 for opaque
     * black, 1 for any run of equal samples, and 3 when none of them reaches it.
     */
    public static final int BITMAP_PURE_COLOR = 1;
    public static final int BITMAP_PURE_TRANSPARENCY_COLOR = 2;//透明
    public static final int BITMAP_NORMAL_COLOR = 3;
    public static final int BITMAP_PURE_BLACK_COLOR = 4;
    /**
     * Operation codes carried in the operation field of type-2 server payloads. handleMessage
     * switches on the literal numbers, which equal these constants; for example case 3 matches
     * OPERATION_HMCP_ERROR and case 57 matches OPERATION_EXCHANGE_CONTROL.
     */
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

    /**
     * States kept in mAxisStatus and mAxisStatusR for the mapped sticks. processJoystickInput and
     * TrackBallTask use 0 for idle, 1 for held, and 2 for released while the lift is still
     * pending.
     */
    public static final int ACTION_DEFAULT_TYPE = 0;
    public static final int ACTION_DOWN_TYPE = 1;
    public static final int ACTION_UP_TYPE = 2;
    public static final int ACTION_MOVE_TYPE = 3;

    /**
     * Values of mCurrentInputMode. The key handlers treat GAMEPAD_MODE_MAP as mapping gamepad
     * buttons to screen points. processJoystickInput forwards raw axes only in GAMEPAD_MODE_NONE,
     * and initButtonMappings chooses between MAP and DPAD.
     */
    public static final int GAMEPAD_MODE_NONE = 1;
    public static final int GAMEPAD_MODE_MOUSE = 2;
    public static final int GAMEPAD_MODE_MAP = 4;
    public static final int GAMEPAD_MODE_DPAD = 5;

    /**
     * Player states stored in mPlayerState. Their order matters: several checks use mPlayerState
     * <= STATE_PLAYING to mean a session that has not yet reached a prompt or game over, so any
     * new value must keep that ordering.
     */
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_CONNECT_PREPARED = 1;//云服务prepare状态
    public static final int STATE_CLOUD_SERVICE_PREPARED = 2;//云服务prepare状态
    public final static int STATE_PLAYING = 3;//云游戏开始状态
    public final static int STATE_SHOW_PROMPT = 4;//已请求连接，并给出连接时间提示
    public static final int STATE_GAME_OVER = 5;//游戏结束

    /**
     * Messages and cache keys shared with the instance socket and the cached-press maps. Most code
     * below writes the same literals directly, so changing one of these values also means changing
     * those literals.
     */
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
    /**
     * USB vendor and product id pairs that isGamePad accepts as a gamepad before it falls back to
     * looking for a HID-class interface.
     */
    protected static final GamePadId[] __GAME_PAD_LIST = new GamePadId[] {
            new GamePadId(8380, 21760),
    };

    /**
     * Static, so one play-status record is shared by every instance of this view. changeStreamType
     * copies it into the hand-over data, and loadSwitchStreamTypeData copies it back.
     */
    public static CloudPlayInfo cloudPlayInfo = new CloudPlayInfo();

    /**
     * Stream URLs set by playPreparation or playForTesting and used by start2Play. onMeasure,
     * network diagnosis and getStreamingDomain read mVideoUrl.
     */
    protected String mVideoUrl;
    protected String mAudioUrl;

    // 解析按键映射的版本号
    protected String mappingVersion;
    /**
     * Taken from the stream payload in playPreparation and returned by getQRCodeData.
     */
    protected String encryption;
    protected UserInfo mUserInfo;
    //保存按键映射json数据
    protected ButtonMappings mCurrentButtonMappings;
    private String mEventContent;
    protected ButtonMappingUtil buttonMappingUtil;//按键映射解析类

    /**
     * Maps a key code to a screen point and is filled by initButtonMappings. Plain keys use their
     * own code, while combination keys use the fn key code * 1000 + the key code.
     * initButtonMappings may replace the whole map with the parser's map, so hold no other
     * reference to it.
     */
    protected ConcurrentHashMap<Integer, PointCoord> mappingEventMap = new ConcurrentHashMap<>();//按键映射事件map集合

    //虚拟手柄摇杆变量声明
    protected PointCoord mTrackBallL = null;//轨迹球L坐标
    protected PointCoord mTrackBallR = null;//轨迹球R坐标
    /**
     * Anchor for the mouse-wheel emulation used when there is no right-stick mapping. processKey
     * and sendMappingEvent store the first mapped key pressed here (keyCode 0 means none), and
     * processJoystickInput moves x and y away from oX and oY with the right stick.
     */
    protected PointCoord mTrackBallRZ = new PointCoord(); //轨迹球RZ坐标
    protected PointCoord buttonDirection = null;//方向键坐标
    /**
     * True when the right-stick mapping has a non-zero sp. The right stick then drives
     * TrackBallRMoveThread as a continuous drag instead of an offset from its centre.
     */
    protected boolean mTrackBallRMove = false;//摇杆节流阀
    /**
     * Distance added on each 80 ms step of TrackBallRMoveThread, multiplied by the stick value. It
     * is replaced by mTrackBallR.sp when that value is non-zero.
     */
    protected float moveSpeed = 0.04f;//摇杆移动一次的速率
    protected boolean gamepadEventDetected = false;//true游戏手柄事件  false键盘事件
    protected boolean mFnDown = false;
    /**
     * For the left stick: 0 is idle, 1 is held, and 2 is released while TrackBallTask waits before
     * sending the lift.
     */
    protected int mAxisStatus = 0;//摇杆状态
    protected int mAxisStatusR = 0;//摇杆状态
    protected PointCoord mHatCoord = null; //十字键坐标
    /**
     * Values of PointCoord2.keyType that MorePointThread.processMorePoint handles through the same
     * literals 0 to 3.
     */
    public final static int MORE_POINT_END_TYPE=0;//多点触控--抬起
    public final static int MORE_POINT_MOVE_TYPE=1;//多点触控-移动
    public final static int MORE_POINT_CLICK_TYPE=2;//多点触控-按下
    public final static int MORE_POINT_MOVEANDCLICK_TYPE=3;//多点触控-按下移动
    /**
     * Custom D-pad code (994 to 997) currently held through mappingProcessDpad, or 0 when none is
     * held. It is kept so the previous direction can be released before a new one is pressed.
     */
    protected int pointCode=0;

    /**
     * Last raw axis values seen in GAMEPAD_MODE_NONE. processJoystickInput sends a stick or hat
     * message only when a value differs from these.
     */
    protected float mLastX = 0, mLastY = 0, mLastZ = 0, mLastRZ = 0, mLastHatX = 0, mLastHatY = 0;
    /**
     * Count of access-socket reconnects. ReconnectAccess increments it, a heartbeat (onResponse
     * type 2) resets it to 0, and onResponse stops reconnecting once it reaches 5.
     */
    protected int mWsReconnectCount = 0;
    /**
     * Causes of token refreshes collected in order, for example "(0:MediaPlayer
     * onError)(1:InstanceSocket connect lost)". The string is sent as rootCause when the refresh
     * limit is hit and is cleared on the first frame.
     */
    protected String mResfreshStokenReasons = "";
    /**
     * Last input device reported by sendInputDevice. It starts at INPUT_DEVICE_NONE, so the first
     * non-zero device differs from it and can be reported.
     */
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

    /**
     * Stream size parsed from screenResolution in playPreparation, for example "1280x720" gives
     * 1280 and 720. Both stay 0 until a resolution is known, and onMeasure treats 0 as unknown.
     */
    private int streamWidth = 0;
    private int streamHeight = 0;

    protected float mouseX = -1;
    protected float mouseY = -1;
    /**
     * Last point that DpadTimer moved to; clearMapModeEvent lifts the touch at this point.
     */
    protected AbsIjkVideoView.FPoint dpadPoint;
    /**
     * Resolution string from the stream payload, or empty when the payload has none. onMeasure
     * changes its measurement only when this is set.
     */
    protected String screenResolution;

    protected boolean isJoypad2Dpad = false;

    /**
     * The single running D-pad easing timer. startDpadTimer does nothing while one exists, so
     * cleanDpadTimer must set it back to null before the next press can start a new one.
     */
    protected DpadTimer dpadtimer;
    // hmcp manager
    private HmcpManager mHmcpManager;
    /**
     * Set by onGetCloudServiceSuccess and cleared by prompts and queue operations. The TIMER_RUN
     * handler releases only while it is set, and ReconnectAccess turns it into the retry flag.
     */
    protected boolean isGetCloudServiceSuccess;
    private IntentExtraData mExtraData;
    private String promptMsg;

    // 防止重复连接相同websocket使用的标志位
    private int connectWsServerCount = 1;
    /**
     * isGetContron is set when this device takes control of a session through contronPlay, and it
     * selects the control paths in rePlay, onResponse and TimeOutTask. isExchangeControl is set by
     * operation 57 without restore, and onSwitchResolution refuses while it is set.
     */
    private boolean isGetContron = false;
    private boolean isExchangeControl = false;
    /**
     * Updated by setSupportLiving from the stream payload. It is reset to UNKNOWN whenever a
     * refresh, reconnect or resolution switch starts.
     */
    private ELivingCapabilityStatus mLivingCapabilityStatus = ELivingCapabilityStatus.UNKNOWN;
    // 虚框键盘相关
    private HmcpHideEditText mHideView;
    // 录制相关
    private RecordCmdResult mRecordResult;
    /**
     * Message code that TimeOutTask posts to mHmcpHandler, with the error JSON attached, when the
     * wait for a stream URL times out in control mode.
     */
    public static final int TIMER_RUN = 222;//登录超时的定时器的hander标识
    //点击房间的图片存储
    protected Bitmap mLastCapture;
    private String mUid;
    private String mConfigInfo;
    /**
     * False while the delete key is held and while the hidden EditText is being cleared. This
     * stops the TextWatcher from turning the shrinking text into an extra delete key.
     */
    private boolean isDelListen = true;
    private OnLivingListener mOnLivingListener;
    private OnContronListener mOnContronListener;
    private OnStreamTypeChangeListener mOnStreamTypeChangeListener;
    private FileDownloadUtil mFileDownloadUtil;
    private static final int RECONNECT_ACCESS = 1;
    private ReconnectAccess mReconnectAccess;
    private CcallJava ccallJava;
    /**
     * Maps a pointer id to its last normalized point. onTouchEvent writes it on down and move.
     */
    private HashMap<Integer, AbsIjkVideoView.FPoint> mHistoryPoints;

    // 网络切换监听
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        // Handles connectivity broadcasts. Nothing happens before a game name is set, and in the
        // background only isNetworkOk is refreshed, through getCurrentNetType. Otherwise Wi-Fi and
        // mobile switches are reported, a replay is requested after an outage, a running speed
        // test is stopped when the network type changes, and a lost network is reported through
        // notifyNetworkChanged.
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
                // A network that exists but reports itself unavailable is handled as no network.
                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                    int type = activeNetworkInfo.getType();
                    LogUtils.e(TAG, "networkReceiver=>TYPE_WIFI== ok ===>" + type);
                    // Only a change between Wi-Fi and mobile is reported. currentNetType still
                    // holds the type seen before this broadcast and is updated further down.
                    if (type == ConnectivityManager.TYPE_WIFI && currentNetType == ConnectivityManager.TYPE_MOBILE) {
                        UiMessageSend(getCallbackData(4, ""));
                        CountlyUtil.recordEvent("12018");
                        SendSceneState.networkCuts(mListener, NetWorkState.ISWIFI);
                    } else if (type == ConnectivityManager.TYPE_MOBILE && currentNetType == ConnectivityManager.TYPE_WIFI) {
                        UiMessageSend(getCallbackData(5, getMetaInfoByKey("tips_change_wifi_to_4g")));
                        CountlyUtil.recordEvent("12017");
                        SendSceneState.networkCuts(mListener, NetWorkState.NOTWIFI);
                    }
                    // isNetworkOk is still false from the last loss, so the player restarts
                    // through MSG_HMCP_REPLAY, whose handler sets the flag back to true.
                    if (!isNetworkOk) {
                        mHmcpHandler.sendEmptyMessage(MSG_HMCP_REPLAY);
                    }
                    // A running bandwidth test would go on measuring the old link, so it is
                    // stopped here and the stop is recorded with the reason.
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
                    // The flag must be false before notifyNetworkChanged runs, because that method
                    // returns at once while the flag is true.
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

    /**
     * Runs on the main looper, so visibility, focus and window brightness change on the UI thread
     * whichever thread posted the message.
     */
    private Handler mHmcpHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Replays only while the session has not reached a prompt or game over, or when
                // the network had been lost; the flag goes back to true in either case.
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
                // Code 4 starts reconnection(), which replays the stream.
                case 4:
                    reconnection();
                    break;
                // Once the first frame has arrived, the view is shown and takes focus so key
                // events reach it. If the soft keyboard is open, the hidden EditText takes focus
                // back so typing can continue.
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
                // msg.obj is the Float posted by sendScreenBrightness.
                case MSG_SET_SCREEN_BRIGHTNESS:
                    // 修改亮度
                    setScreenBrightness((Float) msg.obj);
                    break;
                case MSG_HIDE_SCREEN_SHOT:
                    hideScreenShot();
                    break;
                // Posted by TimeOutTask, with msg.obj holding the error JSON that is passed to
                // release. A session that never obtained cloud service is left as it is.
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

    /**
     * Every constructor runs init after the superclass, so the manager, the hidden EditText and
     * the gamepad manager exist before layout.
     */
    public BaseRtmpVideoView(Context context) {
        super(context);

        init(context);
    }

    /**
     * Delays the lift of the left-stick touch after the stick returns to centre.
     * processJoystickInput sets mAxisStatus to 2 and starts this timer. If the stick moves again
     * before it fires, mAxisStatus becomes 1 and onFinish sends nothing, so the touch stays down
     * without a new press.
     */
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

        /**
         * Sends the lift at the left-stick centre, removes its cached press, and returns the stick
         * state to idle.
         */
        @Override
        public void onFinish() {
            if (mAxisStatus == ACTION_UP_TYPE) {
                sendMotionEvent(ACTION_UP_TYPE, mTrackBallL);
                cacheModeMapEvent(ACTION_UP_TYPE, 0, 0, mTrackBallL);
                mAxisStatus = ACTION_DEFAULT_TYPE;
            }
        }
    }

    /**
     * Fires after the delay given to refreshStoken and asks the request manager for cloud service
     * again.
     */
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
            // curConnectState 5 is set by pauseGame and onStop, so no refresh is made once the
            // session is paused, stopped or over.
            if (mPlayerState == STATE_GAME_OVER || curConnectState == 5) {
                LogUtils.e(TAG, "===game over no refresh ====");
                return;
            }
            if (mRequestManager != null) {
                // UI层显示相关提示信息(请勿操作),等待刷新token
                UiMessageSend(getCallbackData(8, ""));
                // getCloudService(0, 1) is the same call that rePlay makes in control mode.
                mRequestManager.getCloudService(0, 1);
            }
        }
    }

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

    /**
     * Uploads and downloads both go to screenUrl, which playPreparation takes from the stream
     * payload.
     */
    @Override
    protected String getUploadUrl() {
        return screenUrl;
    }

    @Override
    protected String getDownloadUrl() {
        return screenUrl;
    }

    /**
     * Sets up the manager singleton, the host listener, the native callback helper and the gamepad
     * manager. Input starts in GAMEPAD_MODE_NONE until initButtonMappings changes the mode, and
     * initIME adds the hidden EditText that receives soft-keyboard input.
     */
    private void init(Context context) {
        LogUtils.d(TAG, "BaseRtmpVideoView.init");
        mHmcpManager = HmcpManager.getInstance();
        initView(context);
        ccallJava = new CcallJava();
        setmCurrentInputMode(GAMEPAD_MODE_NONE);
        GamePadManager.getInstance().init(context);
        initIME(context);
    }

    /**
     * Builds the key mapping from the JSON found in the meta info. Mapping is turned on when a
     * config exists or the game is a native D-pad game. The mode becomes DPAD when the joypad or
     * keyboard part maps to the D-pad (or the game is native D-pad), and MAP otherwise.
     */
    private void initButtonMappings(String buttonMapConfig) {
        if (!TextUtils.isEmpty(buttonMapConfig) || isNativeDpadGame()) {

            mCurrentInputMode = GAMEPAD_MODE_MAP;
            buttonMappingUtil = new ButtonMappingUtil();
            buttonMappingUtil.initButtonMappings(buttonMapConfig);
            mappingVersion = buttonMappingUtil.getVersion();
            if (buttonMappingUtil.isJoypad2Dpad() || buttonMappingUtil.isKeyoard2Dpad() || nativeDpadGame) {
                setmCurrentInputMode(GAMEPAD_MODE_DPAD);
            } else {
                setmCurrentInputMode(GAMEPAD_MODE_MAP);
            }
            // The map path runs when the config has a version, or when there is no config at all
            // (a native D-pad game). A non-empty config without a version goes to the older
            // named-button path below.
            if (!TextUtils.isEmpty(mappingVersion) || TextUtils.isEmpty(buttonMapConfig)) {
                mappingEventMap.clear();
                LogUtils.d(TAG, "onReceiveMetaInfos initButtonMappings isKeyoard2Dpad:" + buttonMappingUtil.isKeyoard2Dpad() + " isJoypad2Dpad:" + buttonMappingUtil.isJoypad2Dpad());
                // When both the joypad and keyboard parts are custom, the parsed map is used as it
                // is. Otherwise defaults from the meta info fill the part that is not custom, and
                // the custom entries are laid over them, so a custom entry wins for the same key
                // code.
                if (buttonMappingUtil.isKeyoard2Dpad() && buttonMappingUtil.isJoypad2Dpad()) {
                    mappingEventMap = buttonMappingUtil.getMappingEventMap();
                } else {

                    if (!buttonMappingUtil.isJoypad2Dpad()) {
                        mappingEventMap.putAll(new ButtonMappingUtil().initButtonMappings(getMetaInfoByKey("default_gamepad_dpad_map_content")).getMappingEventMap());
                    }
                    if (!buttonMappingUtil.isKeyoard2Dpad()) {
                        mappingEventMap.putAll(new ButtonMappingUtil().initButtonMappings(getMetaInfoByKey("default_keyboard_dpad_map_content")).getMappingEventMap());
                    }
                    if (buttonMappingUtil.isKeyoard2Dpad() || buttonMappingUtil.isJoypad2Dpad())
                        mappingEventMap.putAll(buttonMappingUtil.getMappingEventMap());
                }
                // If neither the defaults nor the custom part produced entries, the map falls back
                // to whatever the parsed config held.
                if (mappingEventMap.isEmpty()) {
                    mappingEventMap = buttonMappingUtil.getMappingEventMap();
                }
                LogUtils.d(TAG, "onReceiveMetaInfos: mappingEventMap size:" + mappingEventMap.size());
                // special function keys: left track ball, right track ball, direction button
                mTrackBallL = mappingEventMap.get(999);
                mTrackBallR = mappingEventMap.get(998);
                buttonDirection = mappingEventMap.get(993);

                // A zero radius would make stick movement have no effect, so defaults of 0.1
                // horizontally and 0.18 vertically are used instead.
                if (mTrackBallL != null) {
                    if (mTrackBallL.rx == 0) {
                        LogUtils.d(TAG, "init mTrackBallL.rx");
                        mTrackBallL.rx = 0.1f;
                    }
                    if (mTrackBallL.ry == 0) {
                        LogUtils.d(TAG, "init mTrackBallL.ry");
                        mTrackBallL.ry = 0.18f;
                    }
                }
                // sp selects the right-stick behaviour: 0 keeps it as an offset from its centre,
                // and any other value makes it the drag speed for TrackBallRMoveThread.
                if (mTrackBallR != null) {
                    if (mTrackBallR.sp == 0) {
                        mTrackBallRMove = false;
                    } else {
                        mTrackBallRMove = true;
                        moveSpeed = mTrackBallR.sp;
                    }
                }
            } else {
                // A config without a version uses the older named-button mapping, which processKey
                // reads.
                setButtonMapping(buttonMappingUtil.getButtonMapping());
            }
        }
    }

    /**
     * Accepts the older mapping format with named buttons. null is ignored and the current mapping
     * stays. The stick fields get the same defaults and drag-speed rule as in initButtonMappings.
     */
    @Override
    public void setButtonMapping(ButtonMappings mCurrentButtonMappings) {
        if (mCurrentButtonMappings != null) {
            this.mCurrentButtonMappings = mCurrentButtonMappings;
            mTrackBallL = this.mCurrentButtonMappings.trackBallL;
            mTrackBallR = this.mCurrentButtonMappings.trackBallR;
            buttonDirection = this.mCurrentButtonMappings.buttonDirection;
            if (mTrackBallL != null) {
                if (mTrackBallL.rx == 0) {
                    LogUtils.d(TAG, "init mTrackBallL.rx");
                    mTrackBallL.rx = 0.1f;
                }
                if (mTrackBallL.ry == 0) {
                    LogUtils.d(TAG, "init mTrackBallL.ry");
                    mTrackBallL.ry = 0.18f;
                }
            }
            if (mTrackBallR != null) {
                if (mTrackBallR.sp == 0) {
                    mTrackBallRMove = false;
                } else {
                    mTrackBallRMove = true;
                    moveSpeed = mTrackBallR.sp;
                }
            }
        }
    }

    /**
     * The hosting context must implement HmcpPlayerListener to receive callbacks. Otherwise only a
     * log line is written and mListener is left as it was.
     */
    private void initView(Context context) {

        if (context instanceof HmcpPlayerListener) {
            mListener = (HmcpPlayerListener) context;
        } else {
            LogUtils.e(TAG, "Notice：SDK Need Implement HmcpPlayerListenerD");
        }
        mHistoryPoints = new HashMap<Integer, AbsIjkVideoView.FPoint>();
    }

    /**
     * Shares the socket manager with the static cloudPlayInfo. The cast requires mWebSocketManager
     * to be a WebSocketManager.
     */
    @Override
    protected void initManagerSpecial() {
        cloudPlayInfo.setWebSocketManager((WebSocketManager) mWebSocketManager);
    }

    /**
     * The connectivity receiver stays registered for as long as the view is attached to a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.i(TAG, "=====onAttachedToWindow===========");
        registerReceiver();


    }

    /**
     * stop() may already have unregistered the receiver; the second unregister throws inside
     * unregisterReceiver and is caught there.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.i(TAG, "=====onDetachedFromWindow===========");
        GamePadManager.getInstance().unregisterAllDeviceChangeListener();
        unregisterReceiver();
    }

    /**
     * Pausing turns sound off, lets the screen sleep, and sets curConnectState to 5 before
     * releasing the player. State 5 blocks token refreshes and stops playPreparation from moving
     * the state to 1.
     */
    @Override
    public void pauseGame() {
        recordLifeCycleEvent("pauseGame");
        UiMessageSend(getCallbackData(35, ""));
        turnOffSound();
        if (mWakeLock != null && mWakeLock.isHeld())
            mWakeLock.release();
        curConnectState = 5;
        release(true);
    }

    /**
     * Sets curConnectState back to 0 so refreshes and stream preparation work again, and passes
     * the remaining play time on. It replays only if the session had not reached a prompt or game
     * over.
     */
    @Override
    public void restartGame(int playTime) {
        recordLifeCycleEvent("restartGame");
        curConnectState = 0;
        if (mRequestManager != null)
            mRequestManager.setmPlayTime(playTime);

        if (mPlayerState <= STATE_PLAYING)
            rePlay();
        turnOnSound();
        if (mWakeLock != null && !mWakeLock.isHeld())
            mWakeLock.acquire();
    }

    /**
     * Acts only when closeStream is set. A last screenshot covers the view until
     * onFirstFrameArrival posts MSG_HIDE_SCREEN_SHOT.
     */
    @Override
    public void onRestart(int currentPlayTime) {
        recordLifeCycleEvent("onRestart");
        if (!closeStream) {
            return;
        }
        LogUtils.i(TAG, "===onRestart ====" + mPlayerState);
        curConnectState = 0;
        if (mRequestManager != null) {
            mRequestManager.setmPlayTime(currentPlayTime);
        }

        showScreenShot();
        if (mPlayerState <= STATE_PLAYING) {
            rePlay();
        }
    }

    /**
     * isBackground gates the network receiver, reconnects and refreshes; clearing it here lets
     * them run again.
     */
    @Override
    public void onStart() {
        recordLifeCycleEvent("onStart");
        isBackground = false;
        CountlyUtil.recordEvent("12040");
    }

    @Override
    public void onResume() {
        recordLifeCycleEvent("onResume");
        if (!closeStream) {
            return;
        }
        LogUtils.i(TAG, "===onResume====");
        turnOnSound();
        if (mWakeLock != null)
            mWakeLock.acquire();
    }

    /**
     * The screenshot and hiding the keyboard happen on every pause. Turning sound off, the UI
     * notice and releasing the wake lock happen only when closeStream is set.
     */
    @Override
    public void onPause() {
        recordLifeCycleEvent("onPause");
        internalScreenShot();
        InputMethodUtil.hideInput();
        if (!closeStream) {
            return;
        }
        LogUtils.i(TAG, "===onPause====");
        UiMessageSend(getCallbackData(35, ""));
        turnOffSound();
        if (mWakeLock != null && mWakeLock.isHeld())
            mWakeLock.release();

    }

    /**
     * Marks the view as background first, so callbacks that arrive during teardown are ignored.
     * With closeStream set it also stops the stream, the timers, recording and the cached-cid
     * countdown.
     */
    @Override
    public void onStop() {
        recordLifeCycleEvent("onStop");
        isBackground = true;
        CountlyUtil.recordEvent("12041");
        if (!closeStream) {
            return;
        }
        LogUtils.i(TAG, "===onStop====");
        curConnectState = 5;
        release(true);

        cleanTimer();
        RecordHelper.getsInstance().stop(true);
        CountDownUtil.cancel("cidCacheTimer", getContext());
    }

    /**
     * Final teardown. Gamepads on the instance are stopped while the socket manager still exists,
     * then the timers and countdowns, then stop(), network tracing and finally the host listeners.
     */
    @Override
    public void onDestroy() {

        recordLifeCycleEvent("onDestroy");
        GamePadManager.getInstance().sendStopAllGamePad(mWebSocketManager);


        curConnectState = 0;

        cleanTimer();
        CountDownUtil.cancelAll();

        stop();

        if (mHmcpManager != null) {
            mHmcpManager.stopTraceRoute();
            mHmcpManager.stopNetPing();
        }
        cleanListeners();
    }

    /**
     * Drops the references to host listeners, so later callbacks find them null.
     */
    private void cleanListeners() {
        if (mOnLivingListener != null)
            mOnLivingListener = null;

        if (mOnContronListener != null)
            mOnContronListener = null;

        if (mListener != null)
            mListener = null;

        if (mCloudOperationListener != null)
            mCloudOperationListener = null;
    }

    /**
     * The archive time is stored as a static on HmcpRequestManager. The activity is finished right
     * after release().
     */
    @Override
    public void stopAndDismiss(Activity activity, int archiveMinSeconds) {
        HmcpRequestManager.mArchiveMinSeconds = archiveMinSeconds;
        release();
        if (activity != null)
            activity.finish();

    }

    /**
     * The action string is the same value as ConnectivityManager.CONNECTIVITY_ACTION, which the
     * receiver checks for.
     */
    private void registerReceiver() {

        if (networkReceiver != null) {
            LogUtils.i(TAG, "=====registerReceiver===========");
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            getContext().registerReceiver(networkReceiver, filter);
        }

    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException. The catch
     * makes repeated calls from onDetachedFromWindow and stop() harmless.
     */
    private void unregisterReceiver() {
        if (networkReceiver != null) {
            try {
                LogUtils.i(TAG, "=====unregisterReceiver===========");
                getContext().unregisterReceiver(networkReceiver);
            } catch (Exception e) {
                LogUtils.e(TAG, "==unregisterReceiver==" + e.toString());
            }
        }
    }

    /**
     * userInfo is required, and null throws a RuntimeException naming the context. The user id is
     * also copied into CountlyUtil so event reports carry it.
     */
    @Override
    public void setUserInfo(UserInfo mUserInfo) {
        LogUtils.i(TAG, "===setUserInfo====" + mUserInfo);
        if (mUserInfo != null) {
            this.mUid = mUserInfo.userId;
            CountlyUtil.mUID = mUid;
            this.mUserInfo = mUserInfo;
        } else {
            throw new RuntimeException(getContext().toString()
                    + " must set userInfo");
        }
    }

    /**
     * Only stored here; playRequest passes it to the request manager.
     */
    @Override
    public void setExtraData(IntentExtraData extraData) {
        LogUtils.i(TAG, "setExtraData = " + extraData + " mRequestManager is " + (mRequestManager == null));

        this.mExtraData = extraData;
    }

    /**
     * Only stored here; playRequest passes it to the request manager.
     */
    @Override
    public void setConfigInfo(String configInfo) {
        LogUtils.i(TAG, "===setConfigInfo====" + configInfo);
        this.mConfigInfo = configInfo;
    }

    /**
     * Test entry that skips the cloud request and plays the given URLs directly. start2Play also
     * connects the input socket at videoInputUrl.
     */
    @Override
    public void playForTesting(ScreenOrientation playOrientation, String videoUrl, String audioUrl, String videoInputUrl) {

        LogUtils.i(TAG, "===playForTesting====");
        initManager();
        UiMessageSend(getCallbackData(34, ""));
        this.mVideoUrl = videoUrl;
        this.mAudioUrl = audioUrl;
        this.mVInputUrl = videoInputUrl;
        setOrientationInit(playOrientation);
        Constants.PLAY_PREPARE = false;


        start2Play();
    }

    /**
     * The play overloads fill defaults for missing arguments: -1 for internetSpeed and an empty
     * pay string.
     */
    private void play(ScreenOrientation playOrientation, int playTime,
                      int priority, int appId, String appName, String token, String extraId) {
        play(playOrientation, playTime, priority, appId, appName, token, extraId, -1, "");
    }

    private void play(ScreenOrientation playOrientation, int playTime,
                      int priority, int appId, String appName, String token, String extraId, float internetSpeed) {

        play(playOrientation, playTime, priority, appId, appName, token, extraId, internetSpeed, "");

    }

    private void play(ScreenOrientation playOrientation, int playTime,
                      int priority, int appId, String appName, String token, String extraId, String sPayStr) {
        play(playOrientation, playTime, priority, appId, appName, token, extraId, -1, sPayStr);
    }

    /**
     * mAppName works as the busy flag. Parameters are stored and the request started only when no
     * game name is set, so a second call during a session is ignored; stop() clears the name.
     */
    private void play(ScreenOrientation playOrientation, int playTime,
                      int priority, int appId, String appName, String token, String extraId, float internetSpeed, String sPayStr) {
        if (TextUtils.isEmpty(mAppName)) {

            setOrientationInit(playOrientation);
            mHPlayTime = playTime;
            mPriority = priority;
            mAppId = appId;
            mAppName = appName;
            mToken = token;
            mExtraId = extraId;
            mPayStr = sPayStr;
            mInternetSpeed = internetSpeed;
            mArchived = true;
            playInternal();
        }
    }

    /**
     * Starts a session once the SDK is initialised and reports error 100000003 otherwise. It also
     * stops a running speed test so the test no longer uses the link, advances the event sequence
     * number, and sends the play request.
     */
    private void playInternal() {

        HmcpManager.getInstance();
        // INIT_SUCCESS is static state on HmcpManager; startPlay() runs the manager's init before
        // it reaches this method.
        if (!HmcpManager.INIT_SUCCESS) {
            if (mListener != null)
                mListener.onPlayerError("100000003", getResources()
                        .getString(R.string.Error_000003));
            return;
        }
        mHmcpManager = HmcpManager.getInstance();
        if (HmcpManager.isSpeedTesting()) {
            LogUtils.e(TAG, "network speed is testing, to stop");
            mHmcpManager.stopSpeedTesting();
        }

        CountlyUtil.mSEQ++;
        CountlyUtil.recordEvent("10012", StringUtils.replaceSpecialStr(Log.getStackTraceString(new Throwable())));
        LogUtils.i(TAG, "timeframe=====play======sdk current version =====master-5.10.2-37b5c8c8");
        initManager();
        resetGetContron();
        CountlyUtil.mExtraId = mExtraId;
        Constants.PLAY_PREPARE = false;

        LogUtils.e(TAG, "currentNetType = getCurrentNetType()");
        // Refreshes both currentNetType and isNetworkOk. The network receiver compares later
        // broadcasts with this type.
        currentNetType = getCurrentNetType();
        if (!isNetworkOk) {
            LogUtils.i(TAG, "===play Network unavailable====");
        }

        HmcpManager.getInstance().stopAdvertDownload();


        // Without a request manager the failure is only recorded, and the host gets no callback
        // from here.
        if (mRequestManager != null) {
            playRequest();
        } else {
            CountlyUtil.recordEvent("12233",
                    JsonUtil.toJsonString(new ReportBaseFailed("100000003",
                            "mRequestManager is null", 0, "", 0)));
            CountlyUtil.recordErrorEvent("playInternal() " + Log.getStackTraceString(new Throwable()));

        }
        // The error listener is set again on every play, so a player error leads to a token
        // refresh.
        setErrorListener();

    }

    /**
     * Packs the session parameters into the Bundle that mRequestManager.requestData reads.
     * Subclasses can add keys in specialPlayRequest before the stream-type flag is added.
     */
    private void playRequest() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("orientation", mOrientation);
        bundle.putInt("playTime", mHPlayTime);
        bundle.putInt("priority", mPriority);
        bundle.putInt("appId", mAppId);
        bundle.putString("appName", mAppName);
        bundle.putString("appChannel", mAppChannel);
        bundle.putString("cToken", mToken);
        bundle.putString("extraId", mExtraId);
        bundle.putString("payStr", mPayStr);
        // Sends the larger of the measured bitrate and the given speed. For example, mBitRate 8000
        // with internetSpeed -1 sends 8000.
        bundle.putInt("bitRate", Math.max(mBitRate, (int) mInternetSpeed));
        bundle.putBoolean("archived", mArchived);
        bundle.putString("protoData", mProtoData);
        bundle.putInt("noInputLimitTime", mNoInputLimitTime);
        bundle.putBoolean("allowCompatibleIpv6", mIsAllowCompatibleIPV6);
        bundle.putInt("viewResolutionWidth", mViewResolutionWidth);
        bundle.putInt("viewResolutionHeight", mViewResolutionHeight);
        bundle.putString("streamType", "RTMP");
        bundle.putString("archiveFromBid", mArchiveFromBid);
        bundle.putString("archiveFromUserId", mArchiveFromUserId);
        bundle.putInt("componentType", mComponentType);
        bundle.putString("action", mAction);
        bundle.putString("componentName", mComponentName);
        bundle.putString("userDeviceInfo", mUserDeviceInfo);
        specialPlayRequest(bundle);

        if (isChangeStreamType)
            bundle.putBoolean("is_change_stream_type", true);

        // The resolution chosen earlier is read from CountlyUtil.mResolutionID, kept in
        // currenteResolutionID, and sent with the request.
        currenteResolutionID = CountlyUtil.mResolutionID;
        mRequestManager.setResolutionID(currenteResolutionID);
        mRequestManager.setUserInfo(mUserInfo);

        mRequestManager.setExtraData(mExtraData);
        mRequestManager.setConfigInfo(mConfigInfo);
        mRequestManager.requestData(bundle);
    }

    /**
     * Clears the control-mode flags so a normal play does not take control paths left over from an
     * earlier contronPlay.
     */
    private void resetGetContron() {

        isGetContron = false;
        isExchangeControl = false;
    }

    /**
     * On a player error the state is reset and a forced refresh is scheduled after
     * REFRESH_STOKEN_DELAY seconds. The network-connected result becomes the clearTextureView
     * argument, and the listener returns true.
     */
    protected void setErrorListener() {
        setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                LogUtils.i(TAG, "=====play======onError=====");
                resetState();
                boolean isNetOk = NetworkUtil.isNetworkConnected(getContext());
                refreshStoken(Constants.REFRESH_STOKEN_DELAY * 1000, "MediaPlayer onError", true, isNetOk);

                return true;
            }

            @Override
            public boolean onErrorMsg(IMediaPlayer mp, int what, int arg1, String msg) {
                return false;
            }
        });
    }

    /**
     * Restarts the session. It gives up while an earlier cloud service request is still pending,
     * when there is no network (error 100099011), when no game name is set, or without a socket
     * manager. Otherwise the sockets are dropped and cloud service is requested again: in control
     * mode with getCloudService(0, 1) plus an access reconnect when needed, else with
     * getReCloudServiceRequestV2.
     */
    @Override
    protected void rePlay() {
        LogUtils.e(TAG, "===rePlay ====");

        if (mRequestManager != null && mRequestManager.isGetCloudServiceRequestV2Requesting()) {
            LogUtils.d(TAG, "replay cancel because last 211 not response");
            return;
        }



        if (getCurrentNetType() < 0) {
            callbackHmcpError(new ErrorInfo().put("errorCode", "100099011")
                    .put("errorMessage", getResources().getString(R.string.privilin_hmcp_net_error)), 6);
            return;
        }

        if (TextUtils.isEmpty(mAppName)) {
            LogUtils.e(TAG, "===rePlay mAppName==null ==");
            return;
        }

        if (mWebSocketManager != null) {
            LogUtils.e(TAG, "===rePlay mWebSocketManager====" + mWebSocketManager.isConnect(BaseWebSocketManager.WebSocketType.TYPE_ACCESS) + ":" + mWebSocketManager.isConnect(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE) + ":" + mWebSocketManager.isConnect(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER));
            resetState();
            mPlayerState = STATE_DEFAULT;
            isNeedShowSwitchSuccess = false;
            disconnectSocketIo(true, true, true);

            if (mRequestManager != null) {
                if (isGetContron) {
                    mRequestManager.getCloudService(0, 1);

                    if (!mWebSocketManager.isConnect(BaseWebSocketManager.WebSocketType.TYPE_ACCESS)) {
                        mRequestManager.connect2Access(1, false);
                    }

                } else {
                    mRequestManager.getReCloudServiceRequestV2();

                }
            }
        }
    }

    /**
     * Two-argument form: a forced refresh, which stops a running game, with clearTextureView set
     * to true.
     */
    @Override
    protected void refreshStoken(int delayMillis, String errorMsg) {
        refreshStoken(delayMillis, errorMsg, true);
    }

    /**
     * allowObtainStoken becomes the isForce argument, and clearTextureView is true.
     */
    @Override
    protected void refreshStoken(int delayMillis, String errorMsg, boolean allowObtainStoken) {
        refreshStoken(delayMillis, errorMsg, allowObtainStoken, true);
    }

    /**
     * Schedules a token refresh through RefreshStokenTask after delayMillis. It is skipped in the
     * background or after the request manager has stopped play, and a running game is stopped
     * first when isForce is set. At game over or curConnectState 5 it cancels the stream-URL timer
     * instead. Once mRefreshStokenCount reaches Constants.REFRESH_STOKEN_MAX_TIMES the session
     * ends with error 100099010 (plus -cloudId) and the collected reasons; playPreparation resets
     * the count when a new stream arrives.
     */
    private void refreshStoken(int delayMillis, String status, boolean isForce, boolean clearTextureView) {
        if (isBackground || mRequestManager != null && mRequestManager.isStopPlay) {
            return;
        }
        if (isGameStart) {
            if (isForce) {
                stopPlay(clearTextureView);
            }
        }
        if (mPlayerState == STATE_GAME_OVER || curConnectState == 5) {
            LogUtils.e(TAG, "===game over no refresh ====");
            cleanTimer();
            return;
        }

        if (mRefreshStokenCount >= Constants.REFRESH_STOKEN_MAX_TIMES) {
            String errorCode = "100099010";
            if (mRequestManager != null && !TextUtils.isEmpty(mRequestManager.getCloudId())) {
                errorCode += "-" + mRequestManager.getCloudId();
            }
            ErrorInfo errorInfo = new ErrorInfo()
                .put("errorCode", errorCode)
                .put("errorMessage", getResources().getString(R.string.privilin_hmcp_refresh_stoken_over_max))
                .put("rootCause", mResfreshStokenReasons);
            JSONObject data = callbackHmcpError(errorInfo, 23);
            release(data.toString());
            mPlayerState = STATE_SHOW_PROMPT;
        } else {
            // Example: a first failure "MediaPlayer onError" appends "(0:MediaPlayer onError)" and
            // raises the count to 1. Living capability becomes unknown until a new payload reports
            // it.
            mResfreshStokenReasons = mResfreshStokenReasons + "(" + mRefreshStokenCount + ":" + status + ")";
            mRefreshStokenCount++;
            setSupportLiving(-1);
            startTimer(delayMillis, delayMillis, 0, status);
        }
    }

    /**
     * Cancels the refresh timer and the access-reconnect timer, since either one would start a new
     * request.
     */
    protected void cancelRefreshStokenTask() {
        LogUtils.i(TAG, "===cancelRefreshStokenTask====");
        cancelTimer(mRefreshStokenTask);
        cancelTimer(mReconnectAccess);
    }

    /**
     * Drops the access socket and reconnects after 2 seconds through ReconnectAccess (startTimer
     * type 1). The stoken argument only travels as the timer's tips text, which startTimer does
     * not use for this type.
     */
    protected void reconnectAccess(String stoken) {
        LogUtils.e(TAG, "===reconnectAccess ====");
        if (mWebSocketManager != null) {
            mWebSocketManager.disconnect2Access();
        }
        startTimer(2000L, 2000L, 1, stoken);
    }

    /**
     * Manual switch requested by the host. The cloud side (curCloudServiceState or curConnectState
     * equal to 3) and mPlayerState must both show playing; otherwise a failed-switch scene message
     * is sent. When both do, the id is passed on with the success prompt turned on.
     */
    @Override
    public void onSwitchResolution(String resId) {
        recordLifeCycleEvent("onSwitchResolution_resId");
        boolean isPlaying = curCloudServiceState == 3 || curConnectState == 3;
        if (!isPlaying) {
            sendSceneCredError();
            LogUtils.i(TAG, "onSwitchResolution ConnectState not playing");
        } else if (mPlayerState != STATE_PLAYING) {
            sendSceneCredError();
            LogUtils.i(TAG, "onSwitchResolution playState not playing");
        } else {
            boolean isNeedShowSwitchSuccessPrompt = true;
            switchResolutionId(resId, isNeedShowSwitchSuccessPrompt);
        }
    }

    protected void switchResolutionId(String resolutionId, boolean isShowSwitchSuccess) {
        setResolutionList(null, resolutionId, isShowSwitchSuccess);
    }

    /**
     * Keeps a non-empty list (null or empty keeps the previous list) and picks mSetResolution from
     * it by id. It then sends UI message 20 with the switch flag, the default id, and whether a
     * new list came with the call.
     */
    protected void setResolutionList(List<ResolutionInfo> resolutionInfoList, String mDefSelectedResId, boolean isShowSwitchSuccess) {
        if (resolutionInfoList != null && resolutionInfoList.size() > 0) {
            mResolutionList = resolutionInfoList;
        }
        mSetResolution = (getResolution(mResolutionList, null, mDefSelectedResId));
        JSONObject switchInjectParam = new JSONObject();
        try {
            switchInjectParam.put("switchResolution", isShowSwitchSuccess);
            switchInjectParam.put("defaultChoiceId", mDefSelectedResId);
            switchInjectParam.put("resolutionList", resolutionInfoList != null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = getCallbackData(20, switchInjectParam.toString());
        UiMessageSend(data);
    }

    /**
     * Sends the listener a type-4 message with code 100 and the user id; nothing is released here.
     */
    @Override
    public void onExitGame() {
        recordLifeCycleEvent("onExitGame");
        if (mListener != null) {
            com.privilin.hmcp.beans.Message message = new com.privilin.hmcp.beans.Message();
            message.type = 4;
            MessagePayload payload = new MessagePayload();
            payload.code = 100;
            payload.uid = mUid;
            payload.description = "Exit Privilin cloud";
            message.payload = payload.toString();
            mListener.onMessage(message);
        }
    }

    /**
     * 当为竖屏时，流的分辨率可能为竖屏，也可能为横屏，如：屏幕的分辨率为720*1280（横*竖） streamWidth getStreamWidth()=
     * 540 streamHeight = 960 则需要设置宽为960，高为540 显示才正确
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Landscape, or an unknown resolution, keeps the superclass measurement.
        if (mOrientation == ScreenOrientation.PORTRAIT && !TextUtils.isEmpty(screenResolution)) {
            LogUtils.i(TAG, "setMeasuredDimension : " + screenResolution);
            int size = getMeasuredHeight();
            int maxSize = getMeasuredWidth();
            // With a known stream size, the width is the measured height times the stream height
            // divided by the stream width, capped at the measured width. For example, measured
            // 1080 x 1600 with a 1280x720 stream gives 1600 * 720 / 1280 = 900. Multiplying before
            // dividing keeps integer precision. Without a size the width is height squared over
            // width, also capped.
            if (streamWidth != 0 && streamHeight != 0) {
                // 将控件的宽做为基准高，换算成视频的宽
                // 将视频的高做为真正的宽
                int delVideoHeight = size * streamHeight / streamWidth;
                int maxVideoHeight = Math.min(delVideoHeight, maxSize);
                size = maxVideoHeight;
            } else {
                // 将控件的宽做为基准高，换算成视频的高
                // 将将控件的高做为真正的宽
                int delVideoHeight = size * size / maxSize;
                int maxVideoHeight = Math.min(delVideoHeight, maxSize);
                // 最终的宽
                size = maxVideoHeight;
            }
            setMeasuredDimension(size, getMeasuredHeight());
        }
    }

    /**
     * Full stop, called from onDestroy. mAppName is cleared first, which lets play() accept a new
     * session and makes a late speed-test result return early. Then the receiver, player,
     * recording, transfer link, subclass resources and managers are shut down, and pending
     * mHandler callbacks are dropped.
     */
    private void stop() {
        LogUtils.i(TAG, "timeframe====stop======");
        mAppName = null;
        CountlyUtil.recordEvent("12053", "0 ; " + currentStatusInfo());
        recordStopGameError("", 1);
        if (mRequestManager != null) {
            mRequestManager.isAllowConnect2Access(false);
        }
        if (mFileDownloadUtil != null) {
            mFileDownloadUtil.stopSpeedTest();
            JSONObject data = new JSONObject();
            try {
                data.put("status", "stop");
                data.put("stopByApp", "0");
                data.put("msg", "internal stop called");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CountlyUtil.recordEvent("13704", data.toString());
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
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mCloudFileManager != null) {
            mCloudFileManager.cancel(CloudOperation.DOWNLOAD);
        }
        HandlerThreadManager.getInstance().release("web-socket");
    }

    /**
     * Records the play status code with stopByApp 1 when the app stopped the game, or 0 with the
     * error code when an error did.
     */
    @NonNull
    private void recordStopGameError(String errorCode, int stopByApp) {
        JSONObject eventData = new JSONObject();
        try {
            eventData.put("eventDataVer", "1.0");
            eventData.put("version", "1.0");
            eventData.put("statusCode", cloudPlayInfo.reportStatusCode);
            eventData.put("stopByApp", stopByApp);
            eventData.put("errorCode", errorCode);
            LogUtils.i(TAG, eventData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CountlyUtil.recordEvent("13053", eventData.toString());
    }

    /**
     * 开始统计
     */
    public void startStastics(int fpsPeriod, int bandWidthPeriod, int bandWidthPeak, int decodeTimePeriod) {
        // Starts native statistics only when the fps period, bandwidth period and bandwidth peak
        // are all non-negative; the decode period is not checked. getClockDiffVideoLatencyInfo
        // divides by these periods.
        if (fpsPeriod >= 0 && bandWidthPeriod >= 0 && bandWidthPeak >= 0) {
            IjkMediaPlayer.native_startStastics(fpsPeriod, bandWidthPeriod, bandWidthPeak, decodeTimePeriod);
        } else {
            return;
        }

    }

    /**
     * Setting the periods to 0 also stops getClockDiffVideoLatencyInfo from dividing by them. The
     * native side receives zeros for all four values.
     */
    public void stopStastics() {
        mFPSPeriod = 0;
        mBandWidthPeriod = 0;
        mBandWidthPeak = 0;
        mDecodeTimePeriod = 0;
        IjkMediaPlayer.native_startStastics(0, 0, 0, 0);
    }

    /**
     * Needs mMessageManager. The cloud id is empty when there is no request manager.
     */
    @Override
    public void sendMessage(String event, MessageType type, OnSendMessageListener listener) {
        LogUtils.i(TAG, "====sendMessage=====");
        if (mMessageManager != null) {
            String cloudId = mRequestManager != null ? mRequestManager.getCloudId() : "";
            mMessageManager.sendMessage(event, cloudId, mUid, type, listener);
        } else {
            CountlyUtil.recordErrorEvent("sendMessage() mMessageManager == null; " + currentStatusInfo() + Log.getStackTraceString(new Throwable()));
        }
    }

    /**
     * Returns 0 when there is no socket manager.
     */
    @Override
    public long getLastUserOperationTimestamp() {
        LogUtils.i(TAG, "====getLastUserOperationTimestamp=====");
        if (mWebSocketManager != null) {
            return mWebSocketManager.getLastUserOperationTimestamp();
        } else {
            return 0;
        }
    }

    /**
     * Returns 1 when the reset was sent and 0 without a socket manager. The form without arguments
     * passes true for the hook.
     */
    @Override
    public int resetInputTimer(boolean isNeedHook) {
        LogUtils.i(TAG, "====resetInputTimer=====" + isNeedHook);
        if (mWebSocketManager != null) {
            mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, "resetInputTimer", isNeedHook);
            return 1;
        } else {
            return 0;
        }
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

    /**
     * Asks the instance to bring the current game package to the front.
     */
    @Override
    public void backToGame() {
        LogUtils.i(TAG, "====backToGame=====");
        bringForeground(mAppName);
    }

    /**
     * Living requests are ignored in the background. The listener is kept so operations 51 and 53
     * in handleMessage can report the result.
     */
    @Override
    public void startLiving(String livingUrl, String touristId, OnLivingListener listener) {
        if (isBackground) {
            return;
        }
        this.mOnLivingListener = listener;
        String cloudId = HmcpManager.getInstance().getCloudId();
        mRequestManager.requestStartLiving(cloudId, livingUrl, touristId, listener);
    }

    @Override
    public void stopLiving(String broadcasterId, OnLivingListener listener) {
        if (isBackground) {
            return;
        }
        this.mOnLivingListener = listener;
        String cloudId = HmcpManager.getInstance().getCloudId();
        mRequestManager.requestStopLiving(cloudId, broadcasterId, listener);
    }

    /**
     * The listener is kept for operation 52, which delivers the pin code.
     */
    @Override
    public void getPinCode(OnContronListener listener) {
        if (isBackground) {
            return;
        }
        this.mOnContronListener = listener;
        String cloudId = HmcpManager.getInstance().getCloudId();
        mRequestManager.requestPinCode(cloudId, listener);
    }

    /**
     * Takes control of a session by pin code. It requires SDK init (otherwise the listener gets a
     * failure), sets isGetContron, prepares the managers, and sets the client location as statics
     * on HmcpRequestManager. The game package from the result becomes mAppName.
     */
    @Override
    public void contronPlay(String contronPinCode, String contronCompanyId, String contronTouristId,
                            boolean isMultiAccountCloud, String ispName, String provinceName, String cityName,
                            OnContronListener listener) {
        if (isBackground) {
            return;
        }
        if (!HmcpManager.getInstance().INIT_SUCCESS) {
            if (listener != null) {
                listener.contronResult(false, getResources().getString(R.string.Error_000003));
            }
            return;
        }
        isGetContron = true;
        this.mOnContronListener = listener;
        initManager();
        mRequestManager.setUserInfo(mUserInfo);

        HmcpRequestManager.clientISP = ispName;
        HmcpRequestManager.clientProvince = provinceName;
        HmcpRequestManager.clientCity = cityName;
        String cloudId = "";
        isMultiAccountCloud = !TextUtils.isEmpty(cloudId) && isMultiAccountCloud;
        mRequestManager.requestContron(contronPinCode, contronCompanyId, contronTouristId, isMultiAccountCloud, listener, new OnGetContronResultListener() {

            @Override
            public void getContronResult(ContronResult result) {
                if (result != null) {
                    mAppName = result.pkgName;
                }
            }
        });
    }

    @Override
    public ELivingCapabilityStatus getLivingCapabilityStatus() {
        return mLivingCapabilityStatus;
    }

    /**
     * Sends a startapp command for pkgName over the instance socket; for example pkgName
     * "game.pkg" sends udcmd:"call=startapp&pkgname=game.pkg".
     */
    private void bringForeground(String pkgName) {
        LogUtils.i(TAG, "====bringForeground=====");
        if (mWebSocketManager != null) {
            String command = "udcmd:\"call=startapp&pkgname=" + pkgName + "\"";
            mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, command);
        } else {
            CountlyUtil.recordErrorEvent("bringForeground() mWebSocketManager == null : " + Log.getStackTraceString(new Throwable()));
        }
    }

    /**
     * Marks the session as playing. It clears the stream-type switch flag, hides the screenshot,
     * resets status tracking, cancels the stream-URL timer, clears the refresh reasons, starts
     * statistics, sends a ping and applies the brightness. FIRST_FRAME_ARRIVAL then shows and
     * focuses the view on the main thread.
     */
    @Override
    public void onFirstFrameArrival() {
        isChangeStreamType = false;
        mHmcpHandler.sendEmptyMessage(MSG_HIDE_SCREEN_SHOT);
        cloudPlayInfo.disable();
        cloudPlayInfo.reset();
        cleanTimer();
        mPlayerState = STATE_PLAYING;
        mResfreshStokenReasons = "";
        startStastics(mFPSPeriod, mBandWidthPeriod, mBandWidthPeak, mDecodeTimePeriod);
        ((WebSocketManager) mWebSocketManager).sendPing2();
        sendScreenBrightness();
        mHmcpHandler.sendEmptyMessage(FIRST_FRAME_ARRIVAL);
        super.onFirstFrameArrival();
    }

    /**
     * Starts the player with the stored URLs and connects the sockets. startPlayTime is set only
     * when cloud service is obtained for the first time, so scene stop messages measure from the
     * first start across replays.
     */
    private void start2Play() {
        LogUtils.i(TAG, "==== start2Play =====");
        if (mWebSocketManager != null) {
            startPlay(mVideoUrl, mAudioUrl);
            if (mIsFirstGetCloudService) {
                startPlayTime = System.currentTimeMillis();
            }
            mListener.onSuccess();
            isGameStart = true;
            connectRomSocket();
        } else {
            CountlyUtil.recordErrorEvent("start2Play() mWebSocketManager == null" + Log.getStackTraceString(new Throwable()));
        }
    }

    /**
     * Connects the instance input socket, the screen socket, the transfer server and any subclass
     * extras, in that order.
     */
    private void connectRomSocket() {
        connect2Instance(mVInputUrl);
        connectWsServer(screenUrl);
        connectTransferServer();
        connectRomSocketSpecial();
    }

    /**
     * Connects the input socket unless it is already connected, and records start and result times
     * for the input link.
     */
    private void connect2Instance(final String inputUrl) {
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
        LogUtils.e(TAG, "start connect2Instance, retryTimes=" + mInstanceReconnectCount + ", inputUrl=" + inputUrl);
        mWebSocketManager.connect2Instance(inputUrl, new BaseWebSocketManager.SimpleInstanceConnectionHandler() {

            @Override
            public void onConnect(boolean isConnected) {
                LogUtils.i(TAG, "====start2Play====onConnect==Success");
                InputMethodUtil.hideInput();
                if (mRequestManager != null) {
                    mRequestManager.setResultNetData("input", "success", "", time);
                }
                // With input now reaching the instance, connected gamepads are announced. Clearing
                // the maintenance flag lets later disconnects reconnect again.
                onInstanceConnected();
                CountlyUtil.recordEvent("10021", "" + (System.currentTimeMillis() - time));
                SASS_SERVER_MAINTENANCE = false;
            }

            @Override
            public void onHeartBeatSuccess() {

            }

            // Clock-difference latency reports start only after the first successful clock sync.
            @Override
            public void onFirstDiffClockSuccess(long milliSeconds) {
                startReportClockDiffLatency();
            }

            @Override
            public void onClockDiffChange(long currentLatency, int clockDiffLevel) {

            }

            // Messages from the input socket go to the host and to onInputMessage, which handles
            // keyboard commands.
            @Override
            public void onTextMessage(String message) {
                if (mListener != null) {
                    mListener.onInputMessage(message);
                }
                BaseRtmpVideoView.this.onInputMessage(message);
            }

            // In the background a disconnect is ignored, and without network there is no
            // reconnect. Maintenance or game over also stops reconnects, and
            // isNeedRefreshStoken(0) chooses a token refresh instead. Otherwise the input socket
            // reconnects after 30 ms and mInstanceReconnectCount goes up; playPreparation resets
            // it.
            @Override
            public void onDisconnect(int code, String reason, boolean isCloudNormalClosed) {
                LogUtils.i(TAG, "====start2Play===onDisconnect===");
                if (isBackground) {
                    return;
                }
                String failTimes = mInstanceReconnectCount > 0 ? String.format(Locale.getDefault(), "第 %s 次重连失败", mInstanceReconnectCount) : "";
                ReportBaseError report = new ReportBaseError(code + "", reason + "," + failTimes);
                CountlyUtil.recordEvent("10022", JsonUtil.toJsonString(report));
                CountlyUtil.recordEvent("12049", JsonUtil.toJsonString(report));
                if (NetworkUtil.isNetworkConnected(getContext())) {
                    reason = StringUtils.replaceSpecialStr(reason);
                    if (mRequestManager != null) {
                        mRequestManager.setResultNetData("input", "fail", code + ":" + reason, time);
                    }
                    // 维护中或当前已退出则不重连
                    if (SASS_SERVER_MAINTENANCE || mPlayerState == STATE_GAME_OVER || mCurrentState == STATE_GAME_OVER) {
                        LogUtils.i(TAG, "==== connect2Instance can not reconnect cause 'SASS_SERVER_MAINTENANCE || mPlayerState == STATE_GAME_OVER || mCurrentState == STATE_GAME_OVER' ====");
                        return;
                    }
                    if (isNeedRefreshStoken(0)) {
                        LogUtils.d(TAG, "start2Play disconnect and refreshStoken");
                        resetState();
                        CountlyUtil.recordErrorEvent("input disconnected and refresh stoken");
                        disconnectSocketIo(true, false, false);
                        refreshStoken(0, "InstanceSocket connect lost", false);
                        return;
                    }
                    mInstanceReconnectCount++;
                    disconnectSocketIo(true, false, false);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connect2Instance(mVInputUrl);
                        }
                    }, 30);
                } else {
                    CountlyUtil.recordErrorEvent("input can not reconnect cause no network");
                    LogUtils.i(TAG, "==== connect2Instance can not reconnect cause no network ====");
                }
            }
        });
    }

    /**
     * Ends the session with a retry prompt. It stops the speed test, timers, player and sockets,
     * marks cloud service as not obtained, and stops the cloud service. It then reports status 29
     * with vappErrorTip, or the meta-info prompt when that is empty, using errorInfo as the error
     * code.
     */
    @Override
    public void showRetryPrompt(String errorCode, String errorInfo, String vappErrorTip) {
        LogUtils.i(TAG, "====showRetryPrompt===mOrientation = " + mOrientation);
        mPlayerState = STATE_SHOW_PROMPT;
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
        if (mRequestManager != null) {
            mRequestManager.stopCloudService();
        }
        if (TextUtils.isEmpty(vappErrorTip)) {
            // 如果为空，则展示默认的文案提示
            promptMsg = getMetaInfoByKey("prompt_hmcp_error");
        } else {
            promptMsg = vappErrorTip;
        }
        ErrorInfo info = new ErrorInfo().put("errorCode", errorInfo)
            .put("errorMessage", promptMsg);
        callbackHmcpError(info, 29);
        recordStopGameError(errorInfo, 0);
        sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, getContext().getString(R.string.privilin_hmcp_scene_request_err));
    }

    // Parses an incoming socket message and dispatches it by its operation code:
    // updates the player state and notifies the UI, listeners and scene state.
    @Override
    public void handleMessage(String message) {
        // Empty messages are recorded with code -1000 and dropped.
        if (TextUtils.isEmpty(message)) {

            CountlyUtil.recordEvent("12230", JsonUtil.toJsonString(new ReportBaseError("-1000", "empty")));
            return;
        }
        try {
            // Any parse or JSON failure below, including a missing field in a payload, is caught
            // at the end and recorded with code -1000, and the message is dropped.
            com.privilin.hmcp.beans.Message msg = JSON.parseObject(message, com.privilin.hmcp.beans.Message.class);

            LogUtils.e(TAG, "handleMessage: " + message);

            // Type 2 carries a service operation in its JSON payload; any other type goes to the
            // host through forwardMessageToApplication. The payload is reported Base64-encoded
            // before it is dispatched.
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
                    // object is a field, not a local, so each case that uses it builds a new
                    // JSONObject before filling it.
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
                        // Network diagnosis: ping and trace route run with the host and counts
                        // from the payload, and the trace goes toward mVideoUrl. Nothing happens
                        // before a stream URL exists. Missing data leaves an empty host and zero
                        // counts.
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
                        // Queue position. waitingUsersNum and the time string fill the meta-info
                        // template, and a non-empty errorMsg from the server replaces the
                        // template. The stream-URL timer is cancelled, and UI message 13 receives
                        // time, index, message, timeStr and queues (an empty list when absent).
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
                                mPlayerState = STATE_SHOW_PROMPT;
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
                        // Kicked: the session ends with status 11 and the server's error code and
                        // message.
                        case 2:
                            mPlayerState = STATE_SHOW_PROMPT;
                            //提示错误
                            isGetCloudServiceSuccess = false;
                            object = callbackHmcpError(new ErrorInfo().put("errorCode", errorCode)
                                    .put("errorMessage", errorMsg), 11);
                            release(object.toString());
                            resetState();
                            text = getContext().getString(R.string.privilin_hmcp_scene_no_operation);
                            sendSceneStopMessage((System.currentTimeMillis() - startPlayTime)/1000, text);
                            break;
                        // Service about to pause. A playing session only gets a toast with the
                        // time; otherwise the stop notice is shown and the state moves to prompt.
                        case 14: {
                            //暂停中
                            PauseServicePayload pauseServicePayload = JSON.parseObject(payload, PauseServicePayload.class);
                            String date = "";
                            if (pauseServicePayload != null && pauseServicePayload.data != null) {
                                date = pauseServicePayload.data.timeStr;
                            }
                            object = new JSONObject();
                            if (mPlayerState == STATE_PLAYING) {
                                text = getMetaInfoByKey("toast_saas_ready_to_stop", date);
                                object.put("errorMessage", text);
                                UiMessageSend(getCallbackData(17, object.toString()));
                            } else {
                                promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("tips_saas_to_stop"));
                                object.put("errorMessage", promptMsg);
                                UiMessageSend(getCallbackData(17, object.toString()));
                                mPlayerState = STATE_SHOW_PROMPT;
                            }
                            sendSceneMaitMessage(getContext().getString(R.string.privilin_hmcp_scene_soon));
                        }
                        break;
                        // Service stopped. The notice is sent in every state, but the state
                        // changes to prompt only if the session is not playing.
                        case 15:
                            //停服
                            promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("tips_saas_to_stop"));
                            object = new JSONObject();
                            object.put("errorMessage", promptMsg);
                            UiMessageSend(getCallbackData(18, object.toString()));
                            if (mPlayerState != STATE_PLAYING) {
                                mPlayerState = STATE_SHOW_PROMPT;
                                sendSceneMaitMessage(getContext().getString(R.string.privilin_hmcp_scene_soon));
                            }
                            break;
                        case 13:
                            LogUtils.i(TAG, "===================OPERATION_RESUME_SAAS_SERVER===============");
                            break;
                        // Maintenance. SASS_SERVER_MAINTENANCE stops input-socket reconnects in
                        // connect2Instance until a later successful connect clears it. Playback
                        // stops only when the payload carries an end time.
                        case 16: {
                            //维护中
                            SASS_SERVER_MAINTENANCE = true;
                            StopServicePayload stopServicePayload = JSON.parseObject(payload, StopServicePayload.class);
                            if (stopServicePayload != null && stopServicePayload.data != null) {
                                promptMsg = chooseMsg(errorMsg, StringUtils.replaceString(getMetaInfoByKey("tips_saas_already_stopped"),
                                    stopServicePayload.data.endTimeText));
                                mPlayerState = STATE_SHOW_PROMPT;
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
                        // Game over. UI message 15 says whether the server ended the game. Only a
                        // server-side finish releases the session; otherwise only a timeout scene
                        // is reported and the session stays.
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
                                    mPlayerState = STATE_GAME_OVER;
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
                        // Same game opened elsewhere: the game is over and the host gets status
                        // 27.
                        case 21:
                            mPlayerState = STATE_GAME_OVER;
                            promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("toast_open_same_game"));
                            object = callbackHmcpError(new ErrorInfo().put("errorCode", errorCode)
                                    .put("errorMessage", promptMsg), 27);
                            release(object.toString());
                            text = getContext().getString(R.string.privilin_hmcp_scene_multi_inst);
                            sendSceneStopMessage((System.currentTimeMillis() - startPlayTime)/1000, text);
                            break;
                        // Forced offline: the game is over and the host gets status 24.
                        case 22:
                            mPlayerState = STATE_GAME_OVER;
                            promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("tips_forced_offline_action"));
                            object = callbackHmcpError(new ErrorInfo().put("errorCode", errorCode)
                                    .put("errorMessage", promptMsg), 24);
                            release(object.toString());
                            text = getContext().getString(R.string.privilin_hmcp_scene_token_expire);
                            sendSceneStopMessage((System.currentTimeMillis() - startPlayTime)/1000, text);
                            break;
                        // No-input warning: the remaining time in data.ahead fills the toast
                        // template and goes to the UI as message 36.
                        case 40: {
                            PlayStreamPayload playStreamPayload1 = JSON.parseObject(payload, PlayStreamPayload.class);
                            PlayStreamPayloadData data4 = playStreamPayload1.data;
                            if (data4 != null) {
                                object = new JSONObject();
                                object.put("noInputRemainingTime", data4.ahead);

                                String messageStr = StringUtils.replaceString(getMetaInfoByKey("toast_reminder_no_input"), "" + data4.ahead);
                                object.put("message", messageStr);
                                UiMessageSend(getCallbackData(36, object.toString()));
                            }
                        }
                        break;
                        // The user must choose whether to queue. The state resets, cloud service
                        // counts as not obtained, and UI message 7 gets the position, time and
                        // queues.
                        case 6: {
                            SendSceneState.needWait(getContext(), mListener);
                            mPlayerState = STATE_DEFAULT;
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
                                mPlayerState = STATE_SHOW_PROMPT;
                            }
                        }
                        break;
                        // Queue too long: UI message 10 gets the text and queues, then the sockets
                        // are closed.
                        case 7: {
                            mPlayerState = STATE_SHOW_PROMPT;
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
                        // Instance crashed: the cloud state goes to 2, refresh and reconnect
                        // timers are cancelled, and the player stops.
                        case 8: {
                            curCloudServiceState = 2;
                            CloudStateSend(curCloudServiceState);
                            cancelRefreshStokenTask();
                            stopPlay();
                        }
                        break;
                        // Waiting for an instance to be assigned: the prompt goes to UI message 16
                        // and mCurResolution is cleared.
                        case 9://分配实例,等待分配
                            mPlayerState = STATE_SHOW_PROMPT;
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
                        // Instance request failed: the state resets and the waiting UI message 8
                        // is shown again.
                        case 11://申请实例失败
                            mPlayerState = STATE_DEFAULT;
                            UiMessageSend(getCallbackData(8, ""));
                            text = getContext().getString(R.string.privilin_hmcp_scene_wait);
                            sendSceneChangedMessage(text, null);
                            mCurResolution = null;
                            break;

                        case 12:
                            LogUtils.e(TAG, "timeframe===================OPERATION_SWITCHING_RESOLUTION===============");
                            break; //清晰度切换
                        // Stream URL (5) and control obtained (55) share the start path. The
                        // stream-URL timer is cancelled. For 55 the result is reported first (code
                        // 0 means success) and the resolution list is refreshed. The first payload
                        // after apk type 1 turns sound and video on and reports a first frame. The
                        // payload is prepared only while curConnectState is 0, so a repeated URL
                        // during a running session is ignored.
                        case 5:
                        case 55: {
                            mPlayerState = STATE_DEFAULT;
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
                        // Control exchange. A payload with video, audio and input URLs restarts
                        // the player on the new stream: restore false means control was handed
                        // over, and true means it came back, so the state returns to playing.
                        // Without valid URLs only the failure is reported and the state returns to
                        // playing.
                        case 57: {
                            // 切换控制权
                            mPlayerState = STATE_DEFAULT;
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
                                    mPlayerState = STATE_PLAYING;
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
                            mPlayerState = STATE_PLAYING;
                        }
                        break;
                        case 100: {
                            LogUtils.e(TAG, "===================OPERATION_DEBUG_SWITCH===============");
                        }
                        break;
                        // Living start result: code 0 means success. A payload without a code
                        // field fails while unboxing and ends in the outer catch, so the listener
                        // hears nothing.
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
                        // Pin code result: on success the master id and pin are read from the
                        // payload data.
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
                        // Control lost to another device: playback stops, the state becomes 5, and
                        // the session is torn down.
                        case 54:
                            CountlyUtil.recordEvent("13315");
                            controlLost(JSON.parseObject(payload, PlayStreamPayload.class));
                            break;
                        // Countdown of remaining play time, sent to UI message 30.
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
                        // Elapsed play time goes to the UI only when isShowTime is set.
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
                        // Cloud environment change: the reason and error fields are passed to
                        // doStateChangeReason as a JSON string. The local object shadows the field
                        // with the same name.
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
                // Messages that are not operations are reported with type "1" whatever their real
                // type.
                CountlyUtil.recordEvent("12054", JsonUtil.toJsonString(new ReportSaasWSMessage("1", "", StringUtils.encodeToBase64String(msg.payload))));
                forwardMessageToApplication(msg);
            }
        } catch (Exception e) {
            // Catching Exception here keeps one bad message from breaking the socket callback.
            LogUtils.e(TAG, e.getLocalizedMessage());
            CountlyUtil.recordEvent("12230", JsonUtil.toJsonString(new ReportBaseError("-1000", e.getMessage())));
        }
    }

    /**
     * 云厅环境异常处理
     */
    private void doStateChangeReason(String data) throws JSONException {
        // Ends the session with status 42. The UI callback is sent before errorCode is added, so
        // only release() receives the error code. errorMsg falls back to the game-over prompt.
        com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(data);
        object = new JSONObject();
        /**
         * 云厅异常 释放资源 告知玩家 退出sdk
         */
        object.put("status", 42);
        object.put("stateChangeReason", jsonObject.getString("stateChangeReason"));
        promptMsg = chooseMsg(jsonObject.getString("errorMsg"), getMetaInfoByKey("prompt_game_over"));
        object.put("errorMsg", promptMsg);
        UiMessageSend(getCallbackData(42, object.toString()));
        object.put("errorCode", jsonObject.getString("errorCode"));
        release(object.toString());
        mPlayerState = STATE_GAME_OVER;
        sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, getContext().getString(R.string.privilin_hmcp_scene_open_api_release_instance));
    }

    /**
     * Handles the stream payload. A null payload marks the URL as missing. Otherwise the retry
     * counters restart at 0, and a stream type other than "RTMP" goes to changeStreamType. For
     * RTMP the URLs, display info, living capability, resolution and encryption are stored, and
     * curConnectState becomes 1 unless the session is paused (5). Playback starts at once if cloud
     * service was already reported (curCloudServiceState 2).
     */
    @Override
    public void playPreparation(int apkType, PlayStreamPayloadData d) {
        if (d == null) {
            cloudPlayInfo.isGetStreamUrlSuccess = false;
            return;
        } else {
            cloudPlayInfo.isGetStreamUrlSuccess = true;
        }
        LogUtils.i(TAG, "reset mRefreshStokenCount: " + mRefreshStokenCount + " -> 0"
                + "reset mInstanceReconnectCount: " + mInstanceReconnectCount + " -> 0"
                + "reset mInstanceWsReconnectCount: " + mInstanceWsReconnectCount + " -> 0");
        mRefreshStokenCount = 0;
        mInstanceReconnectCount = 0;
        mInstanceWsReconnectCount = 0;
        cloudPlayInfo.isMatchStreamType = "RTMP".equals(d.streamType);
        if (!cloudPlayInfo.isMatchStreamType) {
            //流类型不一致时切换拉流类型
            cloudPlayInfo.setWebSocketManager(null);
            changeStreamType(apkType, d);
            return;
        }

        if (!cloudPlayInfo.isMatchStreamType) {
            //流类型不同时断开连接,并告知玩家播放异常
            CountlyUtil.recordErrorEvent("play preparation error, cause sdk stream type is RTMP, saas return stream type is "
                    + d.streamType + ", is not match");
            if (mRequestManager != null) {
                mRequestManager.dis2Access();
            }
            object = new JSONObject();
            try {
                object.put("errorMessage", getString(R.string.steam_type_not_match));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UiMessageSend(getCallbackData(40, object.toString()));
            return;
        }

        this.currentApkType = apkType;
        mVideoUrl = d.videoUrl;
        mAudioUrl = d.audioUrl;
        mVInputUrl = d.inputUrl;
        screenUrl = d.screenUrl;
        // Display info goes to UI message 44: sdkDisplayInfo as given, or else the idc id and
        // name. A malformed sdkDisplayInfo sends an empty object.
        if ((!TextUtils.isEmpty(d.idcId) && !TextUtils.isEmpty(d.idcName)) || d.sdkDisplayInfo != null) {
            JSONObject obj = new JSONObject();
            try {
                if (d.sdkDisplayInfo != null) {
                    obj = new JSONObject(d.sdkDisplayInfo);
                } else {
                    obj.put("idcId", d.idcId);
                    obj.put("idcName", d.idcName);
                }
            } catch (JSONException e) {
            }
            UiMessageSend(getCallbackData(44, obj.toString()));
        }

        markWebSocketUrlTimeStamp();
        checkHangUpTask();
        LogUtils.d(TAG, "==playPreparation->mVideoUrl=" + mVideoUrl);
        LogUtils.d(TAG, "==playPreparation->mAudioUrl=" + mAudioUrl);
        LogUtils.d(TAG, "==playPreparation->mVInputUrl=" + mVInputUrl);
        LogUtils.d(TAG, "==playPreparation->screenUrl=" + screenUrl);
        setSupportLiving(d.supportLiving);
        // Example: "1280x720" gives width 1280 and height 720. A value without exactly one x is
        // ignored, and a part that is not a number throws NumberFormatException out of this
        // method.
        screenResolution = d.resolutionInfo == null ? "" : d.resolutionInfo.resolution;
        if (!TextUtils.isEmpty(screenResolution)) {
            String[] temp = screenResolution.split("x");
            if (temp.length == 2) {
                streamHeight = Integer.parseInt(temp[1]);
                streamWidth = Integer.parseInt(temp[0]);
            }
        }
        encryption = d.encryption;
        String goodsUrl = URLEncoder.encode(mVideoUrl);
        CountlyUtil.recordEvent("12044", JsonUtil.toJsonString(new ReportGetStreamSuc("videoUrl=" + goodsUrl + "; apkType = " + apkType + "; " + currentStatusInfo(), "rtmp")));
        if (curConnectState != 5) {
            curConnectState = 1;
        }
        LogUtils.e(TAG, "playPreparation() curCloudServiceState : " + curCloudServiceState + " apkType : " + apkType);
        if (curCloudServiceState == 2) {
            syncSpeedVsPlay();
        }
        internalPlayPreparation(apkType, d);
    }

    /**
     * Starts the stream-URL timeout unless the view is in the background.
     */
    @Override
    public void waitStreamUrl(String cloudId) {
        if (!isBackground) {
            createTimer(cloudId);
        }
    }

    /**
     * 关闭视频;
     */
    protected void turnOffVideo() {
        turnOffVideo = true;
        showScreenCover();
    }

    /**
     * 打开视频
     */
    protected void turnOnVideo() {
        turnOffVideo = false;
        hideScreenCover();
    }

    /**
     * Clock-difference reports stop together with the player.
     */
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
    protected void setSupportLiving(int status) {
        //状态为：0为不支持，1为支持，其他为未知
        switch (status) {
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

    /**
     * sdk 运行中状态等待时发送消息
     */
    private void sendSceneMaitMessage(String progress) {
        // Scene messages use localized resource strings as their JSON keys.
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_progress), progress);
        sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_mait), jsonObject.toJSONString());
    }

    /**
     * 发送游戏重启场景消息
     */
    private void sendSceneGameRestart() {
        sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_game_restart), "");
    }

    /**
     * sdk 停止运行时发送消息
     */
    @Override
    public void sendSceneStopMessage(long interval, String reason) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_interval), interval);
        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_reason), reason);
        sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_stop), jsonObject.toJSONString());
    }

    /**
     * 超时时发送消息
     */
    private void sendSceneTimeoutMessage(long interval) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_interval), interval);
        sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_timeout), jsonObject.toJSONString());
    }

    /**
     * 切换码率失败时发送消息
     */
    private void sendSceneCredError() {
        // Failed-switch report: result 0, the requested resolution id, and the current peak
        // bitrate (empty when there is no current resolution).
        String currentBitRate = mCurResolution != null ? mCurResolution.peakBitRate : "";
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_result), 0);
        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_cur_id), mSetResolution.id);
        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_cur_rate), currentBitRate);
        sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_cred), jsonObject.toJSONString());
    }

    /**
     * Cancels only the stream-URL timer; cancelRefreshStokenTask cancels the refresh and reconnect
     * timers.
     */
    protected void cleanTimer() {
        cancelTimer(mTimeOutTask);
        LogUtils.e("mTimeOutTask", "cleanTimer");
    }

    /**
     * Timeout of Constants.VIDEO_URL_TIMER_INTVAL seconds. The cloud id becomes the rootCause
     * reported on timeout.
     */
    protected void createTimer(String cloudId) {
        LogUtils.e("mTimeOutTask", "schedule");
        startTimer(Constants.VIDEO_URL_TIMER_INTVAL * 1000, Constants.VIDEO_URL_TIMER_INTVAL * 1000, 2, cloudId);
    }

    /**
     * Cloud service obtained. If the stream URL is already there (curConnectState 1), playback
     * starts now; otherwise the cloud state is set to 2 so playPreparation starts it. A given
     * resolution id is stored, and the list is refreshed without a success prompt.
     */
    @Override
    public void onGetCloudServiceSuccess(String cloudId, boolean isNeedShowToast, String currenteResolutionID) {
        LogUtils.i(TAG, curConnectState + "==onGetCloudServiceSuccess===" + cloudId + "====isNeedShowToast===" + isNeedShowToast + " ===mBitRate = " + mBitRate);
        isGetCloudServiceSuccess = true;
        mIsFirstGetCloudService = isNeedShowToast;
        if (curConnectState == 1) {
            syncSpeedVsPlay();
        } else {
            curCloudServiceState = 2;
            CloudStateSend(2);
        }
        if (!TextUtils.isEmpty(currenteResolutionID)) {
            this.currenteResolutionID = currenteResolutionID;
            CountlyUtil.mResolutionID = currenteResolutionID;
            setResolutionList(mHmcpManager.getResolutionDatas(), this.currenteResolutionID, false);
        }
    }

    @Override
    public void onReceiveMetaInfos(final int type,
                                   final HashMap<String, String> infos,
                                   final List<TipsInfo> tipsInfo,
                                   final Map<String, List<ResolutionInfo>> mResolutionList,
                                   List<IntroImageInfo> infosList) {
        LogUtils.i(TAG, "--------------onReceiveMetaInfos--------" + mAppName);
        super.onReceiveMetaInfos(type, infos, tipsInfo, mResolutionList, infosList);
        // Only the one type value shown is handled here; other types stop after the superclass
        // call.
        if (type != -16711936) return;
        this.mMetaInfos = infos;
        this.mTipsInfo = tipsInfo;
        // Only RTMP resolutions are kept; a map without an RTMP entry leaves the list null.
        this.mResolutionList = mResolutionList.get("RTMP");
        if (infosList != null && infosList.size() > 0) {
            //取第一张介绍图
            mIntroImageInfo = infosList.get(0);
        }
        // The speed test starts once the meta info is known, because its URL comes from there; the
        // key mapping is read from the meta info as well.
        speedTest();
        UiMessageSend(getCallbackData(33, ""));
        String localkeyMapping = getMetaInfoByKey("key_map_content_tv");
        LogUtils.i(TAG, "--------------onReceiveMetaInfos--------" + localkeyMapping);
        initButtonMappings(localkeyMapping);
    }

    @Override
    public void onResponse(int type, final String message) {
        switch (type) {
            //webSocket断链后重连时执行;
            case 0:
                // Type 0: the access socket reconnected, so a token refresh runs at once.
                LogUtils.e(TAG, "--------------connect2Access---------refreshStoken--");
                refreshStoken(0, "connect2Access Success type OPTYPE_REFRESH");
                break;
            //webSocket连接成功适，执行登陆;
            case 1:
                if (!isGameStart) {
                    UiMessageSend(getCallbackData(8, ""));
                }
                break;
            //关闭webSocket;
            case -1:
                // Type -1: the access socket closed. Below 5 attempts a reconnect is scheduled
                // after 2 s, but only before a prompt or game over. At 5 the session fails with
                // 100099001 (plus -cloudId), reported as a control failure in control mode.
                // Example: five reconnects that never reach a heartbeat raise the count to 5, so
                // the sixth close fails.
                if (!isBackground) {
                    if (mWsReconnectCount < 5) {
                        LogUtils.e(TAG, "--------------connect2Access---------refresh after 1s--" + mPlayerState + " mWsReconnectCount = " + mWsReconnectCount);
                        if (mPlayerState <= STATE_PLAYING) {
                            reconnectAccess("access disconnect " + message);
                        }
                    } else {
                        String errorCode = "100099001";
                        if (mRequestManager != null) {
                            if (!TextUtils.isEmpty(mRequestManager.getCloudId())) {
                                errorCode = errorCode + "-" + mRequestManager.getCloudId();
                            }
                        }
                        if (isGetContron) {
                            getContronResult(false, errorCode);
                        } else {
                            showRetryPrompt("prompt_hmcp_error", errorCode, getResources().getString(R.string.privilin_hmcp_net_timeout));
                        }
                        CountlyUtil.recordEvent("12050");
                    }
                }
                break;
            //心跳数据成功后，执行方法;
            case 2:
                LogUtils.e(TAG, "--------------connect2Access---------heartBeatSuccess--");
                // A heartbeat proves the link works, so the reconnect count starts again from 0.
                mWsReconnectCount = 0;
                break;

            //云厅状态改变
            case 3:
                try {
                    doStateChangeReason(message);
                } catch (JSONException e) {
                    LogUtils.e(TAG, e.getLocalizedMessage());
                }
                break;

            //播放过程中切换拉流类型（如RTC转为RTMP拉流），sdk重新播放流
            case 4:
                doSwitchStreamType();
                break;

            //切换分辨率返回失败;
            case 201:
                onSwitchResolutionError();
                break;
            default:
                break;
        }
        // Type 102 with the minimum-bitrate marker warns that the speed is too low and ends the
        // scene. This check runs after the switch, which has no case for 102.
        if (type == 102) {
            if (message.equals(Constants.MINIMUM_BITRATE)) {
                UiMessageSend(getCallbackData(26, getMetaInfoByKey("toast_speed_lower_bitrate")));
                sendSceneStopMessage(0, getContext().getString(R.string.privilin_hmcp_scene_start_less_minimum));
            }
        }
    }

    /**
     * Continues playback after the stream type changed. It reconnects access, treats the stored
     * hand-over as cloud service success, prepares its stream payload, and asks the UI to refresh
     * the resolution list (message 43). Missing data sends UI message 29 instead.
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
        if (mRequestManager != null) {
            mRequestManager.connect2Access(0, false);
        }
        onGetCloudServiceSuccess(switchStreamTypeData.mCloudId, true, switchStreamTypeData.resolutionId);
        curCloudServiceState = 2;
        playPreparation(currentApkType, switchStreamTypeData.playData);
        JSONObject object = new JSONObject();
        try {
            object.put("switchResolutionList", true);
            if (switchStreamTypeData.playData.resolutionInfo != null) {
                object.put("defaultChoiceId", switchStreamTypeData.playData.resolutionInfo.id);
            }
        } catch (JSONException e) {
        }
        UiMessageSend(getCallbackData(43, object.toString()));
    }

    /**
     * 切换分辨率返回错误或者超时;
     */
    private void onSwitchResolutionError() {
        // After a failed switch the UI list is set back to the current resolution id, and the
        // failure is reported.
        CloudStateSend(3);
        setResolutionList(mHmcpManager.getResolutionDatas(), currenteResolutionID, false);
        callbackSwitchResolutionFailed();
    }

    /**
     * 切流返回错误或者超时;
     */
    private void callbackSwitchResolutionFailed() {
        sendSceneCredError();
        UiMessageSend(getCallbackData(21, ""));
    }

    @Override
    public void release() {
        release("null");
    }

    /**
     * Releases the session. The string "null" marks a release by the app (stopByApp 1); any other
     * string is error JSON whose errorCode is recorded, and a non-JSON string leaves the code
     * empty.
     */
    @Override
    public void release(String errorCodeAndCloudId) {
        cloudPlayInfo.reset();
        recordLifeCycleEvent("release: " + errorCodeAndCloudId);
        LogUtils.i(TAG, "==release===");
        CountlyUtil.recordEvent("12053", "1 ; " + currentStatusInfo());
        String errorCode = "";
        try {
            errorCode = new JSONObject(errorCodeAndCloudId).getString("errorCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isUserActiveRelease = "null".equals(errorCodeAndCloudId);
        recordStopGameError(errorCode, isUserActiveRelease ? 1 : 0);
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
    }

    /**
     * ack 0 marks a message for the host, and status 200 in its payload reports the virtual
     * gamepad as the input device. Any other ack confirms a message this side sent, which is then
     * removed from the resend list.
     */
    private void forwardMessageToApplication(com.privilin.hmcp.beans.Message msg) {
        LogUtils.i(TAG, "forwardMessageToApplication==ack==> " + msg.ack);
        if (msg.ack == 0) {
            LogUtils.i(TAG, "notify application");
            if (mListener != null) {
                mListener.onMessage(msg);
            }
            if (!TextUtils.isEmpty(msg.payload)) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.payload);
                    int status = jsonObject.optInt("status", 0);
                    if (status == 200) {
                        sendInputDevice(4, 3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            LogUtils.i(TAG, "this message is send by server, remove message from resend list");
            if (mMessageManager != null) mMessageManager.removeSendMessage(true, msg);
        }
    }

    /**
     * Turns touches into normalized mouse messages: down is 1, up is 2, move is 3. Nothing is
     * handled before playback, so touches pass to other views. Move and cancel send inside the
     * switch for each pointer; other actions send once at the end.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isPlaying()) {
            return false;
        }
        AbsIjkVideoView.FPoint movePoint = null;
        int action = MotionEventCompat.getActionMasked(event);
        int sendAction;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                sendAction = 1;
                LogUtils.d(TAG, "ACTION_DOWN");
                // Down points are stored per pointer id in mHistoryPoints.
                movePoint = calculatePoint(event);
                int pointerId = event.getPointerId(event.getActionIndex());
                mHistoryPoints.put(pointerId, movePoint);
                break;
            case MotionEvent.ACTION_UP:
                sendAction = 2;
                LogUtils.d(TAG, "ACTION_UP");
                // An up first sends a move to the release point inside calculateUpPointer, then
                // the lift is sent at the end.
                movePoint = calculateUpPointer(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                sendAction = 1;
                LogUtils.d(TAG, "ACTION_POINTER_DOWN");
                movePoint = calculatePoint(event);
                pointerId = event.getPointerId(event.getActionIndex());
                mHistoryPoints.put(pointerId, movePoint);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                sendAction = 2;
                LogUtils.d(TAG, "ACTION_POINTER_UP");
                movePoint = calculateUpPointer(event);
                break;
            case MotionEvent.ACTION_MOVE:
                sendAction = 3;
                LogUtils.d(TAG, "ACTION_MOVE");
                try {
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        pointerId = event.getPointerId(i);
                        movePoint = calculatePoint(event, i);
                        sendMotionEvent(3, movePoint);
                        mHistoryPoints.put(pointerId, movePoint);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Cancel sends a move and a lift once per pointer, each at the position of the action
            // pointer.
            case MotionEvent.ACTION_CANCEL:
                sendAction = 2;
                LogUtils.d(TAG, "ACTION_CANCEL " + MotionEventCompat.getActionIndex(event));
                for (int i = 0; i < event.getPointerCount(); i++) {
                    movePoint = calculateUpPointer(event);
                    sendMotionEvent(2, movePoint);
                }
                break;
            default:
                sendAction = 0;
                break;
        }
        if (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_CANCEL) {
            sendMotionEvent(sendAction, movePoint);
        }
        return true;
    }

    /**
     * Sends a move to the lift point before returning it, so the instance sees the final position
     * before the lift.
     */
    private AbsIjkVideoView.FPoint calculateUpPointer(MotionEvent event) {
        AbsIjkVideoView.FPoint movePoint = calculatePoint(event);
        sendMotionEvent(3, movePoint);
        LogUtils.d(TAG, "send movePoint : " + movePoint);
        return movePoint;
    }

    /**
     * Maps a pointer to [0, 1) relative to the render view. In landscape it is (x - left) / width
     * and (y - top) / height; for example x 540 on a 1080-wide view at 0 gives 0.5. Portrait swaps
     * the axes: x comes from y and y from the inverted x, each measured from the centred video.
     * formatValue clamps negatives to 0 and values of 1 or more to 0.9999.
     */
    private AbsIjkVideoView.FPoint calculatePoint(MotionEvent event, int pointerIndex) {
        float surfaceX = MotionEventCompat.getX(event, pointerIndex);
        float surfaceY = MotionEventCompat.getY(event, pointerIndex);
        Point viewSize = new Point();
        viewSize.x = mRenderView.getView().getMeasuredWidth();
        viewSize.y = mRenderView.getView().getMeasuredHeight();
        float x1 = mRenderView.getView().getX();
        float y1 = mRenderView.getView().getY();
        LogUtils.d(TAG, x1 + ", " + y1 + ", " + surfaceX + ", " + surfaceY + ", " + viewSize.x + ", " + viewSize.y);

        float bottom = mRenderView.getView().getBottom();
        float right = mRenderView.getView().getRight();
        float p, q;
        if (mOrientation == ScreenOrientation.PORTRAIT) {
            p = surfaceY - ((y1 + bottom - viewSize.x) / 2);
            q = surfaceX - ((x1 + right - viewSize.y) / 2);
            p = formatValue((p / viewSize.x) * 100.0f / 100);
            q = formatValue(((viewSize.y - q) / viewSize.y) * 100 / 100);
        } else {
            p = surfaceX - x1;
            q = surfaceY - y1;
            p = formatValue((p / viewSize.x) * 100.0f / 100);
            q = formatValue((q / viewSize.y) * 100 / 100);
        }
        AbsIjkVideoView.FPoint movePoint = new AbsIjkVideoView.FPoint();
        movePoint.x = p;
        movePoint.y = q;
        return movePoint;
    }

    /**
     * Uses the pointer that caused the current down or up action.
     */
    private AbsIjkVideoView.FPoint calculatePoint(MotionEvent event) {
        int pointerIndex = MotionEventCompat.getActionIndex(event);
        return calculatePoint(event, pointerIndex);
    }

    /**
     * 判断网络变化的状态;
     */
    private void notifyNetworkChanged() {
        // Error path for a lost network; it returns at once while the network is fine. The host
        // gets status 6 and onPlayerError with a message such as "<timeout
        // text>[100099011-<cloudId>]". Then playback, downloads and refresh timers stop and the
        // state moves to prompt.
        if (isNetworkOk) return;
        LogUtils.i(TAG, "===notifyNetworkChanged " + " showNetworkErrorPrompt  = " + getMetaInfoByKey("prompt_network_unavailable"));
        String errorCode = "100099011";
        if (mRequestManager != null) {
            if (!TextUtils.isEmpty(mRequestManager.getCloudId())) {
                errorCode = errorCode + "-" + mRequestManager.getCloudId();
            }
        }
        errorCode = getResources().getString(R.string.privilin_hmcp_net_timeout) + "[" + errorCode + "]";
        callbackHmcpError(new ErrorInfo().put("errorCode", "100099011")
                        .put("errorMessage", getResources().getString(R.string.privilin_hmcp_net_timeout))
                        .put("errorMsg", errorCode)
                , 6);

        if (mListener != null) {
            mListener.onPlayerError(errorCode,
                    this.getResources().getString(R.string.privilin_hmcp_net_timeout));
        }
        if (mCloudFileManager != null) {
            mCloudFileManager.cancel(CloudOperation.DOWNLOAD);
        }
        stopPlay(false);
        resetState();
        cancelRefreshStokenTask();
        sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, getContext().getString(R.string.privilin_hmcp_scene_network_off));
        mPlayerState = STATE_SHOW_PROMPT;
    }

    /**
     * 启动游戏
     *
     * @param isAhead 是否需要抢跑
     */
    @Override
    public void startPlay(boolean isAhead) {

        mIsAhead = isAhead;

        // With a request manager the ahead flag goes along with a replay; without one a fresh
        // start runs.
        if (mRequestManager != null) {
            mRequestManager.setIsAhead(isAhead);
            rePlay();
        } else {
            startPlay();
        }

    }

    /**
     * Clamps both coordinates into [0, 1] and sends "mouse:action:x,y" with four decimals.
     * Locale.US keeps a dot as the decimal separator. For example, action 1 at (0.5, 1.2) sends
     * mouse:1:0.5000,1.0000. The point passed in is changed in place.
     */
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

        // The resolution id is reset before the test, so the reported value shows that none is
        // chosen yet.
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
                        // The result is handled on mHandler. A stop during the test clears
                        // mAppName, and the result is then dropped.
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

    /**
     * Returns the active network type, or -1 when there is none, and sets isNetworkOk as a side
     * effect. Callers treat a negative value as no network.
     */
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

    /**
     * Applies a finished speed test. A positive speed is smoothed into mSpeed; otherwise it is
     * only recorded. mBitRate takes the value of mSpeed. When Constants.PLAY_PREPARE is already
     * set, a non-zero rate that ConfigUtil.isAllowedPlay rejects ends the session with status 26
     * and error 100099003; when it is not set, it is set now.
     */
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

                mPlayerState = STATE_GAME_OVER;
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
        // mSpeed starts as the raw speed, and with samples SpeedGather adjusts it using their
        // standard deviation. The recorded value lists raw speed, adjusted speed, deviation,
        // median, quarter, resolution id, an empty field and the sample list, separated by commas.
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

    /**
     * Starts playback once both halves are ready. The cloud state moves to 3 first in every case.
     * start2Play runs only when the stream URL is waiting (curConnectState 1) and the game is not
     * over; afterwards curConnectState is 3, so a second call does nothing.
     */
    public void syncSpeedVsPlay() {
        CloudStateSend(3);
        curCloudServiceState = 3;
        LogUtils.i(TAG, mIsFirstGetCloudService + ":" + mPlayerState + "--------------- = syncSpeedVsPlay = " + mBitRate + "=curConnectState=" + curConnectState);

        if ((curConnectState != 1)) {
            return;
        }
        if (mPlayerState == STATE_GAME_OVER) {
            return;
        }
        start2Play();
        curConnectState = 3;

    }

    /**
     * The server's text wins; the local fallback is used when it is empty or null.
     */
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
        // Living capability goes back to unknown until the next stream payload reports it.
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

    /**
     * Switches to a given resolution. It fails during an exchanged control, without a request
     * manager, or when the pre-check refuses, and a null resolution returns false. On success the
     * sockets are dropped, the switch is requested, and a scene message reports the source and
     * target bitrate and whether the switch was automatic.
     */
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
            // After a manual switch mBitRate is calculated again. mSwitchAuto is cleared after
            // every switch, so the next one counts as manual unless it is set again.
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
        // Calls playInternal directly, so the mAppName guard of the private play overloads does
        // not apply here.
        recordLifeCycleEvent("play");
        this.playInternal();
    }

    /**
     * 播放游戏
     */
    @Override
    public void startPlay() {
        // Runs SDK init again, then the private play with the stored parameters. The stored game
        // name is moved into a local and mAppName cleared, because play only starts when no name
        // is set. No network reports 100099011, and an init failure is only logged.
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
            // The host's listener is wrapped. On success a non-empty cToken from the bundle
            // replaces mToken, so later play requests use it.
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

        // QR login data. The stream URLs are included only when Constants.GET_QR_CODE_DATA is set.
        // Encryption and orientation are included in every case, with 0 for landscape and 1 for
        // any other orientation.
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
        // null unless Constants.GET_INPUT is set.
        return Constants.GET_INPUT ? mVInputUrl : null;
    }

    /**
     * 提供开发者主动调用进入排队的方法
     */
    @Override
    public void entryQueue() {
        // Joins the queue when the request pre-check allows it. Otherwise the host gets status 29
        // with 100201005 (plus -cid) and the pre-check message.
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
        // Only records the event; no request is sent.
        CountlyUtil.recordEvent("10039");
    }

    @Override
    public CloudPlayInfo getCloudPlayInfo() {
        return cloudPlayInfo;
    }

    /**
     * Keeps one timer per type: every call cancels the running timer of its type before creating a
     * new one. Type 0 is token refresh, 1 is access reconnect, and 2 is the stream-URL timeout,
     * the only one that uses tips, as its cause. Other types do nothing.
     */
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

    /**
     * null when there is no request manager.
     */
    @Override
    public ArrayList getNetText() {
        if (mRequestManager != null) {
            return mRequestManager.getNetText();
        }
        return null;
    }

    /**
     * Needs a request manager and a measured clock difference. FPS and bitrate are given per
     * period; for example mPlayerFPS 300 over mFPSPeriod 5 gives 60. A zero period leaves that
     * value unset.
     */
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

    /**
     * Latency is 0 until the player is playing and a clock difference has been measured; negative
     * delays are reported as 0.
     */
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

    /**
     * The status code is added only for a non-zero finish code.
     */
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

    /**
     * null until a delay report manager exists.
     */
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
        // Only values in (0, 1] are applied. The brightness is set through the main handler
        // because it changes the activity window.
        if (Constants.SCREEN_BRIGHTNESS > 0 && Constants.SCREEN_BRIGHTNESS <= 1) {
            Message msg = Message.obtain();
            msg.what = MSG_SET_SCREEN_BRIGHTNESS;
            msg.obj = Constants.SCREEN_BRIGHTNESS;
            mHmcpHandler.sendMessage(msg);
        }
    }

    /**
     * 设置当前屏幕亮度
     */
    private void setScreenBrightness(float screenBrightness) {
        // The context must be an Activity; otherwise the cast fails and the exception is only
        // printed.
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
        // Reads the system brightness (0 to 255) and scales it to 0..1; for example 128 gives
        // about 0.502. A failed read gives 0.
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

    /**
     * Handles keyboard commands from the instance. "IME:StartIM" registers the keyboard listener
     * once, applies type and orientation from the colon-separated fields at index 3 and 4, and
     * shows the soft keyboard. "stopIM" hides it.
     */
    protected void onInputMessage(String msg) {
        LogUtils.i(TAG, "====onInputMessage=====" + msg);

        if (TextUtils.isEmpty(msg)) {
            LogUtils.e(TAG, "onInputMessage: no Message");
            return;
        }

        if (msg.startsWith("IME:StartIM")) {//开启键盘

            if (!isStartIM) {//是否开启监听
                initKeyboardListener();
                isStartIM = true;
            }

            try {
                // Example: "IME:StartIM:a:129:0" splits into five parts, with type 129 and
                // direction 0. Fewer than five parts skip type and direction but still show the
                // keyboard.
                String[] s1 = msg.split(":");
                if (s1.length > 4) {
                    String type = s1[3];
                    String direction = s1[4];

                    if (!TextUtils.isEmpty(type)) {
                        LogUtils.i(TAG, "原 键盘类型" + ":" + type);
                        LogUtils.i(TAG, "键盘方向" + ":" + direction);
                        // The secure-keyboard flag bits are removed from the input type. 129
                        // (0x81) loses 0x80 and becomes 1, and 18 (0x12) loses 0x10 and becomes 2.
                        // A type that is not a number throws into the catch, which also skips
                        // showing the keyboard.
                        int inputType = Integer.parseInt(type);//去掉流服务给的安全密码键盘标志位
                        if ((inputType & 0x80) == 0x80) {
                            inputType ^= 0x80;
                        } else if ((inputType & 0x10) == 0x10) {
                            inputType ^= 0x10;
                        } else if ((inputType & 0x90) == 0x90) {
                            inputType ^= 0x90;
                        } else if ((inputType & 0xe0) == 0xe0) {
                            inputType ^= 0xe0;
                        }
                        if (inputType == 0) {//安全密码键盘无解 就使用全键盘
                            inputType = 1;
                        }
                        LogUtils.i(TAG, "去掉安全密码键盘后 键盘类型" + ":" + inputType);
                        mHideView.setInputType(inputType);
                    }


                    // Direction 0 asks for landscape and 3 for portrait; other values keep the
                    // orientation.
                    if (!TextUtils.isEmpty(direction)) {
                        if (TextUtils.equals(direction, "0")) {//横屏
                            setScreenOrientationForKeyboard(ScreenOrientation.LANDSCAPE);
                        } else if (TextUtils.equals(direction, "3")) {//竖屏
                            setScreenOrientationForKeyboard(ScreenOrientation.PORTRAIT);
                        }
                    }

                } else {
                    LogUtils.e(TAG, "键盘指令错误 StartIM command Error");
                }


                //支持重连键盘高度保持
                if (InputMethodUtil.isShowInput()) {
                    // If the keyboard is already showing, for example after a reconnect, the last
                    // height message is sent again so the instance keeps its layout.
                    LogUtils.i(TAG, "保持键盘-键盘高度覆盖视频 百分比:" + mEventContent);
                    mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, mEventContent);
                }

                InputMethodUtil.showInput(mHideView);

                callbackLocalKeyboardShow();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(TAG, "开启键盘命令异常:" + msg);
            }
        } else if (msg.startsWith("stopIM")) {//关闭键盘
            InputMethodUtil.hideInput();
        }
    }

    /**
     * Reports only changes. The new device is recorded only when a listener received it, so
     * without a listener the same device is offered again next time.
     */
    protected void sendInputDevice(int source, int deviceId) {
        LogUtils.d(TAG, "sendInputDevice: " + source + " mCurrentInputDevice:" + mCurrentInputDevice + " mListener != null:" + (mListener != null));
        if (mCurrentInputDevice != source) {
            if (mListener != null) {
                mListener.onInputDevice(source, deviceId);
                mCurrentInputDevice = source;
            }
        }
    }

    @Override
    public void disconnectWSTest() {
        // Drops the input socket and appends to mVInputUrl, so the next connect uses the changed
        // URL. It then forces a refresh unless the service is in maintenance or the game is over.
        if (mWebSocketManager != null) {
            mWebSocketManager.disconnect2Instance();
            mVInputUrl = mVInputUrl + "abc";
            //如果当前连接为维护模式，则不断开SDK之间的连接
            if (!SASS_SERVER_MAINTENANCE) {
                //如果当前状态为停止状态，则不进行断开连接的操作
                if (mPlayerState != STATE_GAME_OVER) {
                    resetState();
                    refreshStoken(0, "InstanceSocket connect lost", false);
                    LogUtils.d(TAG, "refresh token");
                }
            }
        }
    }

    /**
     * 获取流域名
     *
     * @return 流域名
     */
    @Override
    public String getStreamingDomain() {
        // Host part of the video URL, or null when no URL is set or it cannot be parsed.
        if (!TextUtils.isEmpty(mVideoUrl)) {
            try {
                return Uri.parse(mVideoUrl).getHost();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 设置流类型变化监听器
     *
     * @param listener 监听器
     */
    @Override
    public void setStreamTypeChangeListener(OnStreamTypeChangeListener listener) {
        mOnStreamTypeChangeListener = listener;
    }

    /**
     * 改变流类型
     *
     * @param apkId    apk类型
     * @param resultRP 播放流数据
     */

    @Override
    public void changeStreamType(final int apkId, final PlayStreamPayloadData resultRP) {
        // Hands the session over to another player. It packs the type "WEBRTC", apk type, payload,
        // resolution, a copy of the status and the ext params, calls the listener, and releases
        // without a full stop. isChangeStreamType is true only during that release, so code
        // reached from it can tell that the release comes from a switch. Nothing happens without a
        // request manager.
        if (mRequestManager != null) {
            SwitchStreamTypeData switchStreamTypeData = new SwitchStreamTypeData();
            switchStreamTypeData.type = "WEBRTC";
            switchStreamTypeData.apkType = apkId;
            switchStreamTypeData.playData = resultRP;
            switchStreamTypeData.resolutionId = resultRP.resolution;
            switchStreamTypeData.cloudPlayInfo = new CloudPlayInfo();
            switchStreamTypeData.cloudPlayInfo.syncStatus(cloudPlayInfo);
            switchStreamTypeData.extParam = getExtParam();

            mOnStreamTypeChangeListener.onChange(switchStreamTypeData);
            //用于标识是来自SDK内部的releaseNotStop调用
            isChangeStreamType = true;
            releaseNotStop();
            isChangeStreamType = false;
        }
    }

    /**
     * Receiving side of a switch. It stores the hand-over and copies its status into
     * cloudPlayInfo; doSwitchStreamType uses the data when onResponse type 4 arrives.
     */
    @Override
    public void loadSwitchStreamTypeData(SwitchStreamTypeData switchStreamTypeData) {
        curCloudServiceState = 2;
        this.switchStreamTypeData = switchStreamTypeData;
        if (switchStreamTypeData!=null) {
            setExtParam(switchStreamTypeData.extParam);
        }
        if(switchStreamTypeData!=null&& switchStreamTypeData.cloudPlayInfo!=null){
            if(cloudPlayInfo!=null){
                cloudPlayInfo.syncStatus(switchStreamTypeData.cloudPlayInfo);
            }
        }
    }

    /**
     * Like release(String) without stopping the cloud service, resetting cloudPlayInfo or
     * recording the stop events.
     */
    @Override
    public void releaseNotStop() {
        cancelRefreshStokenTask();
        stopRomRecord();
        disconnectWebSocket();
        cleanTimer();
        stopPlay();
        resetState();
    }

    /**
     * 通过WS发送录屏文件
     *
     * @param bytes 录屏总数据
     */
    @Override
    protected void sendWsMessageRecord(byte[] bytes) {
        // Recording bytes go only over a connected screen socket; otherwise they are dropped.
        BaseWebSocketManager.WebSocketType type = BaseWebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER;
        if (mWebSocketManager != null && mWebSocketManager.isConnect(type)) {
            mWebSocketManager.sendBinaryMessage(type, bytes);
        }
    }

    /**
     * Once input is connected, an attached joystick is announced with startGamePad:, and every
     * gamepad known to GamePadManager is started on the instance.
     */
    private void onInstanceConnected() {
        if (joyStickInsert()) {
            sendMessageToInstance("startGamePad:");
            gamepadEventDetected = true;
        }
        GamePadManager.getInstance().sendStartAllGamepad(mWebSocketManager, mAppContext);
    }

    /**
     * Checks input devices for a joystick source. Before Jelly Bean the InputManager API is
     * missing, so attached USB devices are scanned instead.
     */
    protected boolean joyStickInsert() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            InputManager im = (InputManager) getContext().getSystemService(Context.INPUT_SERVICE);
            int[] deviceIds = im.getInputDeviceIds();
            final int len = deviceIds.length;
            for (int i = 0; i < len; i++) {
                InputDevice dev = im.getInputDevice(deviceIds[i]);
                if (isJoystick(dev)) {
                    return true;
                }
            }
        } else {
            // Fall back to scanning USB devices
            return this.hidDeviceInsert();
        }
        return false;
    }

    /**
     * Every bit of SOURCE_JOYSTICK must be present in the device's sources.
     */
    protected boolean isJoystick(InputDevice dev) {
        if (dev == null) {
            LogUtils.d(TAG, "isJoystick: InputDevice is null");
            return false;
        }
        LogUtils.d(TAG, "isJoystick: " + dev.getName() + ", source: " + dev.getSources());

        return (dev.getSources() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }

    protected boolean hidDeviceInsert() {
        UsbManager manager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        UsbDevice device;
        while (deviceIterator.hasNext()) {
            device = deviceIterator.next();
            LogUtils.i(TAG, String.format(Locale.US, "hidDeviceInser inserted device: %s", device.toString()));
            if (this.isGamePad(device)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 监听按键按下事件
     *
     * @param keyCode 按键
     * @param event   按键事件
     * @return 是否拦截事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In map mode, gamepad buttons become mapped touches, and the instance is told about the
        // gamepad on the first button. Every key returns false so Android still handles it. In
        // other modes, delete turns off the text-shrink delete, intercepted keys are dropped, and
        // a key is sent as its PASS code, or by name with "1" when it has none.
        LogUtils.d(TAG, "onKeyDown -----------: " + keyCode + ", " + event.getKeyCode() +
                "\n event: " + event.getKeyCharacterMap() +
                "\n characters: " + event.getCharacters() +
                "\n unicode: " + event.getUnicodeChar() +
                "\n source: " + event.getSource() +
                "\n string: " + event.toString() +
                "\n scan: " + event.getScanCode() +
                "\n number: " + event.getNumber());
        if (mCurrentInputMode == GAMEPAD_MODE_MAP) {
            if (KeyEvent.isGamepadButton(keyCode)) {
                if (!gamepadEventDetected) {
                    gamepadEventDetected = sendMessageToInstance("startGamePad:");
                }
                LogUtils.e(TAG, "onKeyDown -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
                mappingProcessKey(event, 1);
                return false;
            }

            return false;
        }


        //处理安全密码键盘的删除键
        if (keyCode == 67) { //del
            isDelListen = false;
        }



        if (interceptKey(keyCode)) {//是否拦截事件
            return false;
        }


        int key = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
        if (key != 0) {
            sendKeyboardEvent("keyDown", key);
        } else {
            String content = KeyEvent.keyCodeToString(event.getKeyCode());
            sendKeyboardEvent("1", content);
        }

        return false;
    }

    /**
     * 监听按键抬起事件
     *
     * @param keyCode 按键
     * @param event   按键事件
     * @return 是否拦截事件
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Mirror of onKeyDown: the mapped action is 2, delete turns the text-shrink delete back
        // on, and keys sent by name use "0".
        LogUtils.d(TAG, "onKeyUp -----------: " + keyCode);

        if (mCurrentInputMode == GAMEPAD_MODE_MAP) {
            if (KeyEvent.isGamepadButton(keyCode)) {
                if (!gamepadEventDetected) {
                    boolean sendStartGamePadResult = sendMessageToInstance("startGamePad:");
                    if (sendStartGamePadResult) {
                        gamepadEventDetected = true;
                    }
                }
                LogUtils.e(TAG, "onKeyup -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
                mappingProcessKey(event, 2);
                return false;
            }

            return false;
        }


        //处理安全密码键盘的删除键
        if (keyCode == 67) { //del
            isDelListen = true;
        }



        if (interceptKey(keyCode)) {//是否拦截事件
            return false;
        }


        int key = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
        if (key != 0) {
            sendKeyboardEvent("keyUp", key);
        } else {
            String content = KeyEvent.keyCodeToString(event.getKeyCode());
            sendKeyboardEvent("0", content);
        }

        return false;
    }

    /**
     * A control-exchange payload counts as valid only when it has video, audio and input URLs.
     */
    private boolean isRtmpValidate(PlayStreamPayload payload) {
        if (payload == null) {
            return false;
        }
        PlayStreamPayloadData data = payload.data;
        if (data == null) {
            return false;
        }
        return !TextUtils.isEmpty(data.videoUrl) && !TextUtils.isEmpty(data.audioUrl)
                && !TextUtils.isEmpty(data.inputUrl);
    }

    /**
     * Starts an 80 ms easing toward the pressed direction in 20 ms steps; while one is running,
     * later calls are ignored.
     */
    protected void startDpadTimer(int action, PointCoord point) {
        LogUtils.e(TAG, "===startTimer ====");
        if (dpadtimer == null) {
            dpadtimer = new DpadTimer(80, 20, action, point);
            dpadtimer.start();
        }
    }

    /*
     * 清除定时器
     */
    protected void cleanDpadTimer() {
        if (dpadtimer != null) {
            LogUtils.e("mTimeOutTask", "cleanTimer");
            dpadtimer.cancel();
            dpadtimer = null;
        }
    }

    /**
     * Returns whether the message was sent, which depends only on a socket manager existing. The
     * event records 1 for a gamepad start and 0 for anything else.
     */
    protected boolean sendMessageToInstance(String pressKey) {
        if ("startGamePad:".equals(pressKey)) {
            CountlyUtil.recordEvent("13001", "1");
        } else {
            CountlyUtil.recordEvent("13001", "0");
        }
        if (mWebSocketManager != null) {
            mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, pressKey);
            return true;
        }
        return false;
    }

    /**
     * Versioned mappings use mappingEventMap through processKey2, and versionless ones use the
     * named buttons through processKey.
     */
    protected void mappingProcessKey(KeyEvent event, int action) {
        LogUtils.e(TAG, "onKeyDown -----------:mappingProcessKey  mappingVersion" + mappingVersion);
        if (TextUtils.isEmpty(mappingVersion)) {
            processKey(event, action);
        } else {
            processKey2(event, action);
        }
    }

    /**
     * 按手柄映射处理按键
     *
     * @param event  按键事件
     * @param action 1按下 2抬起
     */

    public boolean processKey(KeyEvent event, int action) {
        // Older mapping path. Key repeats are ignored so a held button sends one press. The Fn
        // button only toggles mFnDown. Without a right-stick mapping, the first mapped key held
        // becomes the wheel anchor, and its release is sent at the anchor's current position,
        // which the right stick may have moved.
        if (event.getRepeatCount() != 0) {
            return false;
        }

        if (mCurrentButtonMappings == null) {
            return false;
        }
        int keyCode = event.getKeyCode();

        if (mCurrentButtonMappings.buttonFn == keyCode) {
            if (action == 1) {
                mFnDown = true;
            } else {
                mFnDown = false;
            }
            return true;
        }
        PointCoord point = getMapPointCoord(keyCode);


        if (point == null) {
            return false;
        }

        if (point != null && mTrackBallR == null) {
            if (action == 1) {
                if (mTrackBallRZ.keyCode == 0) {
                    mTrackBallRZ.oX = point.x;
                    mTrackBallRZ.oY = point.y;
                    mTrackBallRZ.x = point.x;
                    mTrackBallRZ.y = point.y;
                    mTrackBallRZ.keyCode = keyCode;
                }
            } else if (action == 2) {
                if (mTrackBallRZ.keyCode == keyCode) {
                    mTrackBallRZ.keyCode = 0;

                    sendMotionEvent(action, new AbsIjkVideoView.FPoint(mTrackBallRZ.x, mTrackBallRZ.y));
                    cacheModeMapEvent(action, mTrackBallRZ.x, mTrackBallRZ.y, null);
                    return true;
                }
            }
        }


        // A successful press or lift is cached so it can be released later.
        boolean success = sendMotionEvent(action, point);

        if (success) {
            cacheModeMapEvent(action, point.x, point.y, null);
        }

        return success;

    }

    /**
     * Custom codes 994 to 997 stand for the hat directions produced by mappingProcessDpad; codes
     * without a mapping give null.
     */
    protected PointCoord getMapPointCoord(int keyCode) {
        PointCoord point = null;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_B:
                point = mCurrentButtonMappings.buttonB;
                break;
            case KeyEvent.KEYCODE_BUTTON_A:
                point = mCurrentButtonMappings.buttonA;
                break;
            case KeyEvent.KEYCODE_BUTTON_X:
                point = mCurrentButtonMappings.buttonX;
                break;
            case KeyEvent.KEYCODE_BUTTON_Y:
                point = mCurrentButtonMappings.buttonY;
                break;
            case KeyEvent.KEYCODE_BUTTON_L1:
                point = mCurrentButtonMappings.buttonL1;
                break;
            case KeyEvent.KEYCODE_BUTTON_L2:
                point = mCurrentButtonMappings.buttonL2;
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                point = mCurrentButtonMappings.buttonR1;
                break;
            case KeyEvent.KEYCODE_BUTTON_R2:
                point = mCurrentButtonMappings.buttonR2;
                break;
            //十字键使用自定义键值
            case 997:
                point = mCurrentButtonMappings.buttonUp;
                break;
            case 996:
                point = mCurrentButtonMappings.buttonDown;
                break;
            case 995:
                point = mCurrentButtonMappings.buttonLeft;
                break;
            case 994:
                point = mCurrentButtonMappings.buttonRight;
                break;
        }
        return point;
    }

    protected boolean MappingEventMapIsEmpty() {
        if (mappingEventMap == null) {
            return true;
        }
        if (mappingEventMap.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Cache of held presses in map mode. Plain points use x and y joined as the key (0.5 and 0.25
     * give "0.50.25"), with the ready lift message as the value. Stick and direction entries use
     * fixed keys and are matched by reference against the current fields. Action 2 removes the
     * entry.
     */
    protected void cacheModeMapEvent(int action, float x, float y, PointCoord point) {
        String key = "" + x + y;
        String value = "";
        if (action == 1) {
            if (point == null) {
                value = String.format(Locale.US, "mouse:%d:%.4f,%.4f", 2, x, y);
                mapModeEventMap.put(key, value);
            } else if (point == buttonDirection) {
                mapModeEventMap.put("dpadDirection", key);
            } else if (point == mTrackBallL) {
                mapModeEventMap.put("trackBallL", key);
            } else if (point == mTrackBallR) {
                mapModeEventMap.put("trackBallR", key);
            }
        } else if (action == 2) {
            if (point == null) {
                mapModeEventMap.remove(key);
            } else if (point == buttonDirection) {
                mapModeEventMap.remove("dpadDirection");
            } else if (point == mTrackBallL) {
                mapModeEventMap.remove("trackBallL");
            } else if (point == mTrackBallR) {
                mapModeEventMap.remove("trackBallR");
            }
        }
    }

    /**
     * Fn-mode cache keyed by the event key code, combination codes included, holding the lift
     * message at that point.
     */
    protected void cacheModeMapEvent2(int action, float x, float y, int keycode) {
        if (action == 1) {
            String value = String.format(Locale.US, "mouse:%d:%.4f,%.4f", 2, x, y);
            mapFnModeEventMap.put(keycode, value);
        } else if (action == 2) {
            mapFnModeEventMap.remove(Integer.valueOf(keycode));
        }
    }

    /**
     * Versioned mapping path. Repeats and unmapped keys are ignored. Fn keys are kept in fnList in
     * press order. An Fn release counts only for the first Fn held and then clears every
     * combination cached under it, and mFnDown drops with the last Fn. Presses are ignored while a
     * multi-point script is running.
     */
    public boolean processKey2(KeyEvent event, int action) {

        if (event.getRepeatCount() != 0) {
            return false;
        }

        if (MappingEventMapIsEmpty()) {
            return false;
        }

        int keyCode = event.getKeyCode();

        PointCoord point = mappingEventMap.get(keyCode);
        if (point == null) {
            return false;
        }


        if (point != null && point.isFn) {
            if (action == 1) {
                mFnDown = true;
                fnList.add(keyCode);
            } else {
                if (fnList.size() > 0 && fnList.get(0) == keyCode) {
                    fnList.remove(0);
                    cleanFnModeMapEvent(keyCode, true);
                }
                if (fnList.isEmpty()) {
                    mFnDown = false;
                }
            }

            return false;
        }


        // A combination key is fn code * 1000 + key code; for example fn 102 with key 96 gives
        // 102096. The loop checks the held Fn keys from the newest and does not stop at a match.
        // If none matches, the plain mapping is sent.
        int multiple = 1000;
        int i = fnList.size();
        boolean indexExeCut = false;
        if (action == 1) {
            if (mFnDown) {
                //组合键：fn键值 * 1000 + 按键键值
                for (; i > 0; i--) {
                    int indexTemp = fnList.get(i - 1);
                    int index = indexTemp * multiple + keyCode;
                    if (mappingEventMap.containsKey(index)) {
                        point = mappingEventMap.get(index);
                        if (point.pointList != null && point.pointList.size() > 0 && !morePointIsRun) {
                            sendMorePointEvent(point, action);
                        } else {
                            if (!morePointIsRun) {
                                sendMappingEvent(point, action, index);
                                indexExeCut = true;
                            }

                        }
                    }
                }
                if (!indexExeCut && !morePointIsRun) {
                    sendMappingEvent(point, action, keyCode);
                }
            } else {
                // A point with a point list starts a multi-point script instead of a single press.
                if (point.pointList != null && point.pointList.size() > 0 && !morePointIsRun) {
                    sendMorePointEvent(point, action);
                } else {
                    if (!morePointIsRun) {
                        sendMappingEvent(point, action, point.keyCode);
                    }
                }
            }

        } else {
            // A release lifts every cached press whose key part equals this key, whether plain or
            // combined.
            if (!morePointIsRun) {
                cleanFnModeMapEvent(keyCode, false);
            }

        }

        return false;
    }

    /**
     * Builds a KeyEvent only to carry the key code; the action passed on decides press or release.
     * A new event has repeat count 0, so it passes the repeat check.
     */
    public void processKey2(int keyCode, int action) {
        KeyEvent event = new KeyEvent(action, keyCode);

        processKey2(event, action);
    }

    /**
     * Before a script starts, every cached press is lifted and both caches emptied. morePointIsRun
     * then blocks other mapped input until the thread clears it.
     */
    public boolean sendMorePointEvent(PointCoord pointCoord, int action) {
        boolean success = false;
        if (action == 1) {
            setMorePointIsRun(true);
            for (String key : mapModeEventMap.keySet()) {
                clearMapModeEvent(key);
            }
            mapModeEventMap.clear();

            for (int i : mapFnModeEventMap.keySet()) {
                clearMapModeEvent2(i);
            }
            mapFnModeEventMap.clear();

            MorePointThread morePointThread = new MorePointThread(pointCoord);
            morePointThread.start();
        }
        return success;
    }

    // Touch action codes used below: 1 = down, 2 = up, 3 = move
    protected void clearMapModeEvent(String mapKey) {
        // Replays the lift for one cached entry. Stick and direction entries move to their point
        // and lift. The script entry stores "x,y" and is turned into move and lift messages. Other
        // entries already hold the lift message.
        if ("dpadDirection".equals(mapKey)) {
            sendMotionEvent(3, dpadPoint);
            sendMotionEvent(2,dpadPoint);
        }else if("trackBallL".equals(mapKey)){
            sendMotionEvent(3, mTrackBallL);
            sendMotionEvent(2,mTrackBallL);
        }else if("trackBallR".equals(mapKey)){
            sendMotionEvent(3, mTrackBallR);
            sendMotionEvent(2,mTrackBallR);
        }else if("trackBallRMove".equals(mapKey)){
            sendMotionEvent(3, mTrackBallR);
            sendMotionEvent(2,mTrackBallR);
        }else if("morePointMove".equals(mapKey)){
            String strEvent = String.format(
                    Locale.US, "mouse:%d:%s",3, mapModeEventMap.get(mapKey));
            this.mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, strEvent);
            strEvent = String.format(
                    Locale.US, "mouse:%d:%s",2, mapModeEventMap.get(mapKey));
            this.mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, strEvent);
        }else {
            this.mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, mapModeEventMap.get(mapKey));
        }
    }

    protected void setMorePointIsRun(boolean value){
        morePointIsRun = value;
    }

    /**
     * fromKeyDown true (from an Fn release) matches codes whose fn part equals keyCode; false
     * (from a plain key release) matches the key part. Example: 102096 matches Fn 102 or key 96,
     * and plain 96 matches key 96 because 96 / 1000 is 0. This relies on key codes below 1000.
     */
    protected void cleanFnModeMapEvent(int keyCode,boolean fromKeyDown) {
        LogUtils.d(TAG, "cleanFnModeMapEvent keycode:"+keyCode + " isfn" + fromKeyDown);
        // Matches are collected first because sendMappingEvent removes entries from the map that
        // is being iterated.
        ArrayList<Integer> toRemove = new ArrayList<>();
        for (int eventCode : mapFnModeEventMap.keySet()) {
            if (keyCode == (fromKeyDown ? eventCode/1000: eventCode%1000)){
                toRemove.add(eventCode);
            }
        }

        if(toRemove.size()<1){
            return;
        }
        for (int item : toRemove) {
            int eventCode = item;
            sendMappingEvent(mappingEventMap.get(eventCode), 2, eventCode);
        }
    }

    /**
     * Same wheel-anchor handling as processKey, but keyed by the coordinate's own key code.
     * Successful sends are cached in the Fn-mode cache under evetKeyCode.
     */
    protected boolean sendMappingEvent(PointCoord coord, int actionType, int evetKeyCode) {
        LogUtils.e("HmcpVideoView", "onKeyDown -----------:cleanFnModeMapEvent 0"+ evetKeyCode + " coord: " + coord+ " actionType" + actionType + " mTrackBallR==null\uff1a" + (mTrackBallR == null));
        if(null != coord && null == mTrackBallR){
            if(actionType == 1){
                if(mTrackBallRZ.keyCode == 0){
                    mTrackBallRZ.oX = coord.x;
                    mTrackBallRZ.oY = coord.y;
                    mTrackBallRZ.x = coord.x;
                    mTrackBallRZ.y = coord.y;
                    mTrackBallRZ.keyCode = coord.keyCode;
                }
            }else if(actionType == 2){
                if(mTrackBallRZ.keyCode == coord.keyCode){
                    mTrackBallRZ.keyCode = 0;
                    sendMotionEvent(actionType, new AbsIjkVideoView.FPoint(mTrackBallRZ.x, mTrackBallRZ.y));
                    cacheModeMapEvent(actionType,mTrackBallRZ.x, mTrackBallRZ.y, null);
                    cacheModeMapEvent2(actionType, coord.x, coord.y, evetKeyCode);
                    LogUtils.d(TAG,"cacheModeMapEvent cacheModeMapEvent2");
                    return true;
                }
            }
        }
        boolean result = sendMotionEvent(actionType, coord);
        if(result) {
            cacheModeMapEvent2(actionType, coord.x, coord.y, evetKeyCode);
            LogUtils.d(TAG,"cacheModeMapEvent2");
        }
        return result;
    }

    //For External keyboard's key
    protected boolean sendKeboardEvent(PointCoord coord, int actionType, int evetKeyCode) {
        // External-keyboard path without wheel handling; a null coordinate sends nothing and
        // caches nothing.
        LogUtils.e("HmcpVideoView", "sendKeboardEvent -----------:cleanFnModeMapEvent 0"+ evetKeyCode + " coord: " + coord+ " actionType" + actionType + " mTrackBallR==null\uff1a" + (mTrackBallR == null));
        boolean result = sendMotionEvent(actionType, coord);
        if(result) {
            cacheModeMapEvent2(actionType, coord.x, coord.y, evetKeyCode);
            LogUtils.d(TAG,"cacheModeMapEvent2");
        }
        return result;
    }

    /**
     * Sends the cached lift message for this key code.
     */
    protected void clearMapModeEvent2(int evetKeyCode) {
        this.mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, mapFnModeEventMap.get(evetKeyCode));
    }

    /**
     * Returns false for a null point, which callers use to skip caching.
     */
    protected boolean sendMotionEvent(int actionType, PointCoord coord) {
        if(null != coord){
            sendMotionEvent(actionType, new AbsIjkVideoView.FPoint(coord.x, coord.y));
            return true;
        }
        return false;
    }

    /**
     * Accepts a listed vendor and product pair, or any device with a HID-class interface.
     */
    protected boolean isGamePad(UsbDevice device) {
        boolean result = false;
        for (GamePadId id : __GAME_PAD_LIST) {
            if (id.vendorId == device.getVendorId() && id.productId == device.getProductId()) {
                result = true;
                break;
            }
        }
        if (!result) {
            for (int index = 0; index < device.getInterfaceCount(); index++) {
                if (device.getInterface(index).getInterfaceClass() == UsbConstants.USB_CLASS_HID) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * A mouse event reports the mouse as the input device. All other generic motion is ignored
     * while a multi-point script runs. Joystick moves announce the gamepad once, report it, and
     * process the batched history samples oldest first, then the current values.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
            sendInputDevice(2, 1);
        }

        if(this.morePointIsRun){
            return false;
        }

        // Check that the event came from a game controller
        if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK &&
                event.getAction() == MotionEvent.ACTION_MOVE) {
            if(!this.gamepadEventDetected){
                if(sendMessageToInstance("startGamePad:")){
                    this.gamepadEventDetected = true;
                }
            }
            sendInputDevice(3, 1);

            // Process all historical movement samples in the batch
            final int historySize = event.getHistorySize();

            // Process the movements starting from the
            // earliest historical position in the batch
            for (int i = 0; i < historySize; i++) {
                // Process the event at historical position i
                processJoystickInput(event, i);
            }
            processJoystickInput(event, -1);
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    /**
     * Reads six axes with dead zones. In map mode the left stick, right stick, wheel anchor and
     * hat become touches; in GAMEPAD_MODE_NONE raw values are forwarded when they change. Other
     * modes send nothing from here.
     */
    protected void processJoystickInput(MotionEvent event, int historyPos) {
        InputDevice mInputDevice = event.getDevice();
        if (null == mInputDevice) {
            return;
        }

        float x = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_X, historyPos);
        float hatX = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_HAT_X, historyPos);
        float z = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_Z, historyPos);
        float y = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_Y, historyPos);
        float hatY = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_HAT_Y, historyPos);
        float rz = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_RZ, historyPos);
        if (mCurrentInputMode == GAMEPAD_MODE_MAP) {
            String strEvent = String.format(
                    Locale.US, "mode map:%.4f:%.4f:%.4f:%.4f", x, y, hatX, hatY);

            LogUtils.d(TAG, "processJoystickInput: " + strEvent);
            // 左摇杆
            if(null != mTrackBallL){
                // 左摇杆放开了
                if(0 == x && 0 == y){
                    //左摇杆需要在松开后回到中心位置，可在服务端没有接收到相关数据时做延迟处理，如下。
                    if (mAxisStatus == 1) {
                        // Left stick released: the touch moves back to centre, and the lift waits
                        // TRACK_BALL_TASK_TIMER, so a quick push again continues the same touch.
                        mAxisStatus = 2;

                        //ACTION_MOUSE_MOVE_TYPE下发
                        sendMotionEvent(3, mTrackBallL);

                        cancelTimer(mTrackBallTask);
                        mTrackBallTask = new TrackBallTask(Constants.TRACK_BALL_TASK_TIMER, Constants.TRACK_BALL_TASK_TIMER);
                        mTrackBallTask.start();
                    }
                }else{
                    // 首次点击左摇杆
                    if( mAxisStatus != 1){
                        LogUtils.d("ButtonMapp", "mAxisStatus == ACTION_DOWN_TYPE: " + strEvent);
                        // Only a stick coming from idle (0) sends a press; coming from state 2
                        // reuses the touch that is still down.
                        if (mAxisStatus == 0) {
                            //ACTION_DOWN_TYPE下发
                            sendMotionEvent(1, mTrackBallL);
                            cacheModeMapEvent(1, 0, 0, mTrackBallL);
                        }
                        mAxisStatus = 1;
                        // TrackBallUtil.distencePC decides whether the pair can be used as it is;
                        // if not, getPCdistence supplies the values to use.
                        if(!TrackBallUtil.distencePC(x, y) ){
                            String[] aa = TrackBallUtil.getPCdistence(x, y);
                            x = (Float.parseFloat(aa[0]));
                            y = Float.parseFloat(aa[1]);
                        }
                        // The touch is offset from the centre by radius times deflection. For
                        // example centre (0.2, 0.7), radii 0.1 and 0.18 and stick (0.5, -1) in
                        // landscape give (0.25, 0.52). In portrait the first push uses y for the x
                        // offset and -x for the y offset.
                        if(mOrientation == ScreenOrientation.PORTRAIT){
                            sendMotionEvent(3, new AbsIjkVideoView.FPoint(mTrackBallL.x + (mTrackBallL.rx * y), mTrackBallL.y - (mTrackBallL.ry * x)));
                        }else{
                            sendMotionEvent(3, new AbsIjkVideoView.FPoint(mTrackBallL.x + (mTrackBallL.rx * x), mTrackBallL.y + (mTrackBallL.ry * y)));
                        }

                    }else if(TrackBallUtil.distencePC(x, y)){
                        sendMotionEvent(3, new AbsIjkVideoView.FPoint(mTrackBallL.x + (mTrackBallL.rx * x), mTrackBallL.y + (mTrackBallL.ry * y)));
                    }else {
                        String[] aa = TrackBallUtil.getPCdistence(x, y);
                        float xnew = Float.parseFloat(aa[0]);
                        float ynew = Float.parseFloat(aa[1]);
                        sendMotionEvent(3, new AbsIjkVideoView.FPoint(mTrackBallL.x + (mTrackBallL.rx * xnew), mTrackBallL.y + (mTrackBallL.ry * ynew)));
                    }
                }
            }


            //右摇杆
            if(null != mTrackBallR){
                // 右摇杆放开了
                if(0 == z && 0 == rz){
                    // Right stick released: in drag mode the thread is told to stop and lifts the
                    // touch itself; otherwise the touch moves to centre and lifts at once.
                    if (mAxisStatusR == 1) {
                        mAxisStatusR = 2;
                        if(mTrackBallRMove){
                            sendTrackBallRMove(false, z, rz);
                        }else {
                            sendMotionEvent(3, mTrackBallR);

                            sendMotionEvent(2, mTrackBallR);
                            cacheModeMapEvent(2,0,0, mTrackBallR);
                        }
                    }
                }else{
                    // 首次点击右摇杆
                    if( mAxisStatusR != 1){
                        // The first push presses the right-stick centre; drag mode also starts the
                        // drag thread.
                        mAxisStatusR = 1;
                        if(!mTrackBallRMove){
                            //ACTION_DOWN_TYPE下发
                            sendMotionEvent(1, mTrackBallR);
                            cacheModeMapEvent(1,0,0, mTrackBallR);
                        }else {
                            sendMotionEvent(1, mTrackBallR);
                            sendTrackBallRMove(true, z, rz);
                            cacheModeMapEvent(1,0,0, mTrackBallR);
                        }
                    }else{
                        // A radius of 0.18 is used when the mapping gives none.
                        if(0 == mTrackBallR.rx) {
                            LogUtils.d(TAG,"init mTrackBallR.rx");
                            mTrackBallR.rx = 0.18f;
                        }
                        if(0 == mTrackBallR.ry) {
                            LogUtils.d(TAG,"init mTrackBallR.ry");
                            mTrackBallR.ry = 0.18f;
                        }
                        if(mTrackBallRMove){
                            sendTrackBallRMove(true, z, rz);
                        }else {
                            sendMotionEvent(3,new AbsIjkVideoView.FPoint(mTrackBallR.x + (mTrackBallR.rx * z), mTrackBallR.y + (mTrackBallR.ry * rz)));
                        }
                    }
                }
            }


            //滚轮
            if(null != mTrackBallRZ && 0 != mTrackBallRZ.keyCode){
                // Wheel sensitivity: x moves 0.06 and y 0.11 per full deflection from the anchor;
                // for example anchor x 0.5 and z 1 give 0.56. A centred stick leaves the last
                // position as it is.
                if(0 != rz || 0 !=z){
                    if(!TrackBallUtil.distencePC(z, rz) ){
                        String[] aa = TrackBallUtil.getPCdistence(z, rz);
                        z = (Float.parseFloat(aa[0]));
                        rz = Float.parseFloat(aa[1]);
                    }
                    //鼠标滚轮灵敏度
                    mTrackBallRZ.x = (mTrackBallRZ.oX + (z * 0.06f));
                    mTrackBallRZ.y = (mTrackBallRZ.oY + (rz * 0.11f));
                    sendMotionEvent(3, new AbsIjkVideoView.FPoint(mTrackBallRZ.x, mTrackBallRZ.y));
                }
            }


            // 判断十字键
            mappingProcessDpad(hatX,hatY);
        }else if (mCurrentInputMode == GAMEPAD_MODE_NONE && mWebSocketManager != null){
            // Change detection for each stick: a message is sent only if a value differs from the
            // last one.
            boolean isMoveL = false;
            if (mLastX != x) {
                isMoveL = true;
                mLastX = x;
            }
            if (mLastY != y) {
                isMoveL = true;
                mLastY = y;
            }
            boolean isMoveR = false;
            if (mLastZ != z) {
                isMoveR = true;
                mLastZ = z;
            }
            if (mLastRZ != rz) {
                isMoveR = true;
                mLastRZ = rz;
            }
            if(isMoveL || isMoveR) {
                String strEvent = String.format(
                        Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", x, y, z, rz);
                mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, strEvent);
                if(isMoveL) {
                    // downEventMap keeps, for each held stick, a message with that stick zeroed
                    // and the other stick's values, and drops it when the stick returns to centre.
                    if(0 == x && 0 == y) {
                        downEventMap.remove("gamePadTrackBallL");
                    }else {
                        strEvent = String.format(
                                Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", 0f, 0f, z, rz);
                        downEventMap.put("gamePadTrackBallL", strEvent);
                    }

                }
                if(isMoveR){
                    if(0 == z && 0 == rz) {
                        downEventMap.remove("gamePadTrackBallR");
                    }else {
                        strEvent = String.format(
                                Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", x, y, 0f, 0f);
                        downEventMap.put("gamePadTrackBallR", strEvent);
                    }
                }
            }

            // A hat change sends both axes as separate messages; a held hat is marked in
            // downEventMap with an empty message.
            int isHatMove = 0;
            if (mLastHatX != hatX) {
                isHatMove = 1;
                mLastHatX = hatX;
            }
            if (mLastHatY != hatY) {
                isHatMove = 1;
                mLastHatY = hatY;
            }
            if(isHatMove != 0) {
                String strEvent = String.format(
                        Locale.US, "gamePad:ABS_HAT0X:%.4f", hatX);
                mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, strEvent);

                strEvent = String.format(
                        Locale.US, "gamePad:ABS_HAT0Y:%.4f", hatY);
                mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, strEvent);

                if (0== hatY && 0 == hatX) {
                    downEventMap.remove("gamePadABS");
                } else {
                    strEvent = "";
                    downEventMap.put("gamePadABS", strEvent);
                }
            }
        }
    }

    // 判断十字键
    protected void mappingProcessDpad(float hatX,float hatY){
        // Versioned mappings: hat values beyond ±0.5 become 994 right, 995 left, 996 down and 997
        // up, and vertical wins on a diagonal, so hatX 1 with hatY -1 gives 997. The previous
        // direction is released before the new one is pressed, and a centred hat releases it.
        if(!TextUtils.isEmpty(mappingVersion)){
            int keyCode = 0;
            if (hatX > 0.5) {
                keyCode = 994;
            } else if (hatX < -0.5) {
                keyCode = 995;
            }
            if (hatY > 0.5) {
                keyCode = 996;
            } else if (hatY < -0.5) {
                keyCode = 997;
            }
            if (0 != keyCode) {
                if (0 != pointCode) {
                    processKey2(pointCode, 2);
                    pointCode = 0;
                }
                processKey2(keyCode, 1);
                pointCode = keyCode;
            } else {
                if (0 != pointCode) {
                    processKey2(pointCode, 2);
                    pointCode = 0;
                }
            }
        } else {
            // Versionless mappings do the same with the named direction buttons and track the held
            // one in mHatCoord.
            if (null == mCurrentButtonMappings) {
                LogUtils.d(TAG, "mappingProcessDpad but mCurrentButtonMappings is null");
                return;
            }
            PointCoord tempCoord = null;
            if (hatX > 0.5) {
                tempCoord = mCurrentButtonMappings.buttonRight;
            } else if (hatX < -0.5) {
                tempCoord = mCurrentButtonMappings.buttonLeft;
            }
            if (hatY > 0.5) {
                tempCoord = mCurrentButtonMappings.buttonDown;
            } else if (hatY < -0.5) {
                tempCoord = mCurrentButtonMappings.buttonUp;
            }

            if (null != tempCoord) {
                if (null != mHatCoord) {
                    sendMotionEvent(2, mHatCoord);
                    mHatCoord = null;
                }
                sendMotionEvent(1, tempCoord);
                mHatCoord = tempCoord;
            } else {
                if (null != mHatCoord) {
                    sendMotionEvent(2, mHatCoord);
                    mHatCoord = null;
                }
            }
        }
    }

    /**
     * Starts one drag thread from the right-stick centre, or updates the speed of the running one.
     * Stopping sets the thread's flag and forgets the thread, which then lifts the touch itself.
     */
    protected void sendTrackBallRMove(boolean isMove, float xf,float yf) {
        if(isMove){
            if(null == moveThread){
                moveThread = new TrackBallRMoveThread(mTrackBallR.x, mTrackBallR.y);
                moveThread.setMoveSp(xf,yf);
                moveThread.start();
            }else {
                moveThread.setMoveSp(xf,yf);
            }

        }else {
            if(null != moveThread){
                moveThread.setIsSend(false);
                moveThread = null;
            }
        }

    }

    /**
     * Values inside the axis flat region count as 0; for example flat 0.05 turns 0.03 into 0 but
     * keeps 0.3. Without a motion range the current raw value is returned and historyPos is not
     * used.
     */
    protected static float getCenteredAxis(MotionEvent event,
                                           InputDevice device, int axis, int historyPos) {
        InputDevice.MotionRange range =
                device.getMotionRange(axis, event.getSource());

        // A joystick at rest does not always report an absolute position of
        // (0,0). Use the getFlat() method to determine the range of values
        // bounding the joystick axis center.
        if (range != null) {
            float flat = range.getFlat();
            float value =
                    historyPos < 0 ? event.getAxisValue(axis) :
                            event.getHistoricalAxisValue(axis, historyPos);

            // Ignore axis values that are within the 'flat' region of the
            // joystick axis center.

            if (Math.abs(value) > flat) {
                return value;
            }
        } else {
            return event.getAxisValue(axis);
        }
        return 0;
    }

    /**
     * A failed control attempt tears the session down first, then the listener hears the result.
     */
    private void getContronResult(boolean result, String description) {
        if (!result) {
            controlFailed(description);
        }
        if (null != mOnContronListener) {
            mOnContronListener.contronResult(result, description);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if ("migu".equals("master")) {
            LogUtils.d(TAG, "migu draw circle stay bottom_left of background");
            paint.setAntiAlias(true);
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.FILL);
            Point p = new Point();
            ConfigUtil.getScreenSize(getContext(), p);
            int offset = 300;
            int width;
            int height;
            if (mOrientation == ScreenOrientation.LANDSCAPE) {
                width = p.x;
                height = p.y;
            } else {
                width = p.y;
                height = p.x;
            }
            int scaledOffset = width / height * offset;
            int offsetX = mOrientation == ScreenOrientation.LANDSCAPE ? scaledOffset : offset;
            int offsetY = p.y / 2 + (mOrientation != ScreenOrientation.LANDSCAPE ? scaledOffset : offset);

            canvas.drawCircle(offsetX, offsetY, 1f, paint);
        }
    }

    /**
     * Classifies a capture by sampling every 10th pixel in each direction, and keeps it as
     * mLastCapture after recycling the previous one. Counters grow when a sample equals the
     * previous sample; the transparent and any-repeat counters reset on a change, the opaque-black
     * one does not. Percentages are taken over all pixels, not samples, so 1920x1080 with weight
     * 0.1 needs about 2074 matching samples.
     */
    @Override
    public int checkBitmap(Bitmap bmp, float weight) {
        int buckColorCount = 0;
        int blackColorCount = 0;
        int whiteColorCount = 0;
        int pixel;
        float percetage;
        if (mLastCapture != null) mLastCapture.recycle();
        mLastCapture = bmp;
        int height = bmp.getHeight();
        int width = bmp.getWidth();

        // previous sampled pixel
        int location = 0;
        for (int i = 0; i < width; i += 10) {
            for (int j = 0; j < height; j += 10) {
                pixel = bmp.getPixel(i, j);
                String hexPixel = Integer.toHexString(pixel);

                if (pixel == location) {
                    if (pixel == Color.TRANSPARENT) {
                        buckColorCount += 1;
                    }
                    if ("ff000000".equals(hexPixel)) {
                        blackColorCount += 1;
                    }
                    whiteColorCount += 1;
                } else {
                    buckColorCount = 0;
                    whiteColorCount = 0;
                }
                percetage = buckColorCount * 100 / ((float) (height * width));
                if (percetage >= weight) {
                    return 2;
                }

                percetage = blackColorCount * 100 / ((float) (height * width));
                if (percetage >= weight) {
                    return 4;
                }

                percetage = whiteColorCount * 100 / ((float) (height * width));
                if (percetage >= weight) {
                    return 1;
                }

                location = pixel;
            }
        }
        return 3;
    }

    @Override
    public boolean isNetworkOk() {
        return isNetworkOk;
    }

    public Bitmap getLastCapture() {
        return mLastCapture;
    }

    /**
     * Builds the hidden EditText that receives soft-keyboard input and passes it on. It sits at x
     * -300 and is transparent, so it stays off-screen, and the full-screen extract UI is turned
     * off. Delete and Enter go out as key events, and typed text goes out as textIM messages.
     */
    private void initIME(Context context) {
        try {
            ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception e) {
            LogUtils.e(TAG, "键盘报错:" + e.getMessage());
            e.printStackTrace();
        }

        mHideView = new HmcpHideEditText(context);
        mHideView.setTextColor(Color.TRANSPARENT);
        mHideView.setBackgroundColor(Color.TRANSPARENT);
        mHideView.setX(-300);
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(200, 100);
        mHideView.setLayoutParams(layoutParam);
        mHideView.setFocusable(true);
        mHideView.setFocusableInTouchMode(true);
        mHideView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Only Delete (67) and Enter (66) are sent as keys here; other keys are left to the
        // TextWatcher, which sends the text they produce. Enter goes out as code 13.
        mHideView.setOnHmKeyListener(new HmcpHideEditText.OnHmKeyListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
                if (interceptKey(keyCode)) {
                    return false;
                }
                if (keyCode != 67 && keyCode != 66) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    isDelListen = false;
                }
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    sendKeyboardEvent("keyDown", 13);
                    return false;
                }

                int PassKey = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
                if (PassKey != 0) {
                    sendKeyboardEvent("keyDown", PassKey);
                } else {
                    sendKeyboardEvent("1", KeyEvent.keyCodeToString(keyEvent.getKeyCode()));
                }
                return false;
            }

            @Override
            public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
                if (interceptKey(keyCode)) {
                    return false;
                }

                if (keyCode != 67 && keyCode != 66) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    isDelListen = true;
                }
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    sendKeyboardEvent("keyUp", 13);
                    return false;
                }

                int passKey = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
                if (passKey != 0) {
                    sendKeyboardEvent("keyUp", passKey);
                } else {
                    sendKeyboardEvent("0", KeyEvent.keyCodeToString(keyEvent.getKeyCode()));
                }
                return false;
            }
        });

        mHideView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.e(TAG, "键盘 EditText监听 onTextChanged:" + s + "; start:" + start + "; before:" + before + "; count:" + count);
                try {
                    // New text is the part after the replaced range. Typing "a" after "hi" gives
                    // start 2, before 0, count 1 and sends "a". An autocorrect replacing "hel"
                    // with "hello" gives start 0, before 3, count 5 and sends "lo". A newline is
                    // sent as Enter instead.
                    if (count - before > 0) {
                        CharSequence charSequence = s.subSequence(start + before, start + count);
                        LogUtils.i(TAG, "键盘 新增文字：" + charSequence);
                        if (TextUtils.equals(charSequence, "\n")) {
                            LogUtils.i(TAG, "键盘 新增回车");
                            sendKeyboardEvent("keyDown", 13);
                            sendKeyboardEvent("keyUp", 13);
                        } else {
                            if (mWebSocketManager != null && mWebSocketManager.isConnect(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE)) {
                                mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, "textIM:" + charSequence);
                            }
                        }
                    }
                    // text got shorter while delete is being listened for: send a delete key
                    if (count - before < 0 && isDelListen && InputMethodUtil.isShowInput()) {
                        // One delete (code 8) is sent per shrink event, whatever the number of
                        // characters removed.
                        LogUtils.i(TAG, "键盘监听文字减少，发送删除键");
                        sendKeyboardEvent("keyDown", 8);
                        sendKeyboardEvent("keyUp", 8);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "键盘文本监听错误 数组可能越界");
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Editor actions without a key event send Enter and are consumed; actions that come with a
        // key event are left to the key listener.
        mHideView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LogUtils.e(TAG, "键盘onKey onEditorAction:actionId:" + actionId);
                if (event != null) {
                    LogUtils.e(TAG, "键盘onKey onEditorAction:" + event.getKeyCode());
                    return false;
                }
                sendKeyboardEvent("keyDown", 13);
                sendKeyboardEvent("keyUp", 13);
                return true;
            }
        });
        addView(mHideView);
        // With Constants.ANDROID_TYPE equal to 8 the EditText is hidden entirely.
        if (Constants.ANDROID_TYPE == 8)
            mHideView.setVisibility(View.GONE);
    }

    /**
     * Tells the instance how much of the video the keyboard covers. A height equal to the
     * difference between screen width and height is taken as a rotation, not a keyboard, and is
     * ignored.
     */
    private void initKeyboardListener() {
        InputMethodUtil.setKeyBoardListener(new InputMethodUtil.HmKeyBoardListener() {
            @Override
            public boolean onKeyBoardShow(int height) {
                // The shown size defaults to the screen size until it is set.
                mShowHeight = mShowHeight == 0 ? screenHeight : mShowHeight;
                mShowWidth = mShowWidth == 0 ? screenWidth : mShowWidth;
                LogUtils.i(TAG, "<==开启键盘状态 高度: " + height
                        + ";screenHeight: " + screenHeight
                        + ";mShowHeight: " + mShowHeight
                        + ";screenWidth: " + screenWidth
                        + ";mShowWidth: " + mShowWidth);
                //高度等于横竖屏差值时视为横竖屏切换，忽略该键盘状态，不上报
                if (height == Math.abs(screenWidth - screenHeight)) {
                    LogUtils.i(TAG, "横竖屏切换，忽略键盘状态；");
                    return false;
                }
                if (mWebSocketManager != null &&
                        mWebSocketManager.isConnect(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE)) {
                    int screenOrientation = mAppContext.getResources().getConfiguration().orientation;
                    int min = 0, max = 0;
                    if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        min = Math.min(screenHeight, screenWidth);
                        max = Math.min(mShowHeight, mShowWidth);
                    } else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        min = Math.max(screenHeight, screenWidth);
                        max = Math.max(mShowHeight, mShowWidth);
                    }
                    // Example in landscape with screen and shown size 1920x1080: min and max are
                    // both 1080, the offset is 0, and a 432-pixel keyboard gives weight 0.4, sent
                    // as IME:KBH:0.400000. A weight outside 0..1, or a zero max, gives 0.5.
                    int offset = (min - max) / 2;
                    float weight = max != 0 ? (float) (height - offset) / max : 0.5f;//高度比
                    if (weight > 1.0f || weight < 0.0f) {
                        weight = 0.5f;
                    }
                    mEventContent = String.format(Locale.US, "IME:KBH:%f", weight);
                    LogUtils.i(TAG, "弹出键盘-键盘高度覆盖视频 百分比:" + mEventContent);
                    mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, mEventContent);
                }
                return true;
            }

            @Override
            public boolean onKeyBoardHide(int height) {
                // On hide, the instance is told to stop input, the host is notified, and any
                // orientation set for the keyboard is undone. The text is then cleared with delete
                // tracking off, so clearing sends no delete keys.
                LogUtils.i(TAG, "<==隐藏键盘状态 高度:" + height);
                if (height == Math.abs(screenWidth - screenHeight)) {
                    LogUtils.i(TAG, "横竖屏切换，忽略键盘状态；");
                    return false;
                }
                if (mWebSocketManager != null &&
                        mWebSocketManager.isConnect(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE)) {
                    mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, "IME:StopIM");
                }
                callbackCloudPlayerKeyboardStatusChanged(CloudPlayerKeyboardStatus.CLOUD_PLAYER_KEYBOARD_STATUS_HIDE);
                if (mOrientation != mOrientationOrigin) {
                    LogUtils.i(TAG, "隐藏键盘：切回原视频方向；" + String.valueOf(mOrientationOrigin) + "当前方向：" + String.valueOf(mOrientation));
                    setScreenOrientationForKeyboard(mOrientationOrigin);
                }
                isDelListen = false;
                mHideView.getText().clear();
                isDelListen = true;
                return true;
            }

            @Override
            public void onError() {
                LogUtils.e(TAG, "监听键盘状态失败");
            }
        });
    }

    /**
     * Rotates for the keyboard: portrait turns the render 90 degrees and asks the activity for
     * sensor portrait, and landscape undoes that. The saved visible height is cleared first.
     */
    private void setScreenOrientationForKeyboard(ScreenOrientation requestedOrientation) {
        if (requestedOrientation == mOrientation) {
            LogUtils.i(TAG, "====键盘方向====不变:" + requestedOrientation);
            return;
        }
        LogUtils.i(TAG, "====键盘方向====更改:" + requestedOrientation);
        SoftKeyBoardListener.clearVisibleHeight();
        if (requestedOrientation == ScreenOrientation.PORTRAIT) {
            mOrientation = ScreenOrientation.PORTRAIT;
            mRenderView.setVideoRotation(90);
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); // sensor portrait
        } else {
            mOrientation = ScreenOrientation.LANDSCAPE;
            mRenderView.setVideoRotation(0);
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); // sensor landscape
        }
        LogUtils.i(TAG, "====键盘方向====更改:" + requestedOrientation + ",横竖屏切换：代码执行完成;");
    }

    /**
     * Another device took control: the listener hears first, then the player stops, the state
     * becomes 5, and the session is torn down.
     */
    private void controlLost(PlayStreamPayload payload) {
        if (mOnContronListener != null) {
            mOnContronListener.contronLost();
        }
        stopPlay();
        setPlayerState(5);
        onStopInternal();
    }

    /**
     * Reports the failure as UI message 40, resets the status and sets the state to 0, then tears
     * the session down.
     */
    private void controlFailed(String errorMessage) {
        this.object = new JSONObject();
        try {
            object.put("errorMessage", errorMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UiMessageSend(getCallbackData(40, object.toString()));
        cloudPlayInfo.reset();
        setPlayerState(0);
        onStopInternal();
    }

    /**
     * Teardown without release(): state, recording, sockets, latency reports, the stream-URL
     * timer, the keyboard and the cached-cid countdown.
     */
    private void onStopInternal() {
        resetState();
        stopRomRecord();
        disconnectWebSocket();
        stopReportClockDiffLatency();
        cleanTimer();
        InputMethodUtil.hideInput();
        CountDownUtil.cancel("cidCacheTimer");
    }

    /**
     * Clamps to [0, 0.9999], so 1 itself is mapped just below 1.
     */
    private float formatValue(float value) {
        if (value < 0.0f) {
            value = 0.0f;
        } else if (value >= 1.0f) {
            value = 0.9999f;
        }
        return value;
    }

    private void hideLoopTips() {
    }

    @Override
    public void getSwitchStreamTypeResult() {
    }

    @Override
    public void handlePermissionResult(String permission, boolean granted) {
    }

    protected void processDpadInput(int x, int y) {
    }

    /**
     * Drags the right-stick touch while the stick is held. Every 80 ms the point moves by
     * moveSpeed times the stick value, clamped to [0, 1]; at an edge it lifts and presses again at
     * the start point. Example: start x 0.5, moveSpeed 0.04 and z 1 reach 0.98 after 12 steps and
     * 1 on the 13th, then restart at 0.5. The loop ends after setIsSend(false) or when a
     * multi-point script starts.
     */
    class TrackBallRMoveThread extends Thread {
        private float x;
        private float y;
        private boolean isSend = true;
        private float mx;
        private float my;
        private float z;
        private float rz;

        public TrackBallRMoveThread(float x, float y) {
            this.x = mx = x;
            this.y = my = y;
        }

        @Override
        public void run() {
            super.run();
            // Marks the drag as held so sendMorePointEvent can lift it; the value is x and y
            // joined.
            mapModeEventMap.put("trackBallRMove", "" + x + y);
            while (isSend && !morePointIsRun) {
                x = chooseNo(x + moveSpeed * z);
                y = chooseNo(y + moveSpeed * rz);
                if (x <= 0 || x >= 1 || y <= 0 || y >= 1) {
                    // reached the edge: release and start again from the initial point
                    sendMotionEvent(3, new AbsIjkVideoView.FPoint(x, y));
                    sendMotionEvent(2, new AbsIjkVideoView.FPoint(x, y));
                    x = mx;
                    y = my;
                    LogUtils.e("sendMotionEvent", "x<=0||x>=1||y<=0||y>=1:" + x + " , " + y);

                    sendMotionEvent(1, new AbsIjkVideoView.FPoint(x, y));
                    x = chooseNo(x + moveSpeed * z);
                    y = chooseNo(y + moveSpeed * rz);
                    sendMotionEvent(3, new AbsIjkVideoView.FPoint(x, y));
                } else {
                    LogUtils.e("sendMotionEvent", ":" + x + " , " + y);
                    sendMotionEvent(3, new AbsIjkVideoView.FPoint(x, y));
                }
                try {
                    sleep(80);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LogUtils.e("sendMotionEvent", ":" + x + " , " + y);
            // When a script has taken over, its cleanup has already lifted this touch, so nothing
            // more is sent.
            if (!morePointIsRun) {
                sendMotionEvent(3, new AbsIjkVideoView.FPoint(x, y));
                sendMotionEvent(2, new AbsIjkVideoView.FPoint(x, y));
                mapModeEventMap.remove("trackBallRMove");
            }
        }

        public void setIsSend(boolean isSend) {
            this.isSend = isSend;
        }

        /**
         * Portrait turns the stick: vertical deflection drives x, and inverted horizontal
         * deflection drives y.
         */
        public void setMoveSp(float deltaX, float deltaY) {
            if (mOrientation == ScreenOrientation.PORTRAIT) {
                this.z = deltaY;
                this.rz = -deltaX;
            } else {
                this.z = deltaX;
                this.rz = deltaY;
            }
        }

        private float chooseNo(float n) {
            return Math.max(Math.min(n, 1), 0);
        }
    }

    /**
     * Reconnects the access socket after the delay set by reconnectAccess, unless the game is
     * over. The retry flag is 1 once cloud service was obtained. Each run raises
     * mWsReconnectCount, which onResponse compares with 5.
     */
    class ReconnectAccess extends CountDownTimer {

        public ReconnectAccess(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {

            if (mPlayerState == STATE_GAME_OVER) {
                LogUtils.e(TAG, "===game over no ReconnectAccess ====");
            } else {
                LogUtils.e(TAG, "===ReconnectAccess  run====");
                // A paused session (5) keeps its state.
                if (curConnectState != 5) {
                    curConnectState = 0;
                }
                int isRetry = isGetCloudServiceSuccess ? 1 : 0;
                mWsReconnectCount++;
                if (mRequestManager != null) {
                    mRequestManager.connect2Access(isRetry, true);
                }
            }
        }
    }

    /**
     * Fires when no stream URL arrived in time. Normally cloud service is requested again. In
     * control mode the session fails with 100099009, or 100099099 when the ping-pong check is not
     * normal, plus -cloudId, and the error goes to mHmcpHandler as TIMER_RUN.
     */
    class TimeOutTask extends CountDownTimer {

        /**
         * Cause passed by createTimer (the cloud id) and reported as rootCause.
         */
        private String rootCause = "";

        public TimeOutTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public TimeOutTask(long millisInFuture, long countDownInterval, String reason) {
            super(millisInFuture, countDownInterval);
            this.rootCause = reason;
        }

        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            if (mRequestManager == null) {
                return;
            }
            if (!isGetContron) {
                mRequestManager.getReCloudServiceRequestV2();
            } else {

                String errorCode = "100099009";
                boolean isPingPongNormal = cloudPlayInfo.isPingPongNormal();
                if (!isPingPongNormal) {
                    errorCode = "100099099";
                }

                if (!TextUtils.isEmpty(mRequestManager.getCloudId())) {
                    errorCode = errorCode + "-" + mRequestManager.getCloudId();
                }

                object = callbackHmcpError(new ErrorInfo().put("errorCode", errorCode)
                        .put("errorMessage", getResources().getString(R.string.privilin_hmcp_net_timeout))
                        .put("rootCause", rootCause), 23);

                if (mHmcpHandler != null) {
                    Message msg = mHmcpHandler.obtainMessage();
                    msg.what = TIMER_RUN;
                    msg.obj = object.toString();
                    mHmcpHandler.sendMessage(msg);
                }
                LogUtils.e(TAG, "imeOutTask extends TimerTask");
            }
        }
    }

    /**
     * Plays a scripted touch sequence from a point list on its own thread. Each point is handled
     * once the next one is known, using the type of the earlier point, and a final call with null
     * finishes the last one. A runTime of 0 means 100 ms. sendMorePointEvent starts it only with a
     * non-empty list, so hisPoint is set before the final call.
     */
    class MorePointThread extends Thread {
        private PointCoord coord;
        private PointCoord2 hisPoint;
        /**
         * A click is held for 50 ms, and a glide moves every 18 ms.
         */
        private long clickTime = 50;
        private int moveTime = 18;
        private boolean isDown;//是否按下

        public MorePointThread(PointCoord coord) {
            this.coord = coord;
        }

        @Override
        public void run() {
            super.run();
            try {
                for (PointCoord2 p : coord.pointList) {
                    if (p.runTime == 0) {
                        p.runTime = 100;
                    }
                    if (hisPoint != null) {
                        processMorePoint(p);
                    }
                    hisPoint = p;
                }
                processMorePoint(null);
                setMorePointIsRun(false);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        private void processMorePoint(PointCoord2 p) throws InterruptedException {
            switch (hisPoint.keyType) {
                // Type 0 lifts any held touch and clears morePointIsRun. Type 1 presses at the
                // earlier point if needed and glides to the next. Type 2 clicks at the earlier
                // point and waits its runTime. Type 3 glides to the next point and clicks there.
                // Types 1 and 3 only lift when there is no next point.
                case 0:
                    reMovePoint();
                    break;
                case 1:
                    if (p == null) {
                        reMovePoint();
                        return;
                    }
                    if (!isDown) {
                        sendMotionEvent(1, new AbsIjkVideoView.FPoint(hisPoint.x, hisPoint.y));
                        mapModeEventMap.put("morePointMove", hisPoint.x + "," + hisPoint.y);
                        isDown = true;
                    }
                    pointMove(p);
                    break;
                case 2:
                    if (isDown) {
                        sendMotionEvent(2, new AbsIjkVideoView.FPoint(hisPoint.x, hisPoint.y));
                        mapModeEventMap.remove("morePointMove");
                        sleep(clickTime);
                    }
                    sendMotionEvent(1, new AbsIjkVideoView.FPoint(hisPoint.x, hisPoint.y));
                    mapModeEventMap.put("morePointMove", hisPoint.x + "," + hisPoint.y);
                    sleep(clickTime);
                    sendMotionEvent(2, new AbsIjkVideoView.FPoint(hisPoint.x, hisPoint.y));
                    mapModeEventMap.remove("morePointMove");
                    isDown = false;
                    sleep(hisPoint.runTime);
                    break;
                case 3:
                    if (p == null) {
                        reMovePoint();
                        return;
                    }
                    if (!isDown) {
                        sendMotionEvent(1, new AbsIjkVideoView.FPoint(hisPoint.x, hisPoint.y));
                        mapModeEventMap.put("morePointMove", hisPoint.x + "," + hisPoint.y);
                        isDown = true;
                    }
                    pointMove(p);

                    sendMotionEvent(2, new AbsIjkVideoView.FPoint(p.x, p.y));
                    mapModeEventMap.remove("morePointMove");
                    sleep(clickTime);
                    sendMotionEvent(1, new AbsIjkVideoView.FPoint(p.x, p.y));
                    mapModeEventMap.put("morePointMove", hisPoint.x + "," + hisPoint.y);
                    sleep(clickTime);
                    sendMotionEvent(2, new AbsIjkVideoView.FPoint(p.x, p.y));
                    mapModeEventMap.remove("morePointMove");
                    isDown = false;
                    break;
            }
        }

        /**
         * Lifts at the earlier point if it is pressed, and clears morePointIsRun.
         */
        private void reMovePoint() {
            if (isDown) {
                sendMotionEvent(2, new AbsIjkVideoView.FPoint(hisPoint.x, hisPoint.y));
                mapModeEventMap.remove("morePointMove");
            }
            setMorePointIsRun(false);
        }

        /**
         * 连接两个点移动的事件
         */
        private void pointMove(PointCoord2 p) throws InterruptedException {
            // Glides in 18 ms steps over runTime ms; for example runTime 100 moves at 0, 18, 36,
            // 54, 72 and 90 ms, then lands on the target. With x going from 0.2 to 0.8 the step is
            // 0.006 per ms, so at 54 ms x is 0.524.
            float xx = (p.x - hisPoint.x) / hisPoint.runTime;
            float yy = (p.y - hisPoint.y) / hisPoint.runTime;
            for (int i = 0; i < hisPoint.runTime; i = Math.min(i + moveTime, hisPoint.runTime)) {
                sendMotionEvent(3, new AbsIjkVideoView.FPoint(hisPoint.x + xx * i, hisPoint.y + yy * i));
                mapModeEventMap.put("morePointMove", hisPoint.x + "," + hisPoint.y);
                sleep(moveTime);
            }
            sendMotionEvent(3, new AbsIjkVideoView.FPoint(p.x, p.y));
            mapModeEventMap.put("morePointMove", p.x + "," + p.y);
        }
    }

    /**
     * Eases a D-pad touch from its centre toward the pressed direction: each tick adds a quarter
     * of the radius, up to four quarters. For example ry 0.2 moving down gives y offsets 0.05,
     * 0.1, 0.15 and 0.2. Portrait remaps up, down, left and right to left, right, down and up; any
     * other code in portrait leaves keycode 0, so nothing moves.
     */
    class DpadTimer extends CountDownTimer {
        private PointCoord coord;
        private int keycode;
        private int i = 0;

        public DpadTimer(long millisInFuture, long countDownInterval, int keycode, PointCoord coord) {
            super(millisInFuture, countDownInterval);
            if (mOrientation == ScreenOrientation.PORTRAIT) {
                switch (keycode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        this.keycode = KeyEvent.KEYCODE_DPAD_LEFT;
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        this.keycode = KeyEvent.KEYCODE_DPAD_RIGHT;
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        this.keycode = KeyEvent.KEYCODE_DPAD_DOWN;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        this.keycode = KeyEvent.KEYCODE_DPAD_UP;
                        break;
                }
            } else {
                this.keycode = keycode;
            }
            this.coord = coord;
        }

        @Override
        public void onTick(long l) {
            i++;
            i = Math.min(i, 4);
            switch (keycode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    sendMotionEvent(3, dpadPoint = new AbsIjkVideoView.FPoint(coord.x, coord.y + (coord.ry * -0.25f * i)));
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    sendMotionEvent(3, dpadPoint = new AbsIjkVideoView.FPoint(coord.x, coord.y + (coord.ry * 0.25f * i)));
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    sendMotionEvent(3, dpadPoint = new AbsIjkVideoView.FPoint(coord.x + (coord.rx * -0.25f * i), coord.y));
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    sendMotionEvent(3, dpadPoint = new AbsIjkVideoView.FPoint(coord.x + (coord.rx * 0.25f * i), coord.y));
                    break;
            }
        }

        @Override
        public void onFinish() {
        }
    }
}
