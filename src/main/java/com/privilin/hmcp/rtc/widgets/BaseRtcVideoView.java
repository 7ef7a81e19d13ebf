/*
 * Runs a cloud-game session whose video arrives over WebRTC inside a view. The view asks
 * mRequestManager for a cloud instance and reacts to server control messages in handleMessage.
 * Play starts only after both the stream address (playPreparation) and the cloud-service result
 * (onGetCloudServiceSuccess) have arrived, through syncSpeedVsPlay and start2Play. Touch, key,
 * joystick and soft-keyboard input become text commands such as "mouse:action:x,y" on the instance
 * socket, optionally mapped through button mappings. Three countdown timers and the counters
 * mRefreshStokenCount and mWsReconnectCount limit retries, while curConnectState 5 and
 * STATE_GAME_OVER stop them. The host must forward Activity lifecycle calls so the view can mute,
 * release and rebuild the session.
 */
package com.privilin.hmcp.rtc.widgets;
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
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.widget.Toast;
import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.CommonPayload;
import com.privilin.hmcp.beans.ContronResult;
import com.privilin.hmcp.beans.GamePadId;
import com.privilin.hmcp.beans.GetSwitchStreamTypeResult;
import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.MessagePayload;
import com.privilin.hmcp.beans.PauseServicePayload;
import com.privilin.hmcp.beans.PlayStreamPayload;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.PointCoord2;
import com.privilin.hmcp.beans.PointCoord;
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
import com.privilin.hmcp.listeners.OnGetSwitchStreamTypeResultListener;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.listeners.OnStreamTypeChangeListener;
import com.privilin.hmcp.listeners.OnUpdataGameUIDListener;
import com.privilin.hmcp.rtc.widgets.beans.RtcVideoDelayInfo;
import com.privilin.hmcp.utils.ButtonMappingUtil;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.CountDownUtil;
import com.privilin.hmcp.utils.CountlyUtil;
import com.privilin.hmcp.utils.DevDebugManager;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.FileDownloadUtil;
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
import com.privilin.hmcp.utils.ping.PingManager;
import com.privilin.hmcp.websocket.WebSocketConnection;
import com.privilin.hmcp.widgets.CountDownTimer;
import com.privilin.hmcp.widgets.HmcpHideEditText;
import com.privilin.hmcp.widgets.inner.AbsIjkVideoView;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.haima.HmFrameDelayInfo;
import org.webrtc.haima.HmRtcAdapter;
import tv.privilin.ijk.media.player.IMediaPlayer;

public abstract class BaseRtcVideoView extends IjkVideoView {
    private final static String TAG = "BaseRtcVideoView";

    /**
     * Results returned by checkBitmap: 1 means a single-colour run reached the threshold, 2 a
     * transparent run did, 4 the opaque-black total did, and 3 means none of these.
     */
    public static final int BITMAP_PURE_COLOR = 1;
    public static final int BITMAP_PURE_TRANSPARENCY_COLOR = 2;
    public static final int BITMAP_NORMAL_COLOR = 3;
    public static final int BITMAP_PURE_BLACK_COLOR = 4;
    /**
     * Vendor and product id pairs that isGamePad accepts as a gamepad even when the USB device
     * exposes no HID interface.
     */
    protected static final GamePadId __GAME_PAD_LIST[] = {new GamePadId(0x20BC, 0x5500)
    };

    /**
     * Axis states held in mAxisStatus and mAxisStatusR: 0 idle, 1 stick deflected with the touch
     * held, 2 stick released with the up still pending.
     */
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

    /**
     * Named values of PointCoord2.keyType as MorePointThread.processMorePoint handles them.
     */
    public static final int MORE_POINT_END_TYPE = 0;
    public static final int MORE_POINT_MOVE_TYPE = 1;
    public static final int MORE_POINT_CLICK_TYPE = 2;
    public static final int MORE_POINT_MOVEANDCLICK_TYPE = 3;

    /**
     * Message codes for mHmcpHandler, which runs them on the main thread.
     */
    public static final int MSG_HMCP_REPLAY = 0;
    public static final int MSG_HMCP_STOP = 1;
    public static final int MSG_HMCP_GAMEOVER = 2;
    public static final int MSG_HMCP_REFRESH_STOKEN = 3;
    public static final int MSG_SET_SCREEN_BRIGHTNESS = 8;
    public static final int MSG_SHOW_SCREEN_SHOT = 9;
    public static final int MSG_HIDE_SCREEN_SHOT = 10;

    /**
     * Selectors for startTimer, matching its literal cases: 0 builds a RefreshStokenTask, 1 a
     * ReconnectAccess, 2 a TimeOutTask.
     */
    private static final int REFRESH_STOKEN_TASK = 0;
    private static final int RECONNECT_ACCESS = 1;
    private static final int TIME_OUT_TASK = 2;
    private static final int RTC_CONNECT_TIMEOUT_ERROR = -2;

    /**
     * Set once "startGamePad:" has been sent on the instance socket, so the key and joystick
     * handlers announce the gamepad only once.
     */
    protected boolean gamepadEventDetected = false;

    protected ButtonMappingUtil buttonMappingUtil;
    protected String encryption;
    public final String CACHE_EVENT_TRACKBALL_RIGHT_MOVE = "trackBallRMove";
    /**
     * Cleared while a physical delete key is held, and while the hidden edit text is being emptied
     * on keyboard hide. This stops the TextWatcher from sending a second backspace for the same
     * deletion.
     */
    private boolean isDelListen = true;
    /**
     * Input modes stored in mCurrentInputMode. NONE forwards raw gamepad axes, and MAP turns keys
     * and sticks into touch points. DPAD (declared further down) is chosen when the mapping turns
     * the joypad or keyboard into direction keys.
     */
    public static final int GAMEPAD_MODE_NONE = 1;
    public static final int GAMEPAD_MODE_MOUSE = 2;
    public static final int GAMEPAD_MODE_MAP = 4;

    public final String GAMEPAD_CONNECTED = "startGamePad:";
    public final String GAMEPAD_DISCONNECTED = "stopGamePad:";
    public final String GAMEPAD_STATUS_CONNECTED = "1";
    public final String GAMEPAD_STATUS_DISCONNECTED = "0";

    /**
     * Handles connectivity broadcasts only while a game name is set. In the background it just
     * refreshes isNetworkOk. In the foreground it reports Wi-Fi/mobile switches, schedules a
     * replay if the network had been lost, and stops a running speed test when the type changes.
     * On loss it marks the network down and tears the session down through notifyNetworkChanged.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            LogUtils.d(TAG, "==networkReceiver-----");
            // An empty app name means no game was started, or stop() has cleared it, so there is
            // nothing to reconnect.
            if (TextUtils.isEmpty(mAppName)) {
                LogUtils.d(TAG, "==networkReceiver appName isEmpty -----");
                return;
            }

            // While backgrounded only isNetworkOk is kept current; no UI, replay or speed-test
            // work is done.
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
                    // currentNetType holds the previous ConnectivityManager type (TYPE_MOBILE is
                    // 0, TYPE_WIFI is 1). This branch therefore fires on a mobile-to-Wi-Fi switch
                    // and the next one on the reverse.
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
                    // A replay is needed only when an earlier broadcast had marked the network
                    // unavailable. A plain Wi-Fi/mobile switch with the network still up does not
                    // restart the stream here.
                    if (!isNetworkOk) {
                        isReplay = true;
                        LogUtils.e(TAG, "==networkReceiver=>set replay is true");
                    }
                    if (isReplay) {
                        LogUtils.e(TAG, "==networkReceiver=>to replay");
                        mHmcpHandler.sendEmptyMessage(MSG_HMCP_REPLAY);
                    }
                    // A speed test started on one network type would measure the wrong link, so it
                    // is stopped and the stop is recorded with the reason "network change".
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
                    // Stored after the comparisons above so the next broadcast compares against
                    // this type.
                    currentNetType = currentType;
                    ConfigUtil.updateNetInfo(getContext());
                } else {
                    // Set false before the call because notifyNetworkChanged acts only when
                    // isNetworkOk is false.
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

    /**
     * Uses the main looper so view, focus and window changes requested from timer or socket
     * threads run on the UI thread.
     */
    private Handler mHmcpHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HMCP_REPLAY:// replay
                    // 切换网络之后，重新连接
                    if ((mPlayerState <= STATE_PLAYING || !isNetworkOk) && !"migu".equals("master")) {
                        rePlay();
                    }
                    isNetworkOk = true;
                    break;
                case MSG_HMCP_STOP:
                    release(true);
                    break;
                // Sent by TimeOutTask with the error JSON as obj. The session is released only if
                // a cloud service had been obtained, and the player then stays on the prompt
                // state.
                case TIMER_RUN:
                    if (isGetCloudServiceSuccess) {
                        release(msg.obj.toString());
                        mPlayerState = STATE_SHOW_PROMPT;
                    }
                    break;
                // Message code 4 reruns reconnection(), which replays with living capability
                // reset.
                case 4:
                    reconnection();
                    break;
                // Makes the view visible and focused so key events reach onKeyDown. If the soft
                // keyboard is already open, focus goes back to the hidden edit text so typing
                // keeps working.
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
    /**
     * Step per 80 ms tick for TrackBallRMoveThread, in normalised screen units. It is replaced by
     * the right trackball's sp when the mapping provides one.
     */
    protected float moveSpeed = 0.04f;

    protected boolean mFnDown = false;
    protected int mAxisStatus = 0;
    protected int mAxisStatusR = 0;

    /**
     * Counts access-socket reconnect attempts. ReconnectAccess increments it, a heartbeat success
     * (onResponse code 2) resets it, and onResponse -1 gives up once it reaches 5.
     */
    protected int mWsReconnectCount = 0;

    /**
     * Accumulated causes of stream-token refreshes, e.g. "(0:MediaPlayer onError)(1:InstanceSocket
     * connect lost)". It is reported as rootCause when the refresh limit is hit and is cleared on
     * the first frame.
     */
    protected String mResfreshStokenReasons = "";

    protected final int SAAS_WS_MAX_TIMES = 5;
    protected final int SAAS_WS_DELAY = 2;

    /**
     * Last input device reported to the listener; sendInputDevice notifies only when this changes.
     */
    protected int mCurrentInputDevice = INPUT_DEVICE_NONE;


    private int waitingUsersNum = 0;
    private boolean mIsAhead = false; // whether the user in waiting queue is ahead
    private float mSpeed = 0.0F;
    protected int SHOW_MOUSE_TIME = 500;


    /**
     * Stream size parsed from the "WxH" resolution in playPreparation; onMeasure uses it to size
     * portrait video.
     */
    private int streamWidth = 0;
    private int streamHeight = 0;


    /**
     * Clock-diff usage value from the instance socket, passed into RtcVideoDelayInfo for latency
     * reports.
     */
    private int mClockDiffUse = 0;


    Paint paint = new Paint();
    public BaseRtcVideoView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Handler code posted by TimeOutTask. It is distinct from the small MSG_ codes so both can
     * share mHmcpHandler.
     */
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
            // Checked again at finish time because the game may have ended, or pauseGame may have
            // run, during the delay.
            if (mPlayerState != STATE_GAME_OVER && curConnectState != 5) {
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

    /**
     * One-shot delay started when the left stick returns to centre. When it finishes it lifts the
     * left-trackball touch, unless a new deflection has restarted it in the meantime.
     */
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
    /**
     * Maps a key code to a screen point for versioned mappings. Fn combos use the key
     * fnKey*1000+key, and the entries 999, 998 and 993 hold the left trackball, right trackball
     * and direction pad.
     */
    protected ConcurrentHashMap<Integer, PointCoord> mappingEventMap = new ConcurrentHashMap<>();
    protected boolean isJoypad2Dpad;
    protected PointCoord mTrackBallL = null;
    protected PointCoord mTrackBallR = null;
    /**
     * Anchor used when no right trackball is mapped. The first mapped key pressed becomes a point
     * the right stick can drag; keyCode 0 means no key holds the anchor.
     */
    protected PointCoord mTrackBallRZ = new PointCoord();
    /**
     * True when the right trackball has a non-zero sp. The right stick then drags the touch
     * continuously through TrackBallRMoveThread instead of offsetting it around a centre.
     */
    protected boolean mTrackBallRMove = false;
    /**
     * 手柄上下左右方向
     */
    protected PointCoord mHatCoord = null;
    /**
     * Direction code (994 to 997) last pressed through the hat in versioned mapping mode, so the
     * next hat change can release it first.
     */
    protected int pointCode = 0;

    /**
     * Last raw axis values sent in GAMEPAD_MODE_NONE. A gamePad message goes out only when one of
     * them changes.
     */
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

    /**
     * Normalised position per pointer id. It is added on down and move and removed on up.
     */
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
    /**
     * Payload status that forwardMessageToApplication treats as a virtual gamepad connecting (the
     * literal 200 there).
     */
    private static final int INPUT_STATUS_VIRTUAL_GAMEPAD_CONNECTED = 200;


    /**
     * 是否gc成功
     */
    protected boolean isGetCloudServiceSuccess;

    /**
     * 进入游戏的listener
     */
    private OnLivingListener mOnLivingListener;

    /**
     * Set by contronPlay. It switches the retry paths (rePlay, TimeOutTask, onResponse -1) to the
     * control-request flow.
     */
    private boolean isGetContron = false;
    /**
     * True after a control exchange without restore; switching resolution is refused while it is
     * set.
     */
    private boolean isExchangeControl = false;
    /**
     * 是否支持云游戏
     */
    private ELivingCapabilityStatus mLivingCapabilityStatus = ELivingCapabilityStatus.UNKNOWN;

    /**
     * Off-screen edit text that receives soft-keyboard input for the cloud app.
     */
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

    /**
     * Values of the operation field in type-2 server messages. handleMessage switches on the raw
     * numbers, which match these names (e.g. case 8 is OPERATION_INSTANCE_CRASH).
     */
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

    @Override
    protected IWebSocket getWebSocket() {
        return mWebSocketManager;
    }

    /**
     * The base class both uploads and downloads screen data through the same screen URL.
     */
    @Override
    protected String getUploadUrl() {
        return screenUrl;
    }

    @Override
    protected String getDownloadUrl() {
        return screenUrl;
    }

    public BaseRtcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseRtcVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared set-up for all constructors. It binds the listener from the context, starts with no
     * mapping mode until meta info arrives, prepares gamepad tracking and creates the hidden IME
     * edit text.
     */
    private void init(Context context) {
        LogUtils.d(TAG, "BaseRtcVideoView.init");
        mHmcpManager = HmcpManager.getInstance();
        initView(context);
        PingManager.getInstance().setContext(context.getApplicationContext());
        setmCurrentInputMode(GAMEPAD_MODE_NONE);
        GamePadManager.getInstance().init(context);
        initIME(context);
    }

    /** 根据 meta info 初始化按键映射 */
    private void initButtonMappings(String metaInfo) {
        // Without meta info there is nothing to map, unless the game is a native d-pad game; in
        // that case the default maps below are still loaded.
        if (TextUtils.isEmpty(metaInfo) && !isNativeDpadGame()) {
            return;
        }

        mCurrentInputMode = GAMEPAD_MODE_MAP;

        buttonMappingUtil = new ButtonMappingUtil();
        buttonMappingUtil.initButtonMappings(metaInfo);

        mappingVersion = buttonMappingUtil.getVersion();

        // Any direction-key mapping, or a native d-pad game, selects DPAD mode. In this class DPAD
        // makes onKeyDown use the keyboard path and makes processJoystickInput send nothing,
        // because both compare against MAP and NONE only.
        if (buttonMappingUtil.isJoypad2Dpad()
                || buttonMappingUtil.isKeyoard2Dpad()
                || nativeDpadGame) {//键鼠2方向键进入实体按键控制方式
            setmCurrentInputMode(GAMEPAD_MODE_DPAD);
        } else {
            setmCurrentInputMode(GAMEPAD_MODE_MAP);
        }

        //没有映射版本时使用后台传来的按键
        if (TextUtils.isEmpty(mappingVersion) && !TextUtils.isEmpty(metaInfo)) {
            // A mapping without a version is the older flat ButtonMappings format used by
            // processKey. A native d-pad game with no meta info takes the else branch and gets
            // only the default maps.
            setButtonMapping(buttonMappingUtil.getButtonMapping());
        } else {
            mappingEventMap.clear();

            LogUtils.d(TAG, "onReceiveMetaInfos initButtonMappings isKeyoard2Dpad:" + buttonMappingUtil.isKeyoard2Dpad() + " isJoypad2Dpad:" + buttonMappingUtil.isJoypad2Dpad());
            //同时支持手柄2方向键和键盘2方向键时，直接使用全部映射
            if (buttonMappingUtil.isKeyoard2Dpad() && buttonMappingUtil.isJoypad2Dpad()) {
                mappingEventMap = buttonMappingUtil.getMappingEventMap();
            } else {
                // The defaults fill in whichever direction-key map the game lacks. The game's own
                // entries are added last, so they override defaults stored under the same key.
                if (!buttonMappingUtil.isJoypad2Dpad()) {
                    mappingEventMap.putAll(new ButtonMappingUtil()
                            .initButtonMappings(getMetaInfoByKey("default_gamepad_dpad_map_content"))
                            .getMappingEventMap());
                }

                if (!buttonMappingUtil.isKeyoard2Dpad()) {
                    mappingEventMap.putAll(new ButtonMappingUtil()
                            .initButtonMappings(getMetaInfoByKey("default_keyboard_dpad_map_content"))
                            .getMappingEventMap());
                }

                if (buttonMappingUtil.isKeyoard2Dpad() || buttonMappingUtil.isJoypad2Dpad()) {
                    mappingEventMap.putAll(buttonMappingUtil.getMappingEventMap());
                }
            }

            // If the merge produced nothing, the game's map is used unchanged.
            if (mappingEventMap.isEmpty()) {
                mappingEventMap = buttonMappingUtil.getMappingEventMap();
            }
            LogUtils.d(TAG, "onReceiveMetaInfos: mappingEventMap size:" + mappingEventMap.size());

            // The fixed keys 999, 998 and 993 carry the left trackball, right trackball and
            // direction-pad entries, which the stick and d-pad handlers read directly.
            mTrackBallL = mappingEventMap.get(999);
            mTrackBallR = mappingEventMap.get(998);
            buttonDirection = mappingEventMap.get(993);
            if (mTrackBallL != null) {
                // Zero ranges would pin the left-stick touch to its centre, so defaults of 0.1
                // wide and 0.18 high are applied. For example, full right deflection in landscape
                // then moves the touch 0.1 of the view width.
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
                // An sp of 0 means the right stick offsets the touch around its centre. Any other
                // sp turns on drag mode and becomes the per-tick step.
                if (mTrackBallR.sp == 0f) {
                    mTrackBallRMove = false;
                } else {
                    mTrackBallRMove = true;
                    moveSpeed = mTrackBallR.sp;
                }
            }
        }
    }

    @Override
    public void setButtonMapping(ButtonMappings buttonMapping) {
        if (buttonMapping != null) {
            mCurrentButtonMappings = buttonMapping;
            mTrackBallL = mCurrentButtonMappings.trackBallL;
            mTrackBallR = mCurrentButtonMappings.trackBallR;
            buttonDirection = mCurrentButtonMappings.buttonDirection;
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
                if (mTrackBallR.sp == 0f) {
                    mTrackBallRMove = false;
                } else {
                    mTrackBallRMove = true;
                    moveSpeed = mTrackBallR.sp;
                }
            }
        }

    }

    private void initView(final Context pContext) {
        // The hosting context must implement HmcpPlayerListener to receive callbacks; otherwise
        // mListener is not set from it and only an error line is logged.
        if (pContext instanceof HmcpPlayerListener) {
            mListener = (HmcpPlayerListener) pContext;
        } else {
            LogUtils.e(TAG, "Notice：SDK Need Implement HmcpPlayerListenerD");
        }
        mHistoryPoints = new HashMap<>();
    }

    @Override
    protected void initManagerSpecial() {
        cloudPlayInfo.setWebSocketManager(((WebSocketManager) mWebSocketManager));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.i(TAG, "=====onAttachedToWindow===========");
        // Network broadcasts and RTC permission handling are tied to window attachment and undone
        // in onDetachedFromWindow.
        registerReceiver();
        mHmRtcAdapter.registerPermissionHandler(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.i(TAG, "=====onDetachedFromWindow===========");
        GamePadManager.getInstance().unregisterAllDeviceChangeListener();
        unregisterReceiver();
        // The adapter may already be gone at detach time, so the failure is recorded instead of
        // calling through null.
        if (mHmRtcAdapter != null) {
            mHmRtcAdapter.unRegisterPermissionHandler();
        } else {
            LogUtils.i(TAG, "mHmRtcAdapter.unRegisterPermissionHandler failed, cause HmRtcAdapter is null when onDetachedFromWindow");
            CountlyUtil.recordErrorEvent("mHmRtcAdapter.unRegisterPermissionHandler failed, cause HmRtcAdapter is null when onDetachedFromWindow");
        }
    }

    @Override
    public void pauseGame() {
        recordLifeCycleEvent("pauseGame");
        UiMessageSend(35, "");
        turnOffSound();
        if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
        curConnectState = 5;
        release(true);
    }

    @Override
    public void restartGame(int playTime) {
        recordLifeCycleEvent("restartGame");

        curConnectState = 0;
        if (mRequestManager != null) mRequestManager.setmPlayTime(playTime);
        if (mPlayerState <= STATE_PLAYING) {
            rePlay();
        }

        turnOnSound();
        if (mWakeLock != null && !mWakeLock.isHeld()) mWakeLock.acquire();
    }

    @Override
    public void onRestart(int playTime) {
        recordLifeCycleEvent("onRestart");
        if (!closeStream) return;
        LogUtils.i(TAG, "===onRestart ====" + mPlayerState);
        curConnectState = 0;
        if (mRequestManager != null) mRequestManager.setmPlayTime(playTime);
        showScreenShot();
        if (mPlayerState <= STATE_PLAYING) {
            rePlay();
        }
    }

    @Override
    public void onStart() {
        recordLifeCycleEvent("onStart");
        // Back in the foreground, the network receiver and socket handlers resume full handling.
        isBackground = false;
        CountlyUtil.recordEvent("12040");
    }

    @Override
    public void onResume() {
        recordLifeCycleEvent("onResume");
        // Sound and wake lock come back only when closeStream is set, mirroring onPause.
        if (!closeStream) return;
        LogUtils.i(TAG, "===onResume====");
        turnOnSound();
        if (mWakeLock != null) mWakeLock.acquire();
    }

    @Override
    public void onPause() {
        recordLifeCycleEvent("onPause");
        // The screenshot is taken and the keyboard hidden before the closeStream check, so they
        // happen even when the stream stays open in the background.
        internalScreenShot();
        //隐藏虚拟键盘
        InputMethodUtil.hideInput();
        if (!closeStream) return;
        LogUtils.i(TAG, "===onPause====");
        UiMessageSend(35, "");
        turnOffSound();
        if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
    }

    @Override
    public void onStop() {
        recordLifeCycleEvent("onStop");
        // Backgrounding sets isBackground, which makes refreshStoken, instance reconnects and the
        // network receiver stand down. With closeStream set it also releases like pauseGame and
        // stops recording and the cid cache timer.
        isBackground = true;
        CountlyUtil.recordEvent("12041");
        if (!closeStream) return;
        LogUtils.i(TAG, "===onStop====");
        curConnectState = 5;

        release(true);
        cleanTimer();
        RecordHelper.getsInstance().stop(true);
        CountDownUtil.cancel("cidCacheTimer", getContext());
    }

    @Override
    public void onDestroy() {
        // Final teardown. It stops gamepads on the instance, all timers and the session, and
        // empties the handler queue so no delayed replay or brightness message runs after destroy.
        // It then drops all listeners and frame callbacks.
        recordLifeCycleEvent("onDestroy");
        GamePadManager.getInstance().sendStopAllGamePad(mWebSocketManager);
        cleanTimer();
        stop();
        PingManager.getInstance().release();
        mHmcpHandler.removeCallbacksAndMessages(null);
        if (mHmcpManager != null) {
            mHmcpManager.stopTraceRoute();
            mHmcpManager.stopNetPing();
        }
        mOnLivingListener = null;
        mOnContronListener = null;
        disconnectRtc(true);
        mFrameDataProxy.setHmFrameCallback(null);
        mFrameDataProxy.reset();
        HmRtcAdapter.setCountlyEventRecorderCallback(null);
        mHmCountlyEventRecorderCallback = null;
        if (mListener != null) mListener = null;
        if (mCloudOperationListener != null) mCloudOperationListener = null;
        if (mRequestManager != null) {
            mRequestManager.resetListeners();
        }
    }

    @Override
    public void stopAndDismiss(Activity activity, int archiveMinSeconds) {
        // The archive minimum is stored statically on HmcpRequestManager before the session is
        // released and the activity finished; a null activity is simply not finished.
        HmcpRequestManager.mArchiveMinSeconds = archiveMinSeconds;
        release();
        if (activity != null)
            activity.finish();
    }

    private void registerReceiver() {
        if (networkReceiver != null) {
            LogUtils.i(TAG, "=====registerReceiver===========");
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getContext().registerReceiver(networkReceiver, intentFilter);
        }
    }

    /**
     * Called from both onDetachedFromWindow and stop(). Android throws IllegalArgumentException
     * when unregistering a receiver that is not registered, so failures are only logged.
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

    @Override
    public void setUserInfo(UserInfo info) {
        // A user is mandatory: null throws a RuntimeException naming the context. The user id is
        // also stored globally on CountlyUtil so analytics events carry it.
        if (info == null) {
            throw new RuntimeException(getContext().toString() + " must set userInfo");
        } else {
            LogUtils.i(TAG, "===setUserInfo====" + info.toString());
            mUid = info.userId;
            CountlyUtil.mUID = mUid;//全局ID信息
            mUserInfo = info;
        }
    }

    @Override
    public void setExtraData(IntentExtraData data) {
        LogUtils.i(TAG, "setExtraData = " + data + " mRequestManager is " + (mRequestManager == null));
        mExtraData = data;
    }

    @Override
    public void setConfigInfo(String info) {
        LogUtils.i(TAG, "===setConfigInfo====" + info);
        mConfigInfo = info;
    }

    @Override
    public void playForTesting(ScreenOrientation pOrientation, String pAppName, String pToken, String pExtraId) {
        // Testing play is not supported for RTC: it only shows a toast and records the
        // orientation.
        Toast.makeText(getContext(), "RTC not supprot", Toast.LENGTH_SHORT).show();
        setOrientationInit(pOrientation);
    }

    private void play(ScreenOrientation pOrientation, int pPlayTime, int pPriority, int pAppId, String pAppName,
                      String pToken, String pExtraId) {
        // The convenience overloads fill an unset internet speed with -1 and the pay string with
        // empty; all of them end in the full play below.
        play(pOrientation, pPlayTime, pPriority, pAppId, pAppName, pToken, pExtraId, -1f, "");
    }

    private void play(ScreenOrientation pOrientation, int pPlayTime, int pPriority, int pAppId, String pAppName,
                      String pToken, String pExtraId, float pInternetSpeed) {
        play(pOrientation, pPlayTime, pPriority, pAppId, pAppName, pToken, pExtraId, pInternetSpeed, "");
    }

    private void play(ScreenOrientation pOrientation, int pPlayTime, int pPriority, int pAppId, String pAppName,
                      String pToken, String pExtraId, String pPayStr) {
        play(pOrientation, pPlayTime, pPriority, pAppId, pAppName, pToken, pExtraId, -1f, pPayStr);
    }

    private void play(ScreenOrientation pOrientation, int pPlayTime, int pPriority, int pAppId, String pAppName,
                      String pToken, String pExtraId, float pInternetSpeed, String pPayStr) {
        // Ignored while an app name is set, so a second play cannot start over a running session.
        // stop() sets the name to null and startPlay() empties it first to pass this guard.
        if (!TextUtils.isEmpty(mAppName)) {
            return;
        }
        setOrientationInit(pOrientation);
        mHPlayTime = pPlayTime;
        mPriority = pPriority;
        mAppId = pAppId;
        mAppName = pAppName;
        mToken = pToken;
        mExtraId = pExtraId;
        mPayStr = pPayStr;
        mInternetSpeed = pInternetSpeed;
        mArchived = true;
        playInternal();
    }

    private void playInternal() {
        // Starts a session. It fails fast if the SDK did not initialise, stops a running speed
        // test, builds the managers, resets control flags, samples the network type and sends the
        // play request.
        CountlyUtil.recordEvent("10012", StringUtils.replaceSpecialStr(Log.getStackTraceString(new Throwable())));
        HmcpManager.getInstance();
        if (!HmcpManager.INIT_SUCCESS) {
            if (mListener != null)
                mListener.onPlayerError("100000003", getResources().getString(R.string.Error_000003));
            CountlyUtil.recordEvent("12233", JsonUtil.toJsonString(new ReportBaseFailed("100000003", "HmcpManager.INIT_SUCCESS is false", 0, "", 0)));
            return;
        }

        mHmcpManager = HmcpManager.getInstance();
        if (HmcpManager.isSpeedTesting()) {
            LogUtils.e(TAG, "network speed is testing, to stop");
            mHmcpManager.stopSpeedTesting();
        }

        // Session sequence number for analytics, incremented once per play.
        CountlyUtil.mSEQ++;
        LogUtils.i(TAG, "timeframe=====play======sdk current version =====master-5.10.2-37b5c8c8");
        initManager();
        resetGetContron();

        CountlyUtil.mExtraId = mExtraId;

        // Cleared so the next speed-test result only sets it back to true; the minimum-bitrate
        // check in setResolutionBasedOnSpeed applies only when it is already true.
        Constants.PLAY_PREPARE = false;

        LogUtils.e(TAG, "currentNetType = getCurrentNetType()");
        // getCurrentNetType also sets isNetworkOk. A missing network is only logged here and the
        // request still goes out.
        currentNetType = getCurrentNetType();
        if (!isNetworkOk) LogUtils.i(TAG, "===play Network unavailable====");
        HmcpManager.getInstance().stopAdvertDownload();//开始游戏停止广告预热
        if (mRequestManager != null) {
            playRequest();
        } else {
            CountlyUtil.recordEvent("12233", JsonUtil.toJsonString(new ReportBaseFailed("100000003", "mRequestManager is null", 0, "", 0)));
            CountlyUtil.recordErrorEvent("playInternal() " + Log.getStackTraceString(new Throwable()));
        }
        // Installed after the request so later media errors lead either to a stream-type switch or
        // to a token refresh.
        setErrorListener();
    }

    @Override
    protected void playRequest() {
        final Bundle bundle = new Bundle();
        bundle.putSerializable("orientation", mOrientation);
        bundle.putInt("playTime", mHPlayTime);
        bundle.putInt("priority", mPriority);
        bundle.putInt("appId", mAppId);
        bundle.putString("appName", mAppName);
        bundle.putString("appChannel", mAppChannel);
        bundle.putString("cToken", mToken);
        bundle.putString("extraId", mExtraId);
        bundle.putString("payStr", mPayStr);
        // Sends the larger of the measured bitrate and the caller-supplied speed; for example,
        // mBitRate 0 and speed -1 send 0.
        bundle.putInt("bitRate", Math.max(mBitRate, (int) mInternetSpeed));
        bundle.putBoolean("archived", mArchived);
        bundle.putString("protoData", mProtoData);
        bundle.putInt("noInputLimitTime", mNoInputLimitTime);
        bundle.putBoolean("allowCompatibleIpv6", mIsAllowCompatibleIPV6);
        bundle.putInt("viewResolutionWidth", mViewResolutionWidth);
        bundle.putInt("viewResolutionHeight", mViewResolutionHeight);

        bundle.putString("streamType", "WEBRTC");


        bundle.putString("archiveFromBid", mArchiveFromBid);
        bundle.putString("archiveFromUserId", mArchiveFromUserId);

        bundle.putInt("componentType", mComponentType);
        bundle.putString("action", mAction);
        bundle.putString("componentName", mComponentName);
        bundle.putString("userDeviceInfo", mUserDeviceInfo);
        //特殊游戏处理
        specialPlayRequest(bundle);

        // Marks requests made while the view is handing over to another stream type.
        if (isChangeStreamType) bundle.putBoolean("is_change_stream_type", true);

        // The resolution id chosen by the last speed test or switch is carried into the request.
        currenteResolutionID = CountlyUtil.mResolutionID;
        mRequestManager.setResolutionID(currenteResolutionID);
        mRequestManager.setUserInfo(mUserInfo);
        mRequestManager.setExtraData(mExtraData);
        mRequestManager.setConfigInfo(mConfigInfo);
        mRequestManager.requestData(bundle);
    }

    private void resetGetContron() {
        // Leaves control mode; playInternal calls this before each new play.
        isGetContron = false;

        isExchangeControl = false;
    }

    protected void setErrorListener() {
        // what -2 asks the server for a stream-type switch. Any other error drops state and
        // schedules a token refresh after Constants.REFRESH_STOKEN_DELAY seconds. Returning true
        // marks the error as handled.
        setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                if (what == -2) {
                    getSwitchStreamTypeResult();
                } else {
                    LogUtils.i(TAG, "=====play======onError=====");
                    resetState();
                    refreshStoken(Constants.REFRESH_STOKEN_DELAY * 1000, "MediaPlayer onError");
                }
                return true;
            }

            @Override
            public boolean onErrorMsg(IMediaPlayer mp, int framework_err, int impl_err, String msg) {
                return false;
            }
        });
    }

    @Override
    protected void rePlay() {
        LogUtils.e(TAG, "==rePlay ====");
        if (mRequestManager != null && mRequestManager.isGetCloudServiceRequestV2Requesting()) { //上次211 没有返回不再重新调用
            LogUtils.d(TAG, "replay cancel because last 211 not response");
            return;
        }
        // getCurrentNetType returns -1 without an active network, so the user gets error 100099011
        // instead of a request that cannot succeed.
        if (getCurrentNetType() < 0) {
            callbackHmcpError(new ErrorInfo().put("errorCode", "100099011").put("errorMessage",
                    getResources().getString(R.string.privilin_hmcp_net_error)), 6);
            CountlyUtil.recordEvent("13506", "100099011" + "," + "rePlay");
            return;
        }
        if (TextUtils.isEmpty(mAppName)) {
            LogUtils.e(TAG, "==rePlay mAppName==null ==");
            return;
        }
        // Nothing is torn down or requested if the socket manager was never created.
        if (mWebSocketManager != null) {
            LogUtils.e(TAG, "==rePlay mWebSocketManager====" + mWebSocketManager.isConnect(BaseWebSocketManager.WebSocketType.TYPE_ACCESS) + ":" +
                    mWebSocketManager.isConnect(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE) + ":" +
                    mWebSocketManager.isConnect(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER));

            resetState();
            mPlayerState = STATE_DEFAULT;
            isNeedShowSwitchSuccess = false;
            disconnectSocketIo(true, true, true);
            disconnectRtc(false);
            CountlyUtil.recordEvent("13232", "rePlay");
            if (mRequestManager != null) {
                // In control mode the cloud service is fetched directly, and the access socket is
                // reconnected if it has dropped.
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

    @Override
    protected void refreshStoken(int delayMils, String caller) {
        refreshStoken(delayMils, caller, true);
    }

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
		// Callers that have already closed the instance socket pass false, as the instance
		// onDisconnect handler does, so play is not stopped a second time.
		if (isGameStart && disconnectInstanceSocket) {
			stopPlay();
		}
		if (mPlayerState == STATE_GAME_OVER
				|| curConnectState == 5) {
			LogUtils.e(TAG, "===game over no refresh ====");
			return;
		}

		// 刷新次数限制
		if (mRefreshStokenCount >= Constants.REFRESH_STOKEN_MAX_TIMES) {
			// A known cloud id is appended as a suffix, giving "100099010-<cloud id>"; without one
			// the bare code is reported.
			String cloudId = "";
			if (mRequestManager != null && !TextUtils.isEmpty(mRequestManager.getCloudId())) {
				cloudId = "-" + mRequestManager.getCloudId();
			}
			ErrorInfo errorInfoEvent = new ErrorInfo()
					.put("errorCode", "100099010" + cloudId)
					.put("errorMessage", getResources().getString(R.string.privilin_hmcp_net_error))
					.put("rootCause", mResfreshStokenReasons);
			JSONObject errorEvent = callbackHmcpError(errorInfoEvent, 23);
			release(errorEvent.toString());
			mPlayerState = STATE_SHOW_PROMPT;
			return;
		}

		mResfreshStokenReasons = mResfreshStokenReasons + "(" + mRefreshStokenCount + ":" + rootCause + ")";
		mRefreshStokenCount++;
		// Living capability becomes unknown until the next stream address reports it.
		setSupportLiving(-1);

		// Timer 0 is the refresh task. Delay and interval are equal, so it finishes once after
		// playTime milliseconds.
		startTimer(playTime, playTime, 0, rootCause);
	}

	protected void cancelRefreshStokenTask() {
		// Cancels both a pending refresh and a pending access reconnect; the stream-URL timeout
		// keeps running.
		LogUtils.i(TAG, "===cancelRefreshStokenTask====");
		cancelTimer(mRefreshStokenTask);
		cancelTimer(mReconnectAccess);
	}

	protected void reconnectAccess(String rootCause) {
		// Drops the access socket and retries it after 2 seconds through ReconnectAccess, which
		// also counts the attempt.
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
			if (mPlayerState == STATE_PLAYING) {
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

	/**
	 * A null or empty list keeps the stored one, so callers can pass null to reselect within the
	 * current list. The chosen entry becomes mSetResolution, and the UI gets message 20 with the
	 * id and whether a new list came with it.
	 */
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

	/**
	 * Ends the session for good. It clears mAppName so network broadcasts and replays stop and a
	 * new play is allowed. It then forbids reconnecting to access, stops the speed test, sockets,
	 * recording, transfer and managers, and releases the "web-socket" handler thread.
	 */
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
			mHandler.removeCallbacksAndMessages(null);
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

	/**
	 * Asks the instance to start the given package with a command of the form
	 * udcmd:"call=startapp&pkgname=<package>".
	 */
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
        mHmcpHandler.sendEmptyMessage(MSG_HIDE_SCREEN_SHOT);
        cloudPlayInfo.disable();
        cloudPlayInfo.reset();
        cleanTimerNoAccess();
        PingManager.getInstance().start();
        mPlayerState = STATE_PLAYING;
        mResfreshStokenReasons = "";
        ((WebSocketManager) mWebSocketManager).sendPing2();
        sendScreenBrightness();
        mHmcpHandler.sendEmptyMessage(FIRST_FRAME_ARRIVAL);
        super.onFirstFrameArrival();
        startReportClockDiffLatency();
	}

	/**
	 * Starts the RTC stream with the signalling data from playPreparation, reports success to the
	 * listener and opens the instance sockets. The start time is taken only for the first cloud
	 * service, so scene durations count from the first start.
	 */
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
        // Developer-debug settings can skip the ws server connection or delay it; the input socket
        // and the transfer server are always attempted.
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

	/**
	 * Opens the input socket to the instance unless it is already open. On loss it either falls
	 * back to a token refresh or reconnects after 30 ms, counting attempts in
	 * mInstanceReconnectCount, which playPreparation resets.
	 */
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

                // A successful connect clears the maintenance flag because the service is
                // evidently back, and it starts latency reporting.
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
                    // No reconnect is attempted while the app is in the background.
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
                    // Without a network a reconnect cannot succeed, so recovery is left to the
                    // network receiver.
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
                    // No retry is made during server maintenance or after game over.
                    if (SASS_SERVER_MAINTENANCE
                            || mPlayerState == STATE_GAME_OVER
                            || mCurrentState == STATE_GAME_OVER) {
                        LogUtils.i(TAG, "==== connect2Instance can not reconnect cause 'SASS_SERVER_MAINTENANCE || mPlayerState == STATE_GAME_OVER || mCurrentState == STATE_GAME_OVER' ====");
                        return;
                    }
                    // isNeedRefreshStoken(0) decides between a full cloud-service refresh, which
                    // passes false so refreshStoken does not stop play again, and a plain socket
                    // reconnect.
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
                    // The payload is recorded base64-encoded together with the operation for
                    // diagnostics.
                    CountlyUtil.recordEvent("12054", JsonUtil.toJsonString(new ReportSaasWSMessage("2", operation + "", StringUtils.encodeToBase64String(payload))));
                    switch (operation) {
                        // Queue position update. The text is the server's errorMsg if present;
                        // otherwise a meta template filled with the position, plus the time string
                        // when one is given. UI message 13 carries message, time, index and
                        // queues.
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
                                mPlayerState = STATE_SHOW_PROMPT;
                                // Timers are cancelled because waiting in the queue is expected
                                // and must not trigger a timeout release.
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
                            // If the server ended the game, the state becomes game over and the
                            // session is released with status 15. Otherwise only a timeout scene
                            // is reported and play continues.
                            PlayStreamPayloadData gameOverData = com.alibaba.fastjson.JSONObject.parseObject(payload, PlayStreamPayload.class).data;
                            if (gameOverData != null) {
                                promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("prompt_game_over"));
                                object = new JSONObject();
                                object.put("errorMessage", promptMsg);
                                object.put("finishByServer", gameOverData.finishByServer);
                                object.put("finishTip", gameOverData.finishTip);
                                UiMessageSend(15, object.toString());
                                if (gameOverData.finishByServer) {
                                    mPlayerState = STATE_GAME_OVER;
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
                            // A queue offer: the cloud service is marked as not obtained, so a
                            // late TIMER_RUN does not release, and UI message 7 lets the user
                            // choose.
                            mPlayerState = STATE_DEFAULT;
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
                                mPlayerState = STATE_SHOW_PROMPT;
                            }
                            return;
                        // Queue full: the prompt goes out as UI message 10 and the web socket is
                        // closed, which ends this attempt.
                        case 7: // too many users waiting
                            mPlayerState = STATE_SHOW_PROMPT;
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
                        // Instance crash: stops play and the refresh loop and sends cloud state 2.
                        case 8:
                            curCloudServiceState = 2;
                            CloudStateSend(2);

                            cancelRefreshStokenTask();  //取消刷新token 轮循任务

                            stopPlay();
                            return;
                        case 9: // instance applying
                            mPlayerState = STATE_SHOW_PROMPT;
                            promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("toast_instance_apply"));
                            UiMessageSend(16, promptMsg);

                            sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_wait), null);
                            // The current resolution is cleared while the instance is still being
                            // prepared.
                            mCurResolution = null;
                            return;
                        case 10: // 正在初始化云服务
                            LogUtils.d(TAG, "timeframe--OPERATION_INSTANCE_INITIATING---10");
                            sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_wait), null);
                            mCurResolution = null;
                            return;
                        case 11:
                            // Server-requested refresh: the state returns to default, and UI
                            // message 8 (the same one RefreshStokenTask sends) is shown.
                            mPlayerState = STATE_DEFAULT;
                            UiMessageSend(8, "");
                            sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_wait), null);
                            mCurResolution = null;
                            return;
                        case 2: // resource released
                            // Resource released: reported as error status 11, after which the
                            // session is released and a no-operation stop scene is recorded.
                            mPlayerState = STATE_SHOW_PROMPT;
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
                            // Operations 3 and 32 both end the session through showRetryPrompt
                            // with the server's code and text.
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
                        // The stream address (5) and the control result (55) share this path. A
                        // valid RTC address cancels the timeout, and playPreparation runs only
                        // when no play is being connected (curConnectState 0).
                        case 5:

                        case 55: // stream switch; 55 also carries the control request result

                            mPlayerState = STATE_DEFAULT;
                            TimeUtil.StreamUrl = System.currentTimeMillis();
                            object = new JSONObject();
                            object.put("currentNetType", currentNetType);
                            object.put("currentApkType", currentApkType);
                            PlayStreamPayload playStreamPayload = JSON.parseObject(payload, PlayStreamPayload.class);
                            if (isRtcValidate(playStreamPayload)) {
                                cleanTimer();
                            }

                            if (operation == 55) {
                                // For 55, a top-level code of 0 means control was granted. On
                                // failure the text shown is the local pin-code error string rather
                                // than the server message.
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

                            // apkType 1 arrives with sound and video off. The first address
                            // switches them on and moves to type 2, so this runs once per session.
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
                        // A game crash or restart only reports a restart scene; the stream stays
                        // up.
                        case 18:
                            LogUtils.d(TAG, "==OPERATION_GAME_CRASH===");

                            sendSceneGameRestart();
                            return;
                        case 19:
                            LogUtils.d(TAG, "==OPERATION_GAME_RESTART===");

                            sendSceneGameRestart();
                            return;
                        case 21: // same game opened elsewhere
                            // The same game was opened elsewhere: game over, error status 27, and
                            // release.
                            mPlayerState = STATE_GAME_OVER;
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
                            // Forced offline: game over, error status 24, and release with a
                            // token-expired scene.
                            mPlayerState = STATE_GAME_OVER;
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
                            // ahead fills the meta reminder template; for example, ahead 60 yields
                            // noInputRemainingTime 60 and the template text with 60 inserted.
                            PlayStreamPayloadData tmpData = com.alibaba.fastjson.JSONObject.parseObject(payload, PlayStreamPayload.class).data;
                            if (tmpData != null) {
                                object = new JSONObject();
                                object.put("noInputRemainingTime", tmpData.ahead);
                                String noInputMessage = StringUtils.replaceString(getMetaInfoByKey("toast_reminder_no_input"), tmpData.ahead + "");
                                object.put("message", noInputMessage);
                                UiMessageSend(36, object.toString());
                            }
                            break;
                        case 37: // playing time
                            // Playing time is passed to the UI only when isShowTime is set.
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
                            // Pause warning. While playing it is only a notice (UI 17 with the
                            // time); otherwise it becomes the prompt and the state changes to
                            // prompt.
                            PauseServicePayload pauseService = JSON.parseObject(payload, PauseServicePayload.class);
                            String time = "";
                            if (pauseService != null && pauseService.data != null) {
                                time = pauseService.data.timeStr;
                            }
                            object = new JSONObject();
                            if (mPlayerState == STATE_PLAYING) {
                                String toastSaasReadyToStop = getMetaInfoByKey("toast_saas_ready_to_stop", time);
                                object.put("errorMessage", toastSaasReadyToStop);
                                UiMessageSend(17, object.toString());
                            } else {
                                promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("tips_saas_to_stop"));
                                object.put("errorMessage", promptMsg);
                                UiMessageSend(17, object.toString());
                                mPlayerState = STATE_SHOW_PROMPT;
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
                            if (mPlayerState != STATE_PLAYING) {
                                mPlayerState = STATE_SHOW_PROMPT;
                                sendSceneMaitMessage(getContext().getString(R.string.privilin_hmcp_scene_soon));
                            }
                            return;
                        case 16: // service already stopped
                            // Setting the maintenance flag also stops instance-socket reconnects.
                            // Play is stopped only when the payload carries data.
                            SASS_SERVER_MAINTENANCE = true;
                            StopServicePayload tmpPayload = JSON.parseObject(payload, StopServicePayload.class);
                            if (tmpPayload != null && tmpPayload.data != null) {
                                promptMsg = chooseMsg(errorMsg, StringUtils.replaceString(getMetaInfoByKey("tips_saas_already_stopped"), tmpPayload.data.endTimeText));
                                mPlayerState = STATE_SHOW_PROMPT;
                                UiMessageSend(19, promptMsg);
                                stopPlay();
                            }
                            sendSceneMaitMessage(getContext().getString(R.string.privilin_hmcp_scene_start));

                            return;
                        case 54: // control lost
                            // Control lost: the control listener is told, and play and instance
                            // connections stop.
                            CountlyUtil.recordEvent("13315");
                            PlayStreamPayload payload1 = JSON.parseObject(payload, PlayStreamPayload.class);
                            controlLost(payload1);
                            break;
                        case 57: // control exchange result
                            // Control exchange result. A valid RTC address means success: without
                            // restore, isExchangeControl blocks resolution switches; with restore,
                            // play resumes. The old stream is released and playPreparation
                            // restarts on the new address. An invalid address reports the matching
                            // failure and returns to playing.
                            mPlayerState = STATE_DEFAULT;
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
                                    mPlayerState = STATE_PLAYING;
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
                            mPlayerState = STATE_PLAYING;
                            return;
                        case 51: // live start result
                            // Live start and stop results: a top-level code of 0 means success,
                            // and the living listener from startLiving or stopLiving receives the
                            // outcome.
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
                            // The master id and pin are read only on success; on failure, empty
                            // strings reach pinCodeResult.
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
                            // Repacked into the shape doStateChangeReason expects, the same shape
                            // that onResponse code 3 delivers.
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

    /**
     * get StateChangeReason from server.
     * @param payload payload
     * @throws JSONException e
     */
    private void doStateChangeReason(final String payload) throws JSONException {
        // Ends the session after a server-side state change. It shows UI message 42 with the
        // reason and the server or default text, releases with the error code added, and sets game
        // over.
        com.alibaba.fastjson.JSONObject jsonObject =
                com.alibaba.fastjson.JSONObject.parseObject(payload);
        object = new JSONObject();
        object.put("status", 42);
        object.put("stateChangeReason", jsonObject.getString("stateChangeReason"));
        //服务端返回的errorMsg
        String errorMsg = jsonObject.getString("errorMsg");
        String defaultMsg = getMetaInfoByKey("prompt_game_over");
        promptMsg = chooseMsg(errorMsg, defaultMsg);
        object.put("errorMsg", promptMsg);
        UiMessageSend(42, object.toString());
        // errorCode is added after the UI message has been built, so only the release report
        // carries it.
        object.put("errorCode", jsonObject.getString("errorCode"));
        release(object.toString());
        mPlayerState = STATE_GAME_OVER;
        long gameDuration = (System.currentTimeMillis() - startPlayTime) / 1000;
        sendSceneStopMessage(gameDuration, getContext().getString(R.string.privilin_hmcp_scene_open_api_release_instance));
    }

    @Override
    public void playPreparation(final int apkType, final PlayStreamPayloadData playData) {
        if (playData == null) {
            cloudPlayInfo.isGetStreamUrlSuccess = false;
            return;
        }
        cloudPlayInfo.isGetStreamUrlSuccess = true;
        LogUtils.i(TAG, "reset mRefreshStokenCount: " + mRefreshStokenCount + " -> 0"
                + "reset mInstanceReconnectCount: " + mInstanceReconnectCount + " -> 0"
                + "reset mInstanceWsReconnectCount: " + mInstanceWsReconnectCount + " -> 0");
        // A new address means the instance is reachable, so all retry budgets start over.
        mRefreshStokenCount = 0;
        mInstanceReconnectCount = 0;
        mInstanceWsReconnectCount = 0;

        cloudPlayInfo.isMatchStreamType = "WEBRTC".equals(playData.streamType);

        if (!cloudPlayInfo.isMatchStreamType) {
            // 流类型变更
            cloudPlayInfo.setWebSocketManager(null);
            HmRtcAdapter.setCountlyEventRecorderCallback(null);
            changeStreamType(apkType, playData);
            return;
        }

        if (!cloudPlayInfo.isMatchStreamType) {
            cleanTimer();
            CountlyUtil.recordErrorEvent("play preparation error, cause sdk stream type is WEBRTC, saas return stream type is " + playData.streamType + ", is not match");

            if (mRequestManager != null) {
                mRequestManager.dis2Access();
            }

            object = new JSONObject();
            try {
                object.put("errorMessage", getString(R.string.steam_type_not_match));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UiMessageSend(40, object.toString());
            return;
        }

        currentApkType = apkType;
        mVInputUrl = playData.inputUrl;
        // 解析游戏手柄版本
        parseBoardType(mVInputUrl);
        screenUrl = playData.screenUrl;
        // Data-centre info goes to the UI (message 44) when both id and name are set or when
        // sdkDisplayInfo is given; sdkDisplayInfo takes precedence. A malformed sdkDisplayInfo
        // leaves an empty object.
        if (!TextUtils.isEmpty(playData.idcId) && !TextUtils.isEmpty(playData.idcName) || playData.sdkDisplayInfo != null) {
            JSONObject jsonObject1 = new JSONObject();
            try {
                if (playData.sdkDisplayInfo != null) {
                    jsonObject1 = new JSONObject(playData.sdkDisplayInfo);
                } else {
                    jsonObject1.put("idcId", playData.idcId);
                    jsonObject1.put("idcName", playData.idcName);
                }
            } catch (JSONException e) {
            }
            UiMessageSend(getCallbackData(44, jsonObject1.toString()));
        }

        markWebSocketUrlTimeStamp();
        checkHangUpTask();

        // 解析信令地址，房间号
        if (playData.webRtcInfo != null) {
            mSignalUrl = playData.webRtcInfo.signalUrl;
            mCoTurnUrl = playData.webRtcInfo.coTurnUrl;
            mRoomId = playData.webRtcInfo.roomId;
            mInstanceIP = "";
        }
        LogUtils.d(TAG, "==playPreparation->mSignalUrl=" + mSignalUrl);
        LogUtils.d(TAG, "==playPreparation->mCoTurnUrl=" + mCoTurnUrl);
        LogUtils.d(TAG, "==playPreparation->mRoomId=" + mRoomId);
        LogUtils.d(TAG, "==playPreparation->mVInputUrl=" + mVInputUrl);

        setSupportLiving(playData.supportLiving);
        screenResolution = playData.resolutionInfo == null ? "" : playData.resolutionInfo.resolution;
        // The resolution is "WxH": "1280x720" gives width 1280 and height 720. A string that does
        // not split into exactly two parts leaves the previous size.
        if (!TextUtils.isEmpty(screenResolution)) {
            String[] array = screenResolution.split("x");
            if (array.length == 2) {
                streamHeight = Integer.parseInt(array[1]);
                streamWidth = Integer.parseInt(array[0]);
            }
        }
        encryption = playData.encryption;

        String signalCoturnRoom = mSignalUrl + "," + mCoTurnUrl + "," + mRoomId;
        signalCoturnRoom = URLEncoder.encode(signalCoturnRoom);
        CountlyUtil.recordEvent(
                "12044",
                JsonUtil.toJsonString(
                        new ReportGetStreamSuc(
                                "SignalUrl,CoTurnUrl,mRoomId"
                                        + " = "
                                        + signalCoturnRoom
                                        + "; "
                                        + "apkType = "
                                        + apkType
                                        + "; "
                                        + currentStatusInfo(),
                                "webrtc"
                        )
                )

        );

        // A paused session (5) keeps its state so a late address does not restart it; otherwise 1
        // marks the address as ready for syncSpeedVsPlay.
        if (curConnectState != 5) {
            curConnectState = 1;
        }
        LogUtils.e(TAG, "playPreparation() curCloudServiceState : " + curCloudServiceState + " apkType : " + apkType);
        if (curCloudServiceState == 2) {
            syncSpeedVsPlay();
            updateRenderView();
        }
        internalPlayPreparation(apkType, playData);
    }

    @Override
    public void waitStreamUrl(String getStreamUrlMsg) {
        if (!isBackground) {
            createTimer(getStreamUrlMsg);
        }
    }

    protected void turnOffVideo() {
        // The video is covered rather than stopped; turnOnVideo removes the cover.
        this.turnOffVideo =  true;
        showScreenCover();
    }

    protected void turnOnVideo() {
        this.turnOffVideo = false;
        hideScreenCover();
    }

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
    protected void setSupportLiving(int supportLiving) {
        // 0 means unsupported, 1 supported, and anything else (such as the -1 used on refresh)
        // unknown.
        switch (supportLiving) {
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

    private void sendSceneMaitMessage(String progress) {
        // Reports a maintenance scene with a progress value under the localised progress key.
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_progress), progress);
        sendSceneChangedMessage(
                getContext().getString(R.string.privilin_hmcp_scene_mait),
                jsonObject.toJSONString());
    }

    private void sendSceneGameRestart() {
        sendSceneChangedMessage(
                getContext().getString(R.string.privilin_hmcp_scene_game_restart),
                "");
    }

    @Override
    public void sendSceneStopMessage(long gameDuration, String reason) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_interval), gameDuration);
        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_reason), reason);
        sendSceneChangedMessage(
                getContext().getString(R.string.privilin_hmcp_scene_stop),
                jsonObject.toJSONString());
    }

    /**
     * 超时时的场景化数据上报.
     * @param gameDuration 游戏时长
     */
    private void sendSceneTimeoutMessage(long gameDuration) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_interval), gameDuration);
        sendSceneChangedMessage(
                getContext().getString(R.string.privilin_hmcp_scene_timeout),
                jsonObject.toJSONString());
    }

    /**
     * 切换码率失败时的场景化数据上报.
     */
    private void sendSceneCredError() {
        // Reports the current peak bitrate, or empty when no current resolution is known, along
        // with the requested id.
        String bitRate = mCurResolution != null ? mCurResolution.peakBitRate : "";
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_result), 0);
        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_cur_id), mSetResolution.id);
        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_cur_rate), bitRate);
        sendSceneChangedMessage(
                getContext().getString(R.string.privilin_hmcp_scene_cred),
                jsonObject.toJSONString());
    }

    /**
     * cancel all timers.
     */
    protected void cleanTimer() {
        cancelTimer(mTimeOutTask);
        cancelTimer(mReconnectAccess);
        cancelTimer(mRefreshStokenTask);
        LogUtils.e("mTimeOutTask", "cleanTimer");
    }

    @Override
    protected void cleanTimerNoAccess() {
        cancelTimer(mTimeOutTask);
        cancelTimer(mRefreshStokenTask);
        LogUtils.e("mTimeOutTask", "cleanTimerNoAccess");
    }

    /**
     * create a timer that waits for the stream url.
     * @param getStreamUrlMsg msg
     */
    protected void createTimer(String getStreamUrlMsg) {
        // Delay and interval are both Constants.VIDEO_URL_TIMER_INTVAL seconds, so TimeOutTask
        // finishes once; the message becomes its root cause.
        LogUtils.e("mTimeOutTask", "==time out of timer is schedule");
        startTimer(Constants.VIDEO_URL_TIMER_INTVAL * 1000, Constants.VIDEO_URL_TIMER_INTVAL * 1000, 2, getStreamUrlMsg);
    }

    @Override
    public void onGetCloudServiceSuccess(final String encrypt, final boolean isNeedShowToast, String resolutionID) {
        LogUtils.i(TAG, curConnectState + "==onGetCloudServiceSuccess===" + encrypt + "====isNeedShowToast===" + isNeedShowToast + " ===mBitRate = " + mBitRate);

        // 获取接入层成功
        isGetCloudServiceSuccess = true;

        this.mIsFirstGetCloudService = isNeedShowToast;
        if (curConnectState == 1) {
            syncSpeedVsPlay();
        } else {
            curCloudServiceState = 2;
            CloudStateSend(2); //给java层返回实例获取成功状态
        }

        if (!TextUtils.isEmpty(resolutionID)) {
            currenteResolutionID = resolutionID;
            CountlyUtil.mResolutionID = resolutionID;
            setResolutionList(mHmcpManager.getResolutionDatas(), currenteResolutionID, false);
        }
    }

    @Override
    public void onReceiveMetaInfos(int code, HashMap<String, String> metaInfos,
                                   List<TipsInfo> mTipsInfo, final Map<String, List<ResolutionInfo>> mVideoProfile, final List<IntroImageInfo> imgList) {
        LogUtils.i(TAG, "--------------onReceiveMetaInfos--------" + mAppName);
        super.onReceiveMetaInfos(code, metaInfos, mTipsInfo, mVideoProfile, imgList);
        switch (code) {
            case -16711936:
                mMetaInfos = metaInfos;
                this.mTipsInfo = mTipsInfo;
                mResolutionList = mVideoProfile.get("WEBRTC");
                if (mResolutionList != null && currenteResolutionID != null) {
                    setResolutionList(mResolutionList, currenteResolutionID, false);
                }
                if (imgList != null && imgList.size() > 0) {
                    mIntroImageInfo = imgList.get(0);
                }
                speedTest();
                //通知UI更新
                UiMessageSend(33, "");
                String mapTV = getMetaInfoByKey("key_map_content_tv");
                LogUtils.i(TAG, "--------------onReceiveMetaInfos--------" + mapTV);
                initButtonMappings(mapTV);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponse(int code, String payload) {
        switch (code) {
            case -1:
                if (!isBackground) {
                    // This budget is shared with ReconnectAccess, which increments the count; five
                    // drops without a heartbeat in between lead to the error branch below.
                    if (mWsReconnectCount < 5) {
                        LogUtils.e(TAG, "--------------connect2Access---------refresh after 1s--" + mPlayerState + " mWsReconnectCount = " + mWsReconnectCount);
                        // Reconnects only while the player has not passed STATE_PLAYING.
                        if (mPlayerState <= STATE_PLAYING) {
                            reconnectAccess("access disconnect " + payload);
                        }
                    } else {
                        String errorCodeResult = "100099001";
                        if (mRequestManager != null && !TextUtils.isEmpty(mRequestManager.getCloudId())) {
                            errorCodeResult = "100099001" + "-" + mRequestManager.getCloudId();
                        }
                        // In control mode the failure goes to the control listener instead of the
                        // retry prompt.
                        if (isGetContron) {
                            getContronResult(false, errorCodeResult);
                        } else {
                            showRetryPrompt("prompt_hmcp_error", errorCodeResult, getResources().getString(R.string.privilin_hmcp_net_timeout));
                        }
                        CountlyUtil.recordEvent("12050");
                    }
                }
                break;
            case 0:
                LogUtils.e(TAG, "--------------connect2Access---------refreshStoken--");
                refreshStoken(0, "connect2Access Success type OPTYPE_REFRESH");
                break;
            case 2:
                LogUtils.e(TAG, "--------------connect2Access---------heartBeatSuccess--");
                mWsReconnectCount = 0;
                break;
            case 1:
                if (!isGameStart) {
                    UiMessageSend(8, "");
                }
                break;
            case 3:
                try {
                    doStateChangeReason(payload);
                } catch (JSONException e) {
                    LogUtils.e(TAG, e.getLocalizedMessage());
                }
                break;
            case 4:
                doSwitchStreamType();
                break;
            case 201:
                onSwitchResolutionError();
                break;
            case 102:
                // Only the minimum-bitrate payload shows the low-speed notice and the stop scene;
                // other payloads are ignored.
                if (payload.equals(Constants.MINIMUM_BITRATE)) {
                    String msg = getMetaInfoByKey("toast_speed_lower_bitrate");
                    UiMessageSend(26, msg);
                    //场景化数据上报
                    sendSceneStopMessage(0, getContext().getString(R.string.privilin_hmcp_scene_start_less_minimum));
                }
                break;
            default:
                break;
        }
    }

    /**
     * streamType has been changed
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

        // 再调用一遍获取接入层接口
        if (mRequestManager != null) {
            mRequestManager.connect2Access(0, false);
        }

        onGetCloudServiceSuccess(switchStreamTypeData.mCloudId, true, switchStreamTypeData.resolutionId);

        curCloudServiceState = 2;

        playPreparation(currentApkType, switchStreamTypeData.playData);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("switchResolutionList", true);
            if (switchStreamTypeData.playData.resolutionInfo != null) {
                jsonObject.put("defaultChoiceId", switchStreamTypeData.playData.resolutionInfo.id);
            }
        } catch (JSONException e) {
        }
        UiMessageSend(43, jsonObject.toString());
    }

    /**
     * failed to switch resolution.
     */
    private void onSwitchResolutionError() {
        CloudStateSend(3);
        setResolutionList(mHmcpManager.getResolutionDatas(), currenteResolutionID, false);
        callbackSwitchResolutionFailed();//上报数据
    }

    /**
     * callback info when failed to switch resolution.
     */
    private void callbackSwitchResolutionFailed() {
        //场景化数据上报
        sendSceneCredError();
        UiMessageSend(21, "");
    }

    @Override
    public void release() {
        release("null");
    }

    @Override
    public void release(final String errorMessage) {
        String error = StringUtils.replaceSpecialStr(Log.getStackTraceString(new Throwable()));
        CountlyUtil.recordErrorEvent("release(error) " + (TextUtils.isEmpty(errorMessage) ? "error" : errorMessage) + "; " + error);

        cloudPlayInfo.reset();

        recordLifeCycleEvent("release: " + errorMessage);

        LogUtils.i(TAG, "==release===");
        CountlyUtil.recordEvent("12053", "1 ; " + currentStatusInfo());

        String errorCode = "";
        try {
            JSONObject jsonObject = new JSONObject(errorMessage);
            errorCode = jsonObject.getString("errorCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        recordStopGameError(errorCode, "null".equals(errorMessage) ? 1 : 0);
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
        mFrameDataProxy.setHmFrameCallback(null);
        mFrameDataProxy.reset();
    }

    /**
     * notify the message to upper layer.
     * @param message message
     */
    private void forwardMessageToApplication(com.privilin.hmcp.beans.Message message) {
        // Messages with ack 0 go to the host. A payload status of 200, the virtual-gamepad
        // connected status, reports INPUT_DEVICE_VIRTUAL_GAMEPAD with operation type
        // VIRTUAL_TOUCH. Any other ack is a server acknowledgement and removes the message from
        // the resend list.
        LogUtils.i(TAG, "forwardMessageToApplication==ack==> " + message.ack);
        if (message.ack == 0) {
            LogUtils.i(TAG, "notify application");
            if (mListener != null) {
                mListener.onMessage(message);
            }
            if (!TextUtils.isEmpty(message.payload)) {
                try {
                    JSONObject payload = new JSONObject(message.payload);
                    int status = payload.optInt("status", 0);
                    if (status == 200) {
                        sendInputDevice(4, 3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            LogUtils.i(TAG, "this message is send by server, remove message from resend list");
            if (mMessageManager != null) {
                mMessageManager.removeSendMessage(true, message);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isPlaying()) {
            return false;
        }
        int action = MotionEventCompat.getActionMasked(event);
        FPoint movePoint = null;
        int type = 0;
        //数据发送给服务端
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                LogUtils.d(TAG, "ACTION_DOWN");
                movePoint = calculatePoint(event);
                type = 1;
                int id = event.getPointerId(event.getActionIndex());
                mHistoryPoints.put(id, movePoint);
                break;
            case MotionEvent.ACTION_UP:
                LogUtils.d(TAG, "ACTION_UP");
                movePoint = calculateUpPointer(event);
                type = 2;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                LogUtils.d(TAG, "ACTION_POINTER_DOWN");
                movePoint = calculatePoint(event);
                type = 1;
                int id1 = event.getPointerId(event.getActionIndex());
                mHistoryPoints.put(id1, movePoint);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                LogUtils.d(TAG, "ACTION_POINTER_UP");
                movePoint = calculateUpPointer(event);
                type = 2;
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtils.d(TAG, "ACTION_MOVE");
                try {
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        int pointerId = event.getPointerId(i);
                        movePoint = calculatePoint(event, i);
                        type = 3;
                        //数据发送给服务端
                        sendMotionEvent(type, movePoint);
                        //更新坐标点
                        mHistoryPoints.put(pointerId, movePoint);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                type = 3;
                break;
            case MotionEvent.ACTION_CANCEL:
                LogUtils.d(TAG, "ACTION_CANCEL " + MotionEventCompat.getActionIndex(event));
                for (int i = 0; i < event.getPointerCount(); i++) {
                    movePoint = calculateUpPointer(event);
                    type = 2;
                    sendMotionEvent(type, movePoint);
                }
                type = 2;
                break;
        }
        //去除触点事件中的  move 事件 和 cancel 事件
        if (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_CANCEL) {
            sendMotionEvent(type, movePoint);
        }
        return true;
    }

    /**
     * Sends a last move to the lift point before the caller's up, so the remote touch ends exactly
     * where the finger left, and then forgets the pointer.
     */
    private FPoint calculateUpPointer(MotionEvent event) {
        FPoint movePoint = calculatePoint(event);
        sendMotionEvent(3, movePoint);
        LogUtils.d(TAG, "send movePoint : " + movePoint);
        Integer id = event.getPointerId(event.getActionIndex());
        mHistoryPoints.remove(id);
        return movePoint;
    }

    //根据触点索引获取当前点坐标
    private FPoint calculatePoint(MotionEvent event, int index) {
        float x = MotionEventCompat.getX(event, index);
        float y = MotionEventCompat.getY(event, index);
        //计算屏幕触点点值
        Point mScreenSize = new Point();
        mScreenSize.x = mRenderView.getView().getMeasuredWidth();
        mScreenSize.y = mRenderView.getView().getMeasuredHeight();
        float left = mRenderView.getView().getX();
        float top = mRenderView.getView().getY();
        LogUtils.d(TAG, left + ", " + top + ", " + x + ", " + y + ", " + mScreenSize.x + ", " + mScreenSize.y);
        float bottom = mRenderView.getView().getBottom();
        float right = mRenderView.getView().getRight();
        float x1;
        float y1;
        if (mOrientation == ScreenOrientation.PORTRAIT) {
            x1 = (y - (top + bottom - mScreenSize.x) / 2) / mScreenSize.x * 100 / 100;
            y1 = (mScreenSize.y - (x - (left + right - mScreenSize.y) / 2)) / mScreenSize.y * 100 / 100;
        } else {
            x1 = (x - left) / mScreenSize.x * 100 / 100;
            y1 = (y - top) / mScreenSize.y * 100 / 100;
        }
        FPoint point = new FPoint();
        point.x = formatValue(x1);
        point.y = formatValue(y1);
        return point;
    }

    /**
     * 坐标归一化
     */
    private FPoint calculatePoint(MotionEvent event) {
        return calculatePoint(event, MotionEventCompat.getActionIndex(event));
    }

    /**
     * Runs only after isNetworkOk has gone false. It reports 100099011, with the cloud id in
     * errorMsg, stops play, cancels the refresh and leaves the prompt state; the replay on
     * reconnection comes from networkReceiver.
     */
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
            mPlayerState = STATE_SHOW_PROMPT;


        }
    }

    /**
     * Clamps the point to 0..1 and sends "mouse:action:x,y" with four decimals on the instance
     * socket; for example, action 1 at (1.2, 0.25) sends "mouse:1:1.0000,0.2500". The clamp writes
     * back into the caller's point object.
     */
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

    /**
     * Resets the resolution id to -1 and runs the download speed test on the URL from meta info;
     * without a URL nothing is measured. The result is handled on mHandler's thread and dropped if
     * the game was stopped meanwhile.
     */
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

    /**
     * Returns the active ConnectivityManager type, or -1 without a usable network, and keeps
     * isNetworkOk in step as a side effect; a loss also notifies the listener.
     */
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

    /**
     * Turns a positive speed into mSpeed through choiceMaxResolution and stores its integer part
     * as mBitRate (8.7 gives 8). If PLAY_PREPARE was already true, the bitrate must pass
     * ConfigUtil.isAllowedPlay, or the game ends with 100099003; if it was false, it is only set
     * true. Synchronised so concurrent results do not interleave.
     */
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
            // An mBitRate of 0, which follows a non-positive speed with no earlier value, skips
            // the check.
            if (mBitRate != 0 && !ConfigUtil.isAllowedPlay(mBitRate)) {
                UiMessageSend(26, getMetaInfoByKey("toast_speed_lower_bitrate"));
                sendSceneStopMessage(0L,getContext().getString(R.string.privilin_hmcp_scene_start_less_minimum));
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
            com.privilin.hmcp.Constants.PLAY_PREPARE =true;
        }


        return speedvvalid;

    }

    /**
     * Keeps the raw speed unless a SpeedGather is given. In that case miu comes from myStd and
     * getSpeed derives the adjusted speed from it, and the raw, adjusted, miu, median and quarter
     * values are reported together.
     */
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
            if (mPlayerState == STATE_GAME_OVER) {
                return;
            }
            start2Play();
            curConnectState = 3;
        }
    }

    /**
     * The server text wins; the default is used when it is null or empty.
     */
    public String chooseMsg(String str, String def) {
        if (TextUtils.isEmpty(str)) {
            return def;
        }
        return str;
    }

    @Override
    public void reconnection() {
        // Drops the living capability and replays.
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
        // When managers exist this is a replay carrying the ahead flag; otherwise it is a full
        // start.
        if (mRequestManager != null) {
            mRequestManager.setIsAhead(mIsAhead);
            rePlay();
        } else {
            startPlay();
        }

    }

    @Override
    public void updateGameUID(final Bundle bundle, final OnUpdataGameUIDListener listener) {
        // A new cToken in the bundle replaces mToken only after the server accepts the update.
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
        // Stream URLs are included only when Constants.GET_QR_CODE_DATA is set. Orientation is 0
        // for landscape and 1 otherwise.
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
        // The input URL is exposed only when Constants.GET_INPUT is set; otherwise null is
        // returned.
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

    /**
     * Creates the kind of timer selected by timer (0 refresh, 1 access reconnect, 2 stream-URL
     * timeout) after cancelling the previous timer of that kind, so each kind has at most one
     * pending countdown. Other values do nothing, and extra is used only as TimeOutTask's root
     * cause.
     */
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

    @Override
    public void getSwitchStreamTypeResult() {
        if (!isBackground && mRequestManager != null){
            mRequestManager.getSwitchStreamTypeRequest(new OnGetSwitchStreamTypeResultListener() {
                @Override
                public void getSwitchStremTypeResult(GetSwitchStreamTypeResult getSwitchStreamTypeResult) {
                    int apkType = 3;
                    if (getSwitchStreamTypeResult.apkType != null){
                        if (getSwitchStreamTypeResult.apkType.equals("PooledWithRestart")){
                            apkType = 1;
                        }else if (getSwitchStreamTypeResult.apkType.equals("PooledWithoutRestart")){
                            apkType = 2;
                        }else if (getSwitchStreamTypeResult.apkType.equals("NotPooled")){
                            apkType = 3;
                        }
                    }
                    if (mOnStreamTypeChangeListener != null){
                        SwitchStreamTypeData switchStreamTypeData = new SwitchStreamTypeData();
                        switchStreamTypeData.mCloudId = mRequestManager.getCloudId();
                        switchStreamTypeData.type = "RTMP";
                        switchStreamTypeData.apkType = apkType;
                        switchStreamTypeData.playData = getSwitchStreamTypeResult.addressInfo;
                        switchStreamTypeData.resolutionId = getSwitchStreamTypeResult.addressInfo.resolution;
                        switchStreamTypeData.switchCode = 2;
                        switchStreamTypeData.extParam = getExtParam();
                        mOnStreamTypeChangeListener.onChange(switchStreamTypeData);
                        isChangeStreamType = true;
                        releaseNotStop();
                        isChangeStreamType = false;
                    }
                }
            });
        }
    }

    @Override
    public ELivingCapabilityStatus getLivingCapabilityStatus() {
        HmFrameDelayInfo info = mHmRtcAdapter.getFrameDelayInfo();
        if (info == null){
            return ELivingCapabilityStatus.UNKNOWN;
        }else {
            String codecName = info.getCodecName();
            if (TextUtils.isEmpty(codecName)){
                return ELivingCapabilityStatus.UNKNOWN;
            }
            if (codecName.toLowerCase().equals("h265")){
                return ELivingCapabilityStatus.UNSUPPORTED;
            }
        }
        return mLivingCapabilityStatus;
    }

    @Override
    public boolean isTurnOffVideo() {
        return turnOffVideo;
    }

    @Override
    public HmcpPlayerListener getHmcpPlayerListener() {
        return mListener;
    }

    @Override
    public ScreenOrientation getScreenOrientation() {
        return mOrientation;
    }

    @Override
    public void setScreenOrientation(ScreenOrientation orientation) {
        mOrientation = orientation;
    }

    @Override
    public int getBitRate() {
        return mBitRate;
    }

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

    @Override
    public HashMap<String, String> getMetaInfos() {
        return mMetaInfos;
    }

    @Override
    public List<TipsInfo> getTipsInfo() {
        return mTipsInfo;
    }

    @Override
    public IntroImageInfo getIntroImageInfo() {
        return mIntroImageInfo;
    }

    @Override
    public List<ResolutionInfo> getResolutionList() {
        return mResolutionList;
    }

    @Override
    public String getAppName() {
        return mAppName;
    }

    @Override
    public boolean isLoadingShow() {
        return mLodingShow;
    }

    @Override
    public void setLoadingShow(boolean loadingShow) {
        mLodingShow = loadingShow;
    }

    @Override
    public void setPlayerState(int playerState) {
        mPlayerState = playerState;
    }

    @Override
    public int getVideoLatency() {
        if (!isPlaying()) {
            return 0;
        }

        int delay = (videoViewDelayReportManager != null && videoViewDelayReportManager.getReportDelayInfo() != null) ? videoViewDelayReportManager.getReportDelayInfo().getNetDelay() : 0;
        return Math.max(0, delay);
    }

    @Override
    public void reportFinishInfo(int finishCode, String cid, String pkgName, String appChannel, String appVersion, String imei, String deviceId, String gameId) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("finishCode", finishCode);
        jsonObject.put("cid", cid);
        jsonObject.put("pkgName", pkgName);
        jsonObject.put("appChannel", appChannel);
        jsonObject.put("appVersion", appVersion);
        jsonObject.put("imei", imei);
        jsonObject.put("deviceId", deviceId);
        jsonObject.put("gameId", gameId);
        // statusCode is added only for a non-zero finish code.
        if (finishCode != 0 && cloudPlayInfo != null) {
            jsonObject.put("statusCode", cloudPlayInfo.toStatusCode());
        }
        CountlyUtil.recordEvent("15000", jsonObject.toJSONString());
    }

    @Override
    public String getCloudPlayStatusCode() {
        return cloudPlayInfo.toStatusCode();
    }

    /**
     * Requires the context to be an Activity; otherwise the failure is only printed.
     */
    private void setScreenBrightness(float screenBrightness) {
        try {
            WindowManager.LayoutParams lp = ((Activity) (getContext())).getWindow().getAttributes();
            lp.screenBrightness = screenBrightness;
            ((Activity) (getContext())).getWindow().setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendScreenBrightness() {
        // Only values in (0, 1] are applied, posted to the main thread because window attributes
        // belong to the UI thread.
        if (Constants.SCREEN_BRIGHTNESS > 0.0F && Constants.SCREEN_BRIGHTNESS <= 1) {
            Message message = Message.obtain();
            message.what = MSG_SET_SCREEN_BRIGHTNESS;
            message.obj = Constants.SCREEN_BRIGHTNESS;
            mHmcpHandler.sendMessage(message);
        }

    }

    /**
     * Converts the system 0-255 setting to 0..1; for example, 128 gives about 0.502. An unreadable
     * setting gives 0.
     */
    public float getScreenBrightness(Activity activity) {
        ContentResolver contentResolver = activity.getContentResolver();
        int defVal = 0;
        try {
            defVal = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
            LogUtils.i(TAG, "setLight.screenBrightness = " + defVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (float) defVal * (0 + 1) / 255.0F;
    }

    /**
     * Handles IME commands from the instance. "IME:StartIM:..." opens the soft keyboard, with the
     * input type in field 3 and the orientation in field 4; "stopIM" closes it.
     */
    protected void onInputMessage(String msg) {
        LogUtils.i(TAG, "====onInputMessage=====" + msg);
        if (TextUtils.isEmpty(msg)) {
            LogUtils.e(TAG, "onInputMessage: no Message");
            return;
        }
        // 解析开启键盘指令
        if (msg.startsWith("IME:StartIM")) {
            // The keyboard listener is registered only once per view.
            if (!isStartIM) {
                initKeyboardListener();
                isStartIM = true;
            }
            try {
                String[] split = msg.split(":");
                // At least five colon-separated fields are needed; for example,
                // "IME:StartIM:x:129:0" gives type 129 and orientation 0.
                if (split.length > 4) {
                    String keyboardTypeStr = split[3];
                    String keyboardOrientation = split[4];
                    if (!TextUtils.isEmpty(keyboardTypeStr)) {
                        LogUtils.i(TAG, "原 键盘类型:" + keyboardTypeStr);
                        LogUtils.i(TAG, "键盘方向:" + keyboardOrientation);

                        int keyboardType = Integer.parseInt(keyboardTypeStr);
                        // 去掉密码类的输入类型标志位
                        if ((keyboardType & 0x80) == 128) {
                            keyboardType = keyboardType ^ 0x80;
                        } else if ((keyboardType & 0x10) == 16) {
                            keyboardType = keyboardType ^ 0x10;
                        } else if ((keyboardType & 0x90) == 144) {
                            keyboardType = keyboardType ^ 0x90;
                        } else if ((keyboardType & 0xe0) == 224) {
                            keyboardType = keyboardType ^ 0xe0;
                        }
                        if (keyboardType == 0){
                            keyboardType = 1;
                        }
                        LogUtils.i(TAG, "去掉安全密码键盘后 键盘类型:" + keyboardType);
                        mHideView.setInputType(keyboardType);
                    }
                    if (!TextUtils.isEmpty(keyboardOrientation)) {
                        // "0" asks for landscape and "3" for portrait; other values leave the
                        // orientation as it is.
                        if (TextUtils.equals(keyboardOrientation, "0")) {
                            setScreenOrientationForKeyboard(ScreenOrientation.LANDSCAPE);
                        } else if (TextUtils.equals(keyboardOrientation, "3")) {
                            setScreenOrientationForKeyboard(ScreenOrientation.PORTRAIT);
                        }
                    }
                } else {
                    LogUtils.e(TAG, "键盘指令错误 StartIM command Error");
                }
                // A keyboard that is already visible will not change size, so the last coverage
                // ratio is resent for the new field.
                if (InputMethodUtil.isShowInput()) {
                    LogUtils.i(TAG, "保持键盘-键盘高度覆盖视频 百分比:" + mEventContent);
                    //如果键盘是出现的状态，重发高度
                    mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, mEventContent);
                }
                InputMethodUtil.showInput(mHideView);
                callbackLocalKeyboardShow();
            } catch (NumberFormatException e) {
                e.printStackTrace();
                LogUtils.e(TAG, "开启键盘命令异常:" + msg);
            }
        } else if (msg.startsWith("stopIM")) {
            InputMethodUtil.hideInput();
        }
    }

    /**
     * Notifies the listener only on a change, so two mouse events in a row report
     * INPUT_DEVICE_KEY_MOUSE once. Without a listener the device is not recorded, so the first
     * change after a listener is set is still reported.
     */
    protected void sendInputDevice(int inputDevice, int source) {
        LogUtils.d(TAG, "sendInputDevice: " + inputDevice + " mCurrentInputDevice:" + mCurrentInputDevice + " mListener != null:" + (mListener != null));
        if ((mCurrentInputDevice != inputDevice) && mListener != null) {
            mListener.onInputDevice(inputDevice, source);
            mCurrentInputDevice = inputDevice;
        }
    }

    @Override
    public void disconnectWSTest() {
        // Drops the instance socket and appends "abc" to mVInputUrl, so reconnects target that
        // address until a new stream address replaces it; a refresh then follows as it would after
        // a real loss.
        if (mWebSocketManager != null) {
            mWebSocketManager.disconnect2Instance();
            mVInputUrl += "abc";
            if (!SASS_SERVER_MAINTENANCE && mPlayerState != STATE_GAME_OVER) {
                resetState();
                refreshStoken(0, "InstanceSocket connect lost", false);
                LogUtils.d(TAG, "refresh token");
            }
        }
    }

    @Override
    public String getStreamingDomain() {
        if (!TextUtils.isEmpty(mCoTurnUrl)) {
            String[] items = mCoTurnUrl.split(":");
            if (items.length == 3) {
                return items[1];
            } else if (items.length > 1) {
                return mCoTurnUrl.replace(items[0] + ":", "").replace(":" + items[items.length - 1], "");
            }
        }
        return null;
    }

    @Override
    public void setStreamTypeChangeListener(OnStreamTypeChangeListener listener) {
        mOnStreamTypeChangeListener = listener;
    }

    @Override
    public void changeStreamType(int type, PlayStreamPayloadData mData) {
        if (mRequestManager != null){
            SwitchStreamTypeData switchStreamTypeData = new SwitchStreamTypeData();
            switchStreamTypeData.mCloudId = mRequestManager.getCloudId();
            switchStreamTypeData.type = "RTMP";
            switchStreamTypeData.apkType = type;
            switchStreamTypeData.playData = mData;
            switchStreamTypeData.resolutionId = mData.resolution;
            switchStreamTypeData.cloudPlayInfo = new CloudPlayInfo();
            switchStreamTypeData.cloudPlayInfo.syncStatus(cloudPlayInfo);
            switchStreamTypeData.extParam = getExtParam();
            mOnStreamTypeChangeListener.onChange(switchStreamTypeData);
            isChangeStreamType = true;
            releaseNotStop();
            isChangeStreamType = false;
        }
    }

    @Override
    public void loadSwitchStreamTypeData(SwitchStreamTypeData switchStreamTypeData) {
        curCloudServiceState = 2;
        this.switchStreamTypeData = switchStreamTypeData;
        if (switchStreamTypeData != null && switchStreamTypeData.cloudPlayInfo != null && cloudPlayInfo != null) {
            cloudPlayInfo.syncStatus(switchStreamTypeData.cloudPlayInfo);
        }
    }

    @Override
    public void releaseNotStop() {
        cancelRefreshStokenTask();
        stopRomRecord();
        disconnectWebSocket();
        cleanTimer();
        stopPlay();
        resetState();
        mFrameDataProxy.setHmFrameCallback(null);
        mFrameDataProxy.reset();
    }

    /**
     * 发送录制数据到连接游戏区服服务器
     *
     * @param msg data
     */
    @Override
    protected void sendWsMessageRecord(byte[] msg) {
        BaseWebSocketManager.WebSocketType type = BaseWebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER;
        if (mWebSocketManager != null && mWebSocketManager.isConnect(type)) {
            mWebSocketManager.sendBinaryMessage(type, msg);
        }
    }

    /**
     * Announces an already-connected joystick to the new instance and starts every tracked gamepad
     * there.
     */
    private void onInstanceConnected() {
        if (joyStickInsert()) {
            sendMessageToInstance("startGamePad:");
            gamepadEventDetected = true;
        }
        GamePadManager.getInstance().sendStartAllGamepad(mWebSocketManager, mAppContext);
    }

    /**
     * From API 16 on, any input device with the joystick source counts. Older systems fall back to
     * scanning USB devices.
     */
    protected boolean joyStickInsert() {
        if (Build.VERSION.SDK_INT >= 16) {
            InputManager inputManager = (InputManager) getContext().getSystemService(Context.INPUT_SERVICE);
            int[] ids = inputManager.getInputDeviceIds();
            for (int i = 0, length = ids.length; i < length; i++) {
                InputDevice device = inputManager.getInputDevice(ids[i]);
                if (isJoystick(device)) {
                    return true;
                }
            }
            return false;
        } else {
            return hidDeviceInsert();
        }
    }

    protected boolean isJoystick(InputDevice device) {
        if (device == null) {
            LogUtils.d(TAG, "isJoystick: InputDevice is null");
            return false;
        }
        LogUtils.d(TAG, "isJoystick: " + device.getName() + ", source: " + device.getSources());
        return (device.getSources() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }

    protected boolean hidDeviceInsert() {
        UsbManager manager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : manager.getDeviceList().values()) {
            LogUtils.i(TAG, String.format(Locale.US, "hidDeviceInser inserted device: %s", device.toString()));
            if (isGamePad(device)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKeyDown -----------: " + keyCode + ", " + event.getKeyCode() + "\n event: " + event.getKeyCharacterMap() + "\n characters: " + event.getCharacters() + "\n unicode: " + event.getUnicodeChar()+"\n source: "+event.getSource()+"\n string: "+event.toString()+"\n scan: "+event.getScanCode()+"\n number: "+event.getNumber());
        if (mCurrentInputMode == GAMEPAD_MODE_MAP) {
            if (!KeyEvent.isGamepadButton(keyCode)) {
                return false;
            }
            if (!gamepadEventDetected) {
                gamepadEventDetected = sendMessageToInstance("startGamePad:");
            }
            LogUtils.e(TAG, "onKeyDown -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
            mappingProcessKey(event, 1);
            return false;
        }
        // Marks a physical delete so the TextWatcher does not send another backspace for it;
        // onKeyUp re-enables the watcher.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            isDelListen = false;
        }
        if (interceptKey(keyCode)) {
            return false;
        }
        int funCode = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
        if (funCode != 0) {
            sendKeyboardEvent("keyDown", funCode);
        } else {
            sendKeyboardEvent("1", KeyEvent.keyCodeToString(event.getKeyCode()));
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKeyUp -----------: " + keyCode);
        if (mCurrentInputMode == GAMEPAD_MODE_MAP) {
            if (!KeyEvent.isGamepadButton(keyCode)) {
                return false;
            }
            if (!gamepadEventDetected) {
                if (sendMessageToInstance("startGamePad:")) {
                    gamepadEventDetected = true;
                }
            }
            LogUtils.e(TAG, "onKeyup -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
            mappingProcessKey(event, 2);
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            isDelListen = true;
        }
        if (interceptKey(keyCode)) {
            return false;
        }
        int funCode = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
        if (funCode != 0) {
            sendKeyboardEvent("keyUp", funCode);
        } else {
            sendKeyboardEvent("0", KeyEvent.keyCodeToString(event.getKeyCode()));
        }
        return false;
    }

    /**
     * True only when the signalling URL, TURN URL and room id are all non-empty.
     */
    private boolean isRtcValidate(PlayStreamPayload playStreamPayload) {
        if (playStreamPayload == null){
            return false;
        }
        PlayStreamPayloadData data = playStreamPayload.data;
        if (data == null || data.webRtcInfo == null){
            return false;
        }
        String signalUrl = data.webRtcInfo.signalUrl;
        String coTurnUrl = data.webRtcInfo.coTurnUrl;
        String roomId = data.webRtcInfo.roomId;
        if (TextUtils.isEmpty(signalUrl) || TextUtils.isEmpty(coTurnUrl) || TextUtils.isEmpty(roomId)) {
            return false;
        }
        return true;
    }

    /**
     * Starts at most one d-pad slide at a time; cleanDpadTimer must run before the next one can
     * start.
     */
    protected void startDpadTimer(int action, PointCoord coord) {
        LogUtils.e(TAG, "===startTimer ====");
        if (dpadtimer == null) {
            dpadtimer = new DpadTimer(80L, 20L, action, coord);
            dpadtimer.start();
        }
    }

    protected void cleanDpadTimer() {
        if (dpadtimer != null) {
            LogUtils.e("mTimeOutTask", "cleanTimer");
            dpadtimer.cancel();
            dpadtimer = null;
        }
    }

    /**
     * 发送消息给实例
     *
     * @param message 发送的文本消息
     * @return 是否已发送
     */
    protected boolean sendMessageToInstance(String message) {
        // The gamepad start command is counted separately from other messages.
        if ("startGamePad:".equals(message)) {
            CountlyUtil.recordEvent("13001", "1");
        } else {
            CountlyUtil.recordEvent("13001", "0");
        }
        if (mWebSocketManager != null) {
            mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, message);
            return true;
        }
        return false;
    }

    /**
     * No mapping version means the legacy ButtonMappings format (processKey); otherwise the
     * versioned map is used (processKey2). The parameter named keyCode is the action: 1 for down,
     * 2 for up.
     */
    protected void mappingProcessKey(KeyEvent event,int keyCode){
        LogUtils.e(TAG, "onKeyDown -----------:mappingProcessKey  mappingVersion"+mappingVersion);
        if (TextUtils.isEmpty(mappingVersion)){
            processKey(event,keyCode);
        }else {
            processKey2(event,keyCode);
        }

    }

    /**
     * Legacy mapping. It ignores key repeats, treats the Fn button as a modifier flag, and sends
     * the mapped point as a touch. Without a right trackball, the first held key becomes the
     * mTrackBallRZ anchor, and on its release the up goes to the dragged position. Returns whether
     * a touch was sent.
     */
    public boolean processKey(KeyEvent event, int what) {
        if (event.getRepeatCount() == 0 && mCurrentButtonMappings != null) {
            int keyCode = event.getKeyCode();
            if (mCurrentButtonMappings.buttonFn == keyCode) {
                if (what == 1) {
                    mFnDown = true;
                } else {
                    mFnDown = false;
                }
                return true;
            }

            PointCoord map = getMapPointCoord(keyCode);
            if (map == null) {
                return false;
            }

            if (map != null && mTrackBallR == null) {
                if (what == 1) {
                    if (mTrackBallRZ.keyCode == 0) {
                        mTrackBallRZ.oX = map.x;
                        mTrackBallRZ.oY = map.y;
                        mTrackBallRZ.x = map.x;
                        mTrackBallRZ.y = map.y;
                        mTrackBallRZ.keyCode = keyCode;
                    }
                } else if (what == 2) {
                    if (mTrackBallRZ.keyCode == keyCode) {
                        mTrackBallRZ.keyCode = 0;
                        sendMotionEvent(what, new FPoint(mTrackBallRZ.x, mTrackBallRZ.y));
                        cacheModeMapEvent(what, mTrackBallRZ.x, mTrackBallRZ.y, null);
                        return true;
                    }
                }
            }

            boolean eff = sendMotionEvent(what, map);
            if (eff) {
                cacheModeMapEvent(what, map.x, map.y, null);
            }
            return eff;
        }
        return false;
    }

    /**
     * Codes 994 to 997 come from mappingProcessDpad's hat translation; the rest are standard
     * gamepad buttons. Unmapped keys give null.
     */
    protected PointCoord getMapPointCoord(int keyCode) {
        PointCoord map = null;
        switch (keyCode) {
            // d-pad directions use the program's own key codes
            case 994:
                map = mCurrentButtonMappings.buttonRight;
                break;
            case 995:
                map = mCurrentButtonMappings.buttonLeft;
                break;
            case 996:
                map = mCurrentButtonMappings.buttonDown;
                break;
            case 997:
                map = mCurrentButtonMappings.buttonUp;
                break;
            case KeyEvent.KEYCODE_BUTTON_A:
                map = mCurrentButtonMappings.buttonA;
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                map = mCurrentButtonMappings.buttonB;
                break;
            case KeyEvent.KEYCODE_BUTTON_X:
                map = mCurrentButtonMappings.buttonX;
                break;
            case KeyEvent.KEYCODE_BUTTON_Y:
                map = mCurrentButtonMappings.buttonY;
                break;

            case KeyEvent.KEYCODE_BUTTON_L1:
                map = mCurrentButtonMappings.buttonL1;
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                map = mCurrentButtonMappings.buttonR1;
                break;

            case KeyEvent.KEYCODE_BUTTON_L2:
                map = mCurrentButtonMappings.buttonL2;
                break;
            case KeyEvent.KEYCODE_BUTTON_R2:
                map = mCurrentButtonMappings.buttonR2;
                break;
            default:

        }
        return map;
    }

    protected boolean MappingEventMapIsEmpty() {
        return mappingEventMap == null || mappingEventMap.isEmpty();
    }

    /**
     * Remembers held mapped touches so sendMorePointEvent can lift them. Plain points are keyed by
     * the concatenated coordinates, so 0.5 and 0.25 give "0.50.25", with the ready-made up command
     * as the value. Trackballs and the direction pad use fixed names.
     */
    protected void cacheModeMapEvent(int actionType, float screenX, float screenY, PointCoord coord) {
        String key = "" + screenX + screenY;

        if (actionType == 1) {
            if (coord == null) {
                String value = String.format(Locale.US, "mouse:%d:%.4f,%.4f", 2, screenX, screenY);
                mapModeEventMap.put(key, value);
            } else if (coord == buttonDirection) {
                mapModeEventMap.put("dpadDirection", key);
            } else if (coord == mTrackBallL) {
                mapModeEventMap.put("trackBallL", key);
            } else if (coord == mTrackBallR) {
                mapModeEventMap.put("trackBallR", key);
            }
        } else if (actionType == 2) {
            if (coord == null) {
                mapModeEventMap.remove(key);
            } else if (coord == buttonDirection) {
                mapModeEventMap.remove("dpadDirection");
            } else if (coord == mTrackBallL) {
                mapModeEventMap.remove("trackBallL");
            } else if (coord == mTrackBallR) {
                mapModeEventMap.remove("trackBallR");
            }
        }
    }

    /**
     * Does the same for versioned mappings, keyed by key code (or fn*1000+key) with the up command
     * as value, e.g. "mouse:2:0.5000,0.2500".
     */
    protected void cacheModeMapEvent2(int actionType, float screenX, float screenY, int keycode) {
        String value;
        if (actionType == 1) {
            value = String.format(Locale.US, "mouse:%d:%.4f,%.4f", 2, screenX, screenY);
            mapFnModeEventMap.put(keycode, value);
        } else if (actionType == 2) {
            mapFnModeEventMap.remove(keycode);
        }

    }

    /**
     * 数据包括
     * 一个key的单击事件
     * 一个key的摇杆事件，摇杆拖动，在触发摇杆时按下移动事件，松开后触发结束事件
     * 一个key的长按拖动事件，在长按时触发按下事件，直到松开后触发结束事件
     * 一个key的多个点按事件 生成点序列
     */
    public boolean processKey2(KeyEvent event, int what) {
        // Repeats are ignored so a held key produces one down. Fn keys are pushed onto fnList and
        // send nothing. With Fn held, each held Fn key is tried from newest to oldest; for
        // example, Fn 102 with key 96 looks up 102096. Presses are dropped while a multi-point
        // sequence runs. It always returns false so the key still reaches default handling.
        if (event.getRepeatCount() == 0 && !MappingEventMapIsEmpty()) {
            int keyCode = event.getKeyCode();
            PointCoord map = mappingEventMap.get(keyCode);

            if (map == null) {
                return false;
            }

            if (map.isFn) {
                if (what == 1) {
                    mFnDown = true;
                    fnList.add(keyCode);
                } else {
                    // A released Fn key leaves fnList and lifts its combos only when it is the
                    // oldest entry there.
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

            if (what == 1) {

                boolean sendMapping = false;

                if (mFnDown) {
                    int length = fnList.size();
                    while (length > 0) {
                        int fnKeyCode = fnList.get(length - 1);
                        int fnKeyCode2 = fnKeyCode * 1000 + keyCode;

                        if (mappingEventMap.containsKey(fnKeyCode2)) {
                            map = mappingEventMap.get(fnKeyCode2);

                            //多点事件
                            if (map.pointList != null && map.pointList.size() > 0 && !morePointIsRun) {
                                sendMorePointEvent(map, what);
                            } else if (!morePointIsRun) {
                                sendMappingEvent(map, what, fnKeyCode2);
                                sendMapping = true;
                            }
                        }

                        length--;
                    }

                    // If no combo with a simple touch was sent, the key's own mapping is sent
                    // instead.
                    if (!sendMapping && !morePointIsRun) {
                        sendMappingEvent(map, what, keyCode);
                    }

                } else {
                    //多点事件
                    if (map.pointList != null && map.pointList.size() > 0 && !morePointIsRun) {
                        sendMorePointEvent(map, what);
                    } else if (!morePointIsRun) {
                        sendMappingEvent(map, what, map.keyCode);
                    }
                }

            } else {
                // Releasing a key lifts both its plain touch and any combo touch ending in it
                // (code % 1000).
                if (!morePointIsRun) {
                    cleanFnModeMapEvent(keyCode, false);
                }
            }

            return false;
        }

        return false;
    }

    /**
     * Used by the hat handler to feed the synthetic codes 994 to 997 through the same path. Only
     * the key code and the zero repeat count of the built event are read.
     */
    public void processKey2(int keyCode, int action) {
        processKey2(new KeyEvent(action, keyCode), action);
    }

    /**
     * On press, it lifts every cached held touch in both caches, blocks other mapped input through
     * morePointIsRun, and plays the point list on a MorePointThread. A release does nothing
     * because the thread ends by itself.
     */
    public boolean sendMorePointEvent(PointCoord coord, int what) {
        if (what == 1) {
            setMorePointIsRun(true);
            for (String value : mapModeEventMap.keySet()) {
                clearMapModeEvent(value);
            }
            mapModeEventMap.clear();

            for (Integer value : mapFnModeEventMap.keySet()) {
                clearMapModeEvent2(value);
            }
            mapFnModeEventMap.clear();
            BaseRtcVideoView.MorePointThread morePointThread = new BaseRtcVideoView.MorePointThread(coord);
            morePointThread.start();
        }
        return false;
    }

    /**
     * MotionEvent.ACTION_CANCEL is 3, the number sendMotionEvent uses for a move, so each named
     * entry gets a move to its point followed by an up. Plain entries send their stored up
     * command.
     */
    protected void clearMapModeEvent(String key) {
        if ("dpadDirection".equals(key)) {
            sendMotionEvent(MotionEvent.ACTION_CANCEL, dpadPoint);
            sendMotionEvent(2, dpadPoint);
        } else if ("trackBallL".equals(key)) {
            sendMotionEvent(MotionEvent.ACTION_CANCEL, mTrackBallL);
            sendMotionEvent(2, mTrackBallL);
        } else if ("trackBallR".equals(key)) {
            sendMotionEvent(MotionEvent.ACTION_CANCEL, mTrackBallR);
            sendMotionEvent(2, mTrackBallR);
        } else if ("trackBallRMove".equals(key)) {
            sendMotionEvent(MotionEvent.ACTION_CANCEL, mTrackBallR);
            sendMotionEvent(2, mTrackBallR);
        } else if ("morePointMove".equals(key)) {
            String value = String.format(Locale.US, "mouse:%d:%s", MotionEvent.ACTION_CANCEL, mapModeEventMap.get(key));
            mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, value);

            value = String.format(Locale.US, "mouse:%d:%s", 2, mapModeEventMap.get(key));
            mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, value);
        } else {
            mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, mapModeEventMap.get(key));
        }
    }

    protected void setMorePointIsRun(boolean morePointIsRun) {
        this.morePointIsRun = morePointIsRun;
    }

    /**
     * Codes are collected first because sending the up removes the entry from mapFnModeEventMap,
     * which would disturb the iteration. An Fn release matches code/1000, so Fn 102 matches
     * 102096. A plain key matches code%1000, so releasing 96 lifts both 96 and 102096.
     */
    protected void cleanFnModeMapEvent(int keycode, boolean isFnKey) {
        LogUtils.d(TAG, "cleanFnModeMapEvent keycode:" + keycode + " isfn" + isFnKey);

        ArrayList<Integer> clearList = new ArrayList<>();
        for (Integer mKeyCode : mapFnModeEventMap.keySet()) {
            if (isFnKey) {
                if (keycode == mKeyCode / 1000) {
                    clearList.add(mKeyCode);
                }
            } else {
                if (keycode == mKeyCode % 1000 && !isFnKey) {
                    clearList.add(mKeyCode);
                }
            }

        }


        if (clearList.size() < 1) {
            return;
        }

        for (Integer mKeyCode : clearList) {
            sendMappingEvent(mappingEventMap.get(mKeyCode), 2, mKeyCode);
        }

    }

    /**
     * Sends a versioned mapping touch and caches or clears its up. Without a right trackball, the
     * first pressed key is also anchored for right-stick dragging, and its release lifts at the
     * dragged position.
     */
    protected boolean sendMappingEvent(PointCoord coord, int actionType, int keycode) {
        LogUtils.e("HmcpVideoView", "onKeyDown -----------:cleanFnModeMapEvent 0" + keycode + " coord: " + coord + " actionType" + actionType + " mTrackBallR==null：" + (mTrackBallR == null));
        boolean eff;

        if (coord != null && mTrackBallR == null) {
            if (actionType == 1) {
                if (mTrackBallRZ.keyCode == 0) {
                    mTrackBallRZ.oX = coord.x;
                    mTrackBallRZ.oY = coord.y;
                    mTrackBallRZ.x = coord.x;
                    mTrackBallRZ.y = coord.y;
                    mTrackBallRZ.keyCode = coord.keyCode;
                }
            } else if (actionType == 2) {
                if (mTrackBallRZ.keyCode == coord.keyCode) {
                    mTrackBallRZ.keyCode = 0;
                    sendMotionEvent(actionType, new FPoint(mTrackBallRZ.x, mTrackBallRZ.y));
                    cacheModeMapEvent(actionType, mTrackBallRZ.x, mTrackBallRZ.y, null);
                    cacheModeMapEvent2(actionType, coord.x, coord.y, keycode);
                    LogUtils.d(TAG, "cacheModeMapEvent cacheModeMapEvent2");
                    return true;
                }
            }
        }

        eff = sendMotionEvent(actionType, coord);
        if (eff) {
            cacheModeMapEvent2(actionType, coord.x, coord.y, keycode);
            LogUtils.d(TAG, "cacheModeMapEvent2");
        }
        return eff;
    }

    /**
     * Sends a touch for a keyboard mapping without the right-stick anchor handling, caching its up
     * under the key code.
     */
    protected boolean sendKeboardEvent(PointCoord coord, int actionType, int keycode) {
        LogUtils.e("HmcpVideoView", "sendKeboardEvent -----------:cleanFnModeMapEvent 0" + keycode + " coord: " + coord + " actionType" + actionType + " mTrackBallR==null：" + (mTrackBallR == null));
        boolean eff;

        eff = sendMotionEvent(actionType, coord);
        if (eff) {
            cacheModeMapEvent2(actionType, coord.x, coord.y, keycode);
            LogUtils.d(TAG, "cacheModeMapEvent2");
        }
        return eff;
    }

    /**
     * Resends the cached up command for one key code.
     */
    protected void clearMapModeEvent2(int keyCode) {
        mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, mapFnModeEventMap.get(keyCode));
    }

    /**
     * Returns false for a null coordinate so callers skip caching.
     */
    protected boolean sendMotionEvent(int action, PointCoord trackBallL) {
        if (trackBallL != null) {
            sendMotionEvent(action, new FPoint(trackBallL.x, trackBallL.y));
            return true;
        }
        return false;
    }

    /**
     * A device counts as a gamepad if it matches a listed vendor and product pair, or if any of
     * its interfaces is of the HID class.
     */
    protected boolean isGamePad(UsbDevice device) {

        for (GamePadId gamePadID : __GAME_PAD_LIST) {
            if (gamePadID.vendorId == device.getVendorId()) {
                if (gamePadID.productId == device.getProductId())
                    return true;
            }
        }

        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_HID) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
            sendInputDevice(2, 1);
        }

        if (morePointIsRun) {
            return false;
        }

        if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {

                //gamepad event detected
                if (!gamepadEventDetected) {
                    if (sendMessageToInstance("startGamePad:")) {
                        gamepadEventDetected = true;
                    }
                }
                sendInputDevice(3, 1);

                int historySize = event.getHistorySize();
                for (int i = 0; i < historySize; i++) {
                    processJoystickInput(event, i);
                }

                processJoystickInput(event, -1);
                return true;
            }
        }
        return super.onGenericMotionEvent(event);
    }

    // Action codes passed to sendMotionEvent: 1 down, 2 up, 3 move.
    protected void processJoystickInput(MotionEvent event, int historyPos) {
        // A device that has disappeared yields no axis ranges, so the event is dropped.
        final InputDevice device = event.getDevice();
        if (device == null) {
            return;
        }

        // Get joystick position.
        // Many game pads with two joysticks report the position of the second
        // joystick
        // using the Z and RZ axes so we also handle those.
        final float x = getCenteredAxis(event, device, MotionEvent.AXIS_X, historyPos);

        final float y = getCenteredAxis(event, device, MotionEvent.AXIS_Y, historyPos);

        final float z = getCenteredAxis(event, device, MotionEvent.AXIS_Z, historyPos);

        final float rz = getCenteredAxis(event, device, MotionEvent.AXIS_RZ, historyPos);

        // hat
        final float hatX = getCenteredAxis(event, device, MotionEvent.AXIS_HAT_X, historyPos);
        final float hatY = getCenteredAxis(event, device, MotionEvent.AXIS_HAT_Y, historyPos);

        // MAP mode turns sticks into touches. The left stick offsets the left trackball point by
        // x*rx and y*ry; for example, centre (0.2, 0.7), rx 0.1 and full right give (0.3, 0.7). In
        // portrait the axes rotate to (x + y*rx, y - x*ry).
        if (mCurrentInputMode == GAMEPAD_MODE_MAP) {
            String format = String.format(Locale.US, "mode map:%.4f:%.4f:%.4f:%.4f", x, y, hatX, hatY);
            LogUtils.d(TAG, "processJoystickInput: " + format);
            if (mTrackBallL != null) {
                if (!(x == 0.0f && y == 0.0f)) {
                    if (mAxisStatus != 1) {
                        LogUtils.d("ButtonMapp", "mAxisStatus == ACTION_DOWN_TYPE: " + format);
                        // A down is sent only from idle. Coming back from status 2 means the
                        // delayed up has not fired yet, so the same touch continues.
                        if (mAxisStatus == 0) {
                            sendMotionEvent(1, mTrackBallL);
                            cacheModeMapEvent(1, 0, 0, mTrackBallL);
                        }
                        mAxisStatus = 1;
                        float relX = x;
                        float relY = y;
                        // When TrackBallUtil.distencePC rejects the raw pair, the values from
                        // getPCdistence replace it.
                        if (!TrackBallUtil.distencePC(x, y)) {

                            String[] relXY = TrackBallUtil.getPCdistence(x, y);
                            String tempRelX = relXY[0];
                            String tempRelY = relXY[1];
                            relX = Float.parseFloat(tempRelX);
                            relY = Float.parseFloat(tempRelY);
                        }
                        if (mOrientation == ScreenOrientation.PORTRAIT) {
                            sendMotionEvent(3, new AbsIjkVideoView.FPoint(mTrackBallL.x + relY * mTrackBallL.rx, mTrackBallL.y - relX * mTrackBallL.ry));
                        } else {
                            sendMotionEvent(3, new AbsIjkVideoView.FPoint(mTrackBallL.x + relX * mTrackBallL.rx, mTrackBallL.y + relY * mTrackBallL.ry));
                        }
                    } else {
                        if (TrackBallUtil.distencePC(x, y)) {
                            sendMotionEvent(3, new AbsIjkVideoView.FPoint(mTrackBallL.x + x * mTrackBallL.rx, mTrackBallL.y + y * mTrackBallL.ry));
                        } else {
                            String[] relXY = TrackBallUtil.getPCdistence(x, y);
                            String tempRelX = relXY[0];
                            String tempRelY = relXY[1];
                            float relX = Float.parseFloat(tempRelX);
                            float relY = Float.parseFloat(tempRelY);
                            sendMotionEvent(3, new AbsIjkVideoView.FPoint(mTrackBallL.x + relX * mTrackBallL.rx, mTrackBallL.y + relY * mTrackBallL.ry));
                        }
                    }
                } else if (mAxisStatus == 1) {
                    // The stick is centred: the touch moves back to the trackball centre and is
                    // lifted after Constants.TRACK_BALL_TASK_TIMER by TrackBallTask.
                    mAxisStatus = 2;
                    sendMotionEvent(3, mTrackBallL);
                    cancelTimer(mTrackBallTask);
                    mTrackBallTask = new TrackBallTask(Constants.TRACK_BALL_TASK_TIMER, Constants.TRACK_BALL_TASK_TIMER);
                    mTrackBallTask.start();
                }
            }

            if (mTrackBallR != null) {
                // Right trackball: a centred stick lifts the touch or stops the drag thread, a
                // first deflection presses it, and later deflections offset or steer it.
                if (z == 0.0f && rz == 0.0f) {
                    if (mAxisStatusR == 1) {
                        mAxisStatusR = 2;
                        if (mTrackBallRMove) {
                            sendTrackBallRMove(false, z, rz);
                        } else {
                            sendMotionEvent(3, mTrackBallR);
                            sendMotionEvent(2, mTrackBallR);
                            cacheModeMapEvent(2, 0.0f, 0.0f, mTrackBallR);
                        }
                    }
                } else {
                    if (mAxisStatusR != 1) {
                        mAxisStatusR = 1;
                        if (!mTrackBallRMove) {
                            sendMotionEvent(1, mTrackBallR);
                            cacheModeMapEvent(1, 0.0f, 0.0f, mTrackBallR);
                        } else {
                            sendMotionEvent(1, mTrackBallR);
                            sendTrackBallRMove(true, z, rz);
                            cacheModeMapEvent(1, 0.0f, 0.0f, mTrackBallR);
                        }
                    } else {
                        // Range defaults of 0.18 are set lazily on the first offset.
                        if (mTrackBallR.rx == 0) {
                            LogUtils.d(TAG, "init mTrackBallR.rx");
                            mTrackBallR.rx = 0.18f;
                        }

                        if (mTrackBallR.ry == 0) {
                            LogUtils.d(TAG, "init mTrackBallR.ry");
                            mTrackBallR.ry = 0.18f;
                        }
                        if (mTrackBallRMove) {
                            sendTrackBallRMove(true, z, rz);
                        } else {

                            sendMotionEvent(3, new AbsIjkVideoView.FPoint(mTrackBallR.x + z * mTrackBallR.rx, mTrackBallR.y + rz * mTrackBallR.ry));
                        }
                    }
                }
            }

            // Without a right trackball, the right stick drags the anchored key: x = oX + 0.06*z
            // and y = oY + 0.11*rz, so oX 0.7 and z 0.5 give 0.73.
            if (mTrackBallRZ != null && mTrackBallRZ.keyCode != 0) {
                if (!(z == 0.0f && rz == 0.0f)) {
                    float relX;
                    float relY;
                    if (!TrackBallUtil.distencePC(z, rz)) {

                        String[] relXY = TrackBallUtil.getPCdistence(z, rz);
                        String tempRelX = relXY[0];
                        String tempRelY = relXY[1];
                        relX = Float.parseFloat(tempRelX);
                        relY = Float.parseFloat(tempRelY);

                    } else {
                        relX = z;
                        relY = rz;
                    }
                    mTrackBallRZ.x = mTrackBallRZ.oX + relX * 0.06f;
                    mTrackBallRZ.y = mTrackBallRZ.oY + relY * 0.11f;
                    sendMotionEvent(3, new AbsIjkVideoView.FPoint(mTrackBallRZ.x, mTrackBallRZ.y));
                }
            }

            mappingProcessDpad(hatX, hatY);
        } else if (mCurrentInputMode == GAMEPAD_MODE_NONE && mWebSocketManager != null) {
            boolean sendL = false;
            boolean sendR = false;
            if (mLastX != x) {
                mLastX = x;
                sendL = true;
            }
            if (mLastY != y) {
                mLastY = y;
                sendL = true;
            }

            if (mLastZ != z) {
                mLastZ = z;
                sendR = true;
            }

            if (mLastRZ != rz) {
                mLastRZ = rz;
                sendR = true;
            }
            if (sendL || sendR) {
                String value = String.format(Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", x, y, z, rz);
                mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, value);
                if (sendL && x == 0 && y == 0) {
                    downEventMap.remove("gamePadTrackBallL");
                } else {
                    if (sendL) {
                        value = String.format(Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", 0.0f, 0.0f, z, rz);
                        downEventMap.put("gamePadTrackBallL", value);
                    }
                }
                if (sendR && z == 0 && rz == 0) {
                    downEventMap.remove("gamePadTrackBallR");
                } else {
                    if (sendR) {
                        value = String.format(Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", x, y, 0.0f, 0.0f);
                        downEventMap.put("gamePadTrackBallR", value);
                    }
                }
            }

            boolean sendAbs = false;
            if (mLastHatX != hatX) {
                mLastHatX = hatX;
                sendAbs = true;
            }

            if (mLastHatY != hatY) {
                mLastHatY = hatY;
                sendAbs = true;
            }

            if (sendAbs) {
                String value = String.format(Locale.US, "gamePad:ABS_HAT0X:%.4f", hatX);

                mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, value);

                value = String.format(Locale.US, "gamePad:ABS_HAT0Y:%.4f", hatY);
                mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, value);
                if (hatY == 0 && hatX == 0) {
                    downEventMap.remove("gamePadABS");
                } else {
                    downEventMap.put("gamePadABS", "");
                }
            }
        }
    }

    /**
     * Turns hat axes beyond ±0.5 into a direction. Vertical wins when both are past the threshold,
     * so hatX 1 with hatY -1 gives up. A new direction first releases the previous one, so at most
     * one is held. Legacy mappings send touches directly; versioned ones go through processKey2
     * with codes 994 to 997.
     */
    protected void mappingProcessDpad(float hatX, float hatY) {
        if (TextUtils.isEmpty(mappingVersion)) {
            if (mCurrentButtonMappings == null) {
                LogUtils.d(TAG, "mappingProcessDpad but mCurrentButtonMappings is null");
                return;
            }
            PointCoord pointCoord = null;
            // right / left
            if (hatX > 0.5) {
                pointCoord = mCurrentButtonMappings.buttonRight;
            } else if (hatX < -0.5) {
                pointCoord = mCurrentButtonMappings.buttonLeft;
            }

            // down / up
            if (hatY > 0.5) {
                pointCoord = mCurrentButtonMappings.buttonDown;
            } else if (hatY < -0.5) {
                pointCoord = mCurrentButtonMappings.buttonUp;
            }

            if (pointCoord == null) {
                if (mHatCoord != null) {
                    sendMotionEvent(2, mHatCoord);
                    mHatCoord = null;
                }
            } else {
                if (mHatCoord != null) {
                    sendMotionEvent(2, mHatCoord);
                    mHatCoord = null;
                }
                sendMotionEvent(1, pointCoord);
                mHatCoord = pointCoord;
            }
        } else {
            int pointCode = 0;
            if (hatX > 0.5) {
                pointCode = 994;
            } else if (hatX < -0.5) {
                pointCode = 995;
            }
            if (hatY > 0.5) {
                pointCode = 996;
            } else if (hatY < -0.5) {
                pointCode = 997;
            }
            if (pointCode == 0) {
                if (this.pointCode != 0) {
                    processKey2(this.pointCode, 2);
                    this.pointCode = 0;
                }
            } else {
                if (this.pointCode != 0) {
                    processKey2(this.pointCode, 2);
                    this.pointCode = 0;
                }
                processKey2(pointCode, 1);
                this.pointCode = pointCode;
            }
        }
    }

    /**
     * Starts the drag thread on the first deflection and updates its direction afterwards. Closing
     * asks the thread to stop and forgets it; the thread sends the final up itself.
     */
    protected void sendTrackBallRMove(boolean isOpen, float x, float y) {
        if (isOpen) {
            if (moveThread == null) {
                moveThread = new TrackBallRMoveThread(mTrackBallR.x, mTrackBallR.y);
                moveThread.setMoveSp(x, y);
                moveThread.start();
            } else {
                moveThread.setMoveSp(x, y);
            }
        } else {
            if (moveThread != null) {
                moveThread.setIsSend(false);
                moveThread = null;
            }
        }
    }

    /**
     * Treats values inside the device's flat zone as 0, so flat 0.1 and value 0.05 give 0.
     * historyPos -1 reads the current sample. A device without a range for the axis returns the
     * current raw value, even for history positions.
     */
    protected static float getCenteredAxis(MotionEvent event, InputDevice device, int axis, int historyPos) {
        final InputDevice.MotionRange range = device.getMotionRange(axis, event.getSource());
        if (range != null) {
            final float flat = range.getFlat();
            final float value = historyPos < 0 ? event.getAxisValue(axis) : event.getHistoricalAxisValue(axis, historyPos);
            if (Math.abs(value) > flat) {
                return value;
            }
        } else {
            return event.getAxisValue(axis);
        }
        return 0;
    }

    /**
     * On failure the error is shown and the session stopped before the listener hears the result.
     */
    private void getContronResult(boolean isSuccess, String data) {
        if (!isSuccess) {
            controlFailed(data);
        }
        if (mOnContronListener != null) {
            mOnContronListener.contronResult(isSuccess, data);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if ("migu".equals("master")) {
            LogUtils.d(TAG, "migu draw circle stay bottom_left of background");

            paint.setAntiAlias(true);                   //抗锯齿
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.FILL);

            Point screenSize = new Point();
            ConfigUtil.getScreenSize(getContext(), screenSize);
            int clearX = 300, clearY = 300;
            if (mOrientation == ScreenOrientation.LANDSCAPE) {
                clearX = screenSize.x / screenSize.y * 300;
            } else {
                clearY = screenSize.y / screenSize.x * 300;
            }

            canvas.drawCircle(clearX, screenSize.y / 2 + clearY, 1, paint);
        }
    }

    /**
     * @param bitmap    capture bitmap
     * @param threshold threshold
     * @return 屏幕状态
     */
    @Override
    public int checkBitmap(Bitmap bitmap, float threshold) {
        // Keeps the bitmap as the last capture and recycles the previous one, so callers must not
        // use an older capture afterwards.
        if (mLastCapture != null) {
            mLastCapture.recycle();
        }
        mLastCapture = bitmap;
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int step = 10; //扫描步长
        int sect = 0;//不透明黑色像素个数
        int maxSect = 0;//当前单色区域内的像素个数
        int lastColor = 0;//上一个像素颜色
        int blackSect = 0;//透明像素个数
        // Samples every tenth pixel, column by column, and tracks runs of equal colour. Counts are
        // compared with the full pixel count, so with step 10 a run reaches at most 1% of it:
        // 10000 samples of a 1000x1000 bitmap give 10000*100/1000000 = 1. The first test past the
        // threshold decides the result.
        for (int i = 0; i < width; i += step) {
            for (int j = 0; j < height; j += step) {
                int color = bitmap.getPixel(i, j);
                String argb = Integer.toHexString(color);
                /** 统计最大区域单色像素点  */
                if (color == lastColor) {
                    // Colour 0 is fully transparent black, while "ff000000" is opaque black; the
                    // opaque-black count is never reset between runs.
                    if (color == 0)
                        blackSect++;
                    if ("ff000000".equals(argb))
                        sect++;
                    maxSect++;
                } else {
                    //当前点颜色与上一个点颜色不同,表示已经离开之前的区域
                    blackSect = 0;
                    maxSect = 0;
                }
                float size = (float) height * width;
                if ((float) blackSect * 100 / size >= threshold) {
                    return 2;
                } else if ((float) sect * 100 / size >= threshold) {
                    return 4;
                } else if ((float) maxSect * 100 / size >= threshold) {
                    return 1;
                }
                lastColor = color;
            }
        }
        return 3;
    }

    public Bitmap getLastCapture() {
        return mLastCapture;
    }

    /**
     * 从远程地址获取需要连接的盒子类型
     */
    private void parseBoardType(String address) {
        // Looks only between "url=" and "st=" for an ip:port pair. Port 7681 selects the first
        // board-type string, any other port the second, and no match clears boardType.
        String TargetHead = "url=";
        String TargetTail = "st=";
        String Address = new String(address);
        int head = Address.indexOf(TargetHead);
        int tail = Address.indexOf(TargetTail);
        String TargetIPAndPort;
        if (head < 0 || tail < 0) {
            boardType = null;
            return;
        } else {
            TargetIPAndPort = address.substring(head, tail);
        }
        if (TextUtils.isEmpty(TargetIPAndPort)) {
            boardType = null;
            return;
        }

        Pattern pattern = Pattern.compile("(\\d+\\.\\d+\\.\\d+\\.\\d+)\\:(\\d+)");
        Matcher matcher = pattern.matcher(TargetIPAndPort);
        if (matcher.find()) {
            String ip = matcher.group(1);
            String port = matcher.group(2);
            if (TextUtils.isEmpty(port)) {
                return;
            } else if ("7681".equals(port)) {
                boardType = getResources().getString(R.string.privilin_hmcp_board_type_i_ii);
            } else {
                boardType = getResources().getString(R.string.privilin_hmcp_board_type_iii);
            }
        } else {
            boardType = null;
            return;
        }
    }

    /**
     * 处理输入法
     */
    private void initIME(Context mContext) {
        // Keeps the system keyboard hidden on entry; it opens only on an IME command from the
        // instance.
        try {
            ((Activity) this.getContext()).getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            LogUtils.e(TAG, "键盘报错:" + e.getMessage());
            e.printStackTrace();
        }

        // The field is transparent, moved to x -300 and sized 200x100, so it can take focus and
        // IME text without being seen.
        mHideView = new HmcpHideEditText(mContext);
        mHideView.setTextColor(Color.TRANSPARENT);
        mHideView.setBackgroundColor(Color.TRANSPARENT);
        mHideView.setX(-300.0F);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(200, 100);
        mHideView.setLayoutParams(lp);
        mHideView.setFocusable(true);
        mHideView.setFocusableInTouchMode(true);
        mHideView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mHideView.setOnHmKeyListener(new HmcpHideEditText.OnHmKeyListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // 返回一下键盘事件的拦截，上报云应用
                if (interceptKey(keyCode)) {
                    return false;
                }

                // Only delete and enter are forwarded from the hidden field as key events; other
                // typed characters arrive through the TextWatcher as "textIM:" text.
                if (keyCode != KeyEvent.KEYCODE_DEL && keyCode != KeyEvent.KEYCODE_ENTER) {
                    return false;
                }

                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    isDelListen = false;
                }

                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    sendKeyboardEvent("keyDown", 13);
                } else {
                    // keyCode转passkey
                    int passKey = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
                    if (passKey != 0) {
                        sendKeyboardEvent("keyDown", passKey);
                    } else {
                        // passkey 无法转换的上报字符
                        sendKeyboardEvent("1", KeyEvent.keyCodeToString(event.getKeyCode()));
                    }
                }
                return false;
            }

            @Override
            public boolean onKeyUp(int keyCode, KeyEvent event) {
                // 返回一下键盘事件的拦截，上报云应用
                if (interceptKey(keyCode)) {
                    return false;
                }
                if (keyCode != KeyEvent.KEYCODE_DEL && keyCode != KeyEvent.KEYCODE_ENTER) {
                    return false;
                }

                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    isDelListen = true;
                }
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    sendKeyboardEvent("keyUp", 13);
                } else {
                    // keyCode转passkey
                    int passKey = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
                    if (passKey != 0) {
                        sendKeyboardEvent("keyUp", passKey);
                    } else {
                        // passkey 无法转换的上报字符
                        sendKeyboardEvent("0", KeyEvent.keyCodeToString(event.getKeyCode()));
                    }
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
                LogUtils.e(TAG, "键盘 EditText监听 onTextChanged:" + s + "; start:" + start
                        + "; before:" + before + "; count:" + count);
                // Only the text past the replaced span is sent. Typing "a" after "hi" gives start
                // 2, before 0, count 1 and sends "a"; autocorrecting "helo" to "hello" (before 4,
                // count 5) sends "o". A shrink sends one backspace pair regardless of how many
                // characters went.
                int changeCount = count - before;
                try {
                    if (changeCount > 0) {
                        CharSequence newStr = s.subSequence(start + before, start + count);
                        LogUtils.i(TAG, "键盘 新增文字：" + newStr);
                        if (TextUtils.equals(newStr, "\n")) {
                            LogUtils.i(TAG, "键盘 新增回车");
                            sendKeyboardEvent("keyDown", 13);
                            sendKeyboardEvent("keyUp", 13);
                            return;
                        }
                        if (null != mWebSocketManager && mWebSocketManager
                                .isConnect(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE)) {
                            mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE,
                                    "textIM:" + newStr);
                        }
                    }
                    if (isDelListen && changeCount < 0 && InputMethodUtil.isShowInput()) {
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
        mHideView.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        LogUtils.e(TAG, "键盘onKey onEditorAction:actionId:" + actionId);
                        // A null event means the IME action button was pressed, which is sent as
                        // enter. Hardware enter arrives with an event and is left to the key
                        // listener.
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
        // The field is hidden entirely when Constants.ANDROID_TYPE is 8.
        if (Constants.ANDROID_TYPE == 8) {
            mHideView.setVisibility(View.GONE);
        }
    }

    // 键盘状态监听器
    private void initKeyboardListener() {
        InputMethodUtil.setKeyBoardListener(
                new InputMethodUtil.HmKeyBoardListener() {

                    @Override
                    public boolean onKeyBoardShow(int height) {
                        // Zero shown sizes fall back to the screen size.
                        mShowHeight = (mShowHeight == 0) ? screenHeight : mShowHeight;
                        mShowWidth = (mShowWidth == 0) ? screenWidth : mShowWidth;
                        LogUtils.i(TAG,
                                "<==开启键盘状态 高度: " + height + ";screenHeight: " + screenHeight
                                        + ";mShowHeight: " + mShowHeight + ";screenWidth: "
                                        + screenWidth + ";mShowWidth: " + mShowWidth);
                        int screemHCha = Math.abs(screenWidth - screenHeight);
                        // A height equal to the difference between screen width and height comes
                        // from an orientation change, not from a keyboard.
                        if (height == screemHCha) {// 为横竖屏切换的时候
                            LogUtils.i(TAG, "横竖屏切换，忽略键盘状态；");
                            return false;
                        }
                        if (mWebSocketManager != null && mWebSocketManager.isConnect(
                                BaseWebSocketManager.WebSocketType.TYPE_INSTANCE)) {
                            int v_w = 0;
                            int s_w = 0;

                            if (mAppContext.getResources().getConfiguration().orientation ==
                                    Configuration.ORIENTATION_LANDSCAPE) { //横屏取短边
                                v_w = Math.min(screenHeight, screenWidth);
                                s_w = Math.min(mShowHeight, mShowWidth);
                            } else if (mAppContext.getResources().getConfiguration().orientation ==
                                    Configuration.ORIENTATION_PORTRAIT) { //竖屏取长边
                                v_w = Math.max(screenHeight, screenWidth);
                                s_w = Math.max(mShowHeight, mShowWidth);
                            }

                            // Sends the coverage ratio as "IME:KBH:%f", using the short side in
                            // landscape and the long side in portrait. For example, screen
                            // 1920x1080, shown 1920x1080 and height 540 give changeY 0 and ratio
                            // 0.5. Values outside 0..1 fall back to 0.5.
                            int changeY = (v_w - s_w) / 2;
                            // 键盘高度覆盖视频的比例，超出范围时取0.5
                            float result = 0.5F;
                            if (s_w != 0) {
                                result = ((float) (height - changeY)) / (s_w);
                            }
                            if (result > 1 || result < 0) {
                                result = 0.5F;
                            }

                            mEventContent = String.format(Locale.US, "IME:KBH:%f", result);
                            LogUtils.i(TAG, "弹出键盘-键盘高度覆盖视频 百分比:" + mEventContent);
                            mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE,
                                    mEventContent);
                        }
                        return true;
                    }

                    @Override
                    public boolean onKeyBoardHide(int height) {
                        LogUtils.i(TAG, "<==隐藏键盘状态 高度:" + height);
                        int screemHCha = Math.abs(screenWidth - screenHeight);
                        if (height == screemHCha) {// 为横竖屏切换的时候
                            LogUtils.i(TAG, "横竖屏切换，忽略键盘状态；");
                            return false;
                        }
                        if (mWebSocketManager != null
                                && mWebSocketManager.isConnect(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE)) {
                            mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE,
                                    "IME:StopIM");
                        }
                        // 回调键盘关闭事件
                        callbackCloudPlayerKeyboardStatusChanged(
                                CloudPlayerKeyboardStatus.CLOUD_PLAYER_KEYBOARD_STATUS_HIDE);

                        // Restores the orientation the game started in if a keyboard command had
                        // rotated the view.
                        if (mOrientation != mOrientationOrigin) {
                            LogUtils.i(TAG, "隐藏键盘：切回原视频方向；" + mOrientationOrigin + "当前方向：" + mOrientation);
                            setScreenOrientationForKeyboard(mOrientationOrigin);
                        }
                        // isDelListen is cleared during the clear so the emptied text is not sent
                        // as backspaces.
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
     * 处理键盘模式下的横竖屏切换
     *
     * @param orientation 横竖屏模式，竖屏、横屏
     */
    private void setScreenOrientationForKeyboard(ScreenOrientation orientation) {
        // Rotates the render view 90 degrees for portrait and 0 for landscape and asks the
        // Activity for the matching orientation. The remembered visible height is cleared so the
        // next keyboard show is measured afresh.
        if (orientation == mOrientation) {
            LogUtils.i(TAG, "====键盘方向====不变:" + orientation);
            return;
        }
        LogUtils.i(TAG, "====键盘方向====更改:" + orientation);
        SoftKeyBoardListener.clearVisibleHeight();
        if (orientation == ScreenOrientation.PORTRAIT) {// 竖屏，视频旋转90度
            mOrientation = ScreenOrientation.PORTRAIT;
            mRenderView.setVideoRotation(90);
            ((Activity) getContext()).setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {// 横屏
            mOrientation = ScreenOrientation.LANDSCAPE;
            mRenderView.setVideoRotation(0);
            ((Activity) getContext()).setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        LogUtils.i(TAG,
                "====键盘方向====更改:" + orientation + ",横竖屏切换：" + "代码执行完成;");
    }

    /**
     * 控制权结束
     */
    private void controlLost(PlayStreamPayload playStreamPayload) {
        // Notifies the control listener, then stops play and instance connections with player
        // state 5.
        if (null != mOnContronListener) {
            mOnContronListener.contronLost();
        }
        stopPlay();
        setPlayerState(5);
        onStopInternal();
    }

    /**
     * 控制失败
     */
    private void controlFailed(String message) {
        // Shows the failure as UI message 40, resets play info and player state 0, and stops
        // instance connections.
        object = new JSONObject();
        try {
            object.put("errorMessage", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UiMessageSend(40, object.toString());
        cloudPlayInfo.reset();
        setPlayerState(0);
        onStopInternal();
    }

    /**
     * 停止并释放内部状态
     */
    private void onStopInternal() {
        // Stops instance connections, recording, latency reports, timers, ping, the keyboard and
        // the cid cache timer, but leaves the cloud service alone.
        resetState();
        stopRomRecord();
        disconnectWebSocket();
        stopReportClockDiffLatency();
        cleanTimer();
        PingManager.getInstance().stop();
        InputMethodUtil.hideInput();
        CountDownUtil.cancel("cidCacheTimer");
    }

    private void hideLoopTips() {
    }

    /**
     * Clamps to 0..0.9999 so a point never equals 1; for example, 1.2 becomes 0.9999.
     */
    private float formatValue(float num) {
        if (num < 0) {
            num = 0;
        } else if (num >= 1) {
            num = 0.9999f;
        }
        return num;
    }

    /**
     * 处理方向键
     *
     * @param event 按键事件
     * @param state 按键状态
     */
    protected void processDpadInput(int event, int state) {
    }

    /**
     * Drags the right trackball touch while the stick is held. Every 80 ms, x and y advance by
     * moveSpeed*delta, clamped to 0..1. At an edge the touch is lifted and pressed again at the
     * start point so dragging can continue; moveSpeed 0.04 and delta 1 from 0.5 reach the edge
     * after 13 ticks. It ends with a move and an up unless a multi-point sequence took over.
     */
    class TrackBallRMoveThread extends Thread {
        private float x, y, mx, my;
        private boolean isSend = true;
        private float deltaY, deltaX;

        public TrackBallRMoveThread(float x, float y) {
            this.mx = x;
            this.my = y;
            this.x = x;
            this.y = y;
        }

        @Override
        public void run() {
            super.run();
            // Registered so sendMorePointEvent can lift this drag.
            mapModeEventMap.put("trackBallRMove", "" + x + y);
            while (isSend) {
                if (morePointIsRun) {
                    break;
                }

                x = chooseNo(x + moveSpeed * deltaX);
                y = chooseNo(y + moveSpeed * deltaY);
                if (x <= 0 || x >= 1 || y <= 0 || y >= 1) {
                    // 到达边界：抬起后回到起点重新按下
                    sendMotionEvent(3, new AbsIjkVideoView.FPoint(x, y));
                    sendMotionEvent(2, new AbsIjkVideoView.FPoint(x, y));
                    x = mx;
                    y = my;
                    LogUtils.e("sendMotionEvent", "x<=0||x>=1||y<=0||y>=1:" + x + " , " + y);
                    sendMotionEvent(1, new AbsIjkVideoView.FPoint(x, y));
                    x = chooseNo(x + moveSpeed * deltaX);
                    y = chooseNo(y + moveSpeed * deltaY);
                    sendMotionEvent(3, new AbsIjkVideoView.FPoint(x, y));
                } else {
                    LogUtils.e("sendMotionEvent", ":" + x + " , " + y);
                    sendMotionEvent(3, new AbsIjkVideoView.FPoint(x, y));
                }

                try {
                    Thread.sleep(80);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LogUtils.e("sendMotionEvent", ":" + x + " , " + y);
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
         * Portrait rotates the stick axes: deltaX takes y and deltaY takes -x.
         */
        public void setMoveSp(float deltaX, float deltaY) {
            if (mOrientation == ScreenOrientation.PORTRAIT) {
                this.deltaX = deltaY;
                this.deltaY = -deltaX;
            } else {
                this.deltaX = deltaX;
                this.deltaY = deltaY;
            }
        }

        private float chooseNo(float value) {
            return Math.max(Math.min(value, 1), 0);
        }
    }

    /**
     * Plays a mapped point list. Each entry's keyType defines what happens from it to the next
     * entry, and runTime 0 defaults to 100 ms. A final call with null releases, and morePointIsRun
     * is cleared at the end.
     */
    class MorePointThread extends Thread {
        private PointCoord coord;
        private PointCoord2 hisPoint;
        private boolean isDown;
        private long clickTime = 50;

        // step interval in milliseconds while moving between points
        private int moveTime = 18;

        public MorePointThread(PointCoord coord) {
            super();
            this.coord = coord;
        }

        @Override
        public void run() {
            super.run();
            try {
                for (PointCoord2 coordTem : coord.pointList) {
                    if (coordTem.runTime == 0) {
                        coordTem.runTime = 100;
                    }

                    // Each point is acted on only once its successor is known.
                    if (hisPoint != null) {
                        processMorePoint(coordTem);
                    }
                    hisPoint = coordTem;
                }

                processMorePoint(null);

                setMorePointIsRun(false);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // keyType: 0 = release, 1 = press and move, 2 = tap, 3 = move then tap at the target
        // motion actions: 1 = down, 2 = up, 3 = move
        private void processMorePoint(PointCoord2 coordTem) throws InterruptedException {
            switch (hisPoint.keyType) {
                case 0:
                    reMovePoint();
                    break;
                case 1:
                    if (coordTem == null) {
                        reMovePoint();
                        return;
                    }
                    if (!isDown) {
                        sendMotionEvent(1, new AbsIjkVideoView.FPoint(hisPoint.x, hisPoint.y));
                        mapModeEventMap.put("morePointMove", hisPoint.x + "," + hisPoint.y);
                        isDown = true;
                    }
                    pointMove(coordTem);
                    break;
                case 2:
                    if (isDown) {
                        sendMotionEvent(2, new AbsIjkVideoView.FPoint(hisPoint.x, hisPoint.y));
                        mapModeEventMap.remove("morePointMove");
                        // A press held from a previous move step is lifted first so the tap is a
                        // fresh touch.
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
                    if (coordTem == null) {
                        reMovePoint();
                        return;
                    }
                    if (!isDown) {
                        sendMotionEvent(1, new AbsIjkVideoView.FPoint(hisPoint.x, hisPoint.y));
                        mapModeEventMap.put("morePointMove", hisPoint.x + "," + hisPoint.y);
                        isDown = true;
                    }
                    pointMove(coordTem);
                    sendMotionEvent(2, new AbsIjkVideoView.FPoint(coordTem.x, coordTem.y));
                    mapModeEventMap.remove("morePointMove");
                    sleep(clickTime);
                    sendMotionEvent(1, new AbsIjkVideoView.FPoint(coordTem.x, coordTem.y));
                    mapModeEventMap.put("morePointMove", hisPoint.x + "," + hisPoint.y);
                    sleep(clickTime);
                    sendMotionEvent(2, new AbsIjkVideoView.FPoint(coordTem.x, coordTem.y));
                    mapModeEventMap.remove("morePointMove");
                    isDown = false;
                    break;
            }
        }

        private void reMovePoint() {
            if (isDown) {
                sendMotionEvent(2, new AbsIjkVideoView.FPoint(hisPoint.x, hisPoint.y));
                mapModeEventMap.remove("morePointMove");
            }
            setMorePointIsRun(false);

        }

        /**
         * Moves in 18 ms steps at (target - start)/runTime per millisecond, then lands exactly on
         * the target. For example, runTime 100 from x 0.2 to 0.6 gives dx 0.004 and moves at i 0,
         * 18, 36, 54, 72 and 90 before the final 0.6.
         */
        private void pointMove(PointCoord2 coordTem) throws InterruptedException {
            float dx = (coordTem.x - hisPoint.x) / hisPoint.runTime;
            float dy = (coordTem.y - hisPoint.y) / hisPoint.runTime;

            for (int i = 0; i < hisPoint.runTime; i = Math.min(i + moveTime, hisPoint.runTime)) {
                sendMotionEvent(3, new AbsIjkVideoView.FPoint(hisPoint.x + dx * i, hisPoint.y + dy * i));
                mapModeEventMap.put("morePointMove", hisPoint.x + "," + hisPoint.y);
                sleep(moveTime);
            }
            sendMotionEvent(3, new AbsIjkVideoView.FPoint(coordTem.x, coordTem.y));
            mapModeEventMap.put("morePointMove", coordTem.x + "," + coordTem.y);
        }
    }

    /**
     * Slides a d-pad touch away from its centre in quarter steps of rx or ry, capped at 4 steps.
     * For example, down with y 0.5 and ry 0.2 reaches 0.6 at the second tick and 0.7 at the
     * fourth. The last point is kept in dpadPoint for clearMapModeEvent.
     */
    class DpadTimer extends CountDownTimer {

        private int i = 0;
        private PointCoord coord;
        private int keycode;

        public DpadTimer(long millisInFuture, long countDownInterval, int keycode, PointCoord coord) {
            super(millisInFuture, countDownInterval);
            // In portrait the keys rotate with the video: up becomes left, down right, left down,
            // and right up.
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
        public void onTick(long millisUntilFinished) {
            i++;
            i = Math.min(i, 4);
            switch (keycode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    sendMotionEvent(3, dpadPoint = new AbsIjkVideoView.FPoint(coord.x, coord.y + (coord.ry * (i * -.25f))));
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    sendMotionEvent(3, dpadPoint = new AbsIjkVideoView.FPoint(coord.x, coord.y + (coord.ry * (i * 0.25f))));
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    sendMotionEvent(3, dpadPoint = new AbsIjkVideoView.FPoint(coord.x + (coord.rx * (i * -.25f)), coord.y));
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    sendMotionEvent(3, dpadPoint = new AbsIjkVideoView.FPoint(coord.x + (coord.rx * (i * 0.25f)), coord.y));
                    break;
            }
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Fires when no stream URL has arrived in time. Outside control mode it re-requests the cloud
     * service. In control mode it reports 100099009, or 100099099 when ping-pong was abnormal,
     * with the cloud id suffix, and posts TIMER_RUN so the release runs on the main thread.
     */
    class TimeOutTask extends CountDownTimer {
        private String rootCause = "";

        public TimeOutTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public TimeOutTask(long millisInFuture, long countDownInterval, String rootCause) {
            super(millisInFuture, countDownInterval);
            this.rootCause = rootCause;
        }

        @Override
        public void onTick(long millisUntilFinished) {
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
                if (!cloudPlayInfo.isPingPongNormal()) {
                    errorCode = "100099099";
                }
                if (!TextUtils.isEmpty(mRequestManager.getCloudId())) {
                    errorCode += "-" + mRequestManager.getCloudId();
                }
                object = callbackHmcpError(new ErrorInfo()
                        .put("errorCode", errorCode)
                        .put("errorMessage", getResources().getString(R.string.privilin_hmcp_net_timeout))
                        .put("rootCause", rootCause), 23);

                if (null != mHmcpHandler) {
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
     * Fires 2 seconds after reconnectAccess. Unless the game is over, it counts the attempt,
     * resets the connect state (keeping 5) and reconnects access, passing 1 when a cloud service
     * had been obtained.
     */
    class ReconnectAccess extends CountDownTimer {

        public ReconnectAccess(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (mPlayerState == STATE_GAME_OVER) {
                LogUtils.e(TAG, "===game over no ReconnectAccess ====");
                return;
            }

            LogUtils.e(TAG, "===ReconnectAccess  run====");
            if (curConnectState != 5) {
                curConnectState = 0;
            }
            int normal = 0;
            if (isGetCloudServiceSuccess) {
                normal = 1;
            }

            mWsReconnectCount++;
            if (mRequestManager != null) {
                mRequestManager.connect2Access(normal, true);
            }
        }
    }
}
