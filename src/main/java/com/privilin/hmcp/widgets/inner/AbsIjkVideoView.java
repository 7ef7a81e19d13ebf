/*
 * Drives one cloud-play session from the device side as an abstract view, leaving socket access
 * and stoken refresh to subclasses. play(Bundle) reads the session parameters into fields.
 * initManager then wires a request manager, a message manager and a WS message manager around one
 * shared WebSocketManager, and quitManager releases them again. A second socket, the instance WS
 * server, carries audio-record commands and data, clipboard, intent and GPS messages, and remote
 * image-list requests. When the socket URL has expired, cloud-file uploads and downloads are
 * parked ("hung up") while the stoken is refreshed and are abandoned after a 30 second timer.
 * Player status reaches the app as {"status","data"} JSON through the UI listener or the player
 * listener.
 */
package com.privilin.hmcp.widgets.inner;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.BaseWsMessage;
import com.privilin.hmcp.beans.ClipBoardData;
import com.privilin.hmcp.beans.ClipBoardItemData;
import com.privilin.hmcp.beans.ClipBoardWsMessage;
import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.beans.Control;
import com.privilin.hmcp.beans.GPSData;
import com.privilin.hmcp.beans.GPSWsMessage;
import com.privilin.hmcp.beans.IntentWsMessage;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.RecordCmdResult;
import com.privilin.hmcp.beans.ReportBaseError;
import com.privilin.hmcp.beans.ReportInput;
import com.privilin.hmcp.beans.ReportScreenUrl;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.ResponseWsMessage;
import com.privilin.hmcp.beans.RtcSeiData;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.business.BaseWebSocketManager;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.MessageManager;
import com.privilin.hmcp.business.RecordHelper;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.business.VideoViewDelayReportManager;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.business.WsMessageManager;
import com.privilin.hmcp.cloud.CloudFileManager;
import com.privilin.hmcp.cloud.CountDownTimerWrapper;
import com.privilin.hmcp.cloud.DownloadTask;
import com.privilin.hmcp.cloud.IUpDownloadListener;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.CloudPlayerKeyboardStatus;
import com.privilin.hmcp.enums.KeyType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.enums.Source;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.AudioRecordSourceCallback;
import com.privilin.hmcp.listeners.CloudOperationListener;
import com.privilin.hmcp.listeners.HmFrameCallback;
import com.privilin.hmcp.listeners.HmPermissionCallback;
import com.privilin.hmcp.listeners.HmPermissionHandler;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.ISeiListener;
import com.privilin.hmcp.listeners.OnCloudImageListListener;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;
import com.privilin.hmcp.rtc.widgets.IRenderView;
import com.privilin.hmcp.utils.CountDownUtil;
import com.privilin.hmcp.utils.CountlyUtil;
import com.privilin.hmcp.utils.DataUtils;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.FrameDataProxy;
import com.privilin.hmcp.utils.ImageUtil;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.KeyMapUtil;
import com.eldero.cas.utils.LogUtils;
import com.privilin.hmcp.utils.NetworkUtil;
import com.privilin.hmcp.utils.ScreenShotManager;
import com.privilin.hmcp.websocket.WebSocketConnection;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hmwebrtc.HmDataReportToSaasSdk;
import org.hmwebrtc.SeiData;
import org.hmwebrtc.SeiDataReportEvent;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the request, SEI-report, screenshot and permission callbacks itself, so the managers
 * it creates call back into this view.
 */
public abstract class AbsIjkVideoView extends CooperatorAbsIjkVideoView implements HmcpRequestManager.OnHmcpSaasRequestListener, SeiDataReportEvent, ScreenShotManager.IScreenShotCallback, HmPermissionHandler {
    public static final String STREAM_TYPE = "streamType";
    protected FrameDataProxy mFrameDataProxy;
    /**
     * Public connect and cloud-service states; the protected player states below reuse the same
     * integers (4 and 5 appear in both sets), so compare a value only against the set it was
     * stored from.
     */
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_CONNECT_PREPARED = 1;
    public static final int STATE_CLOUD_SERVICE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_SHOW_PROMPT = 4;
    public static final int STATE_GAME_OVER = 5;

    /**
     * Protected player-state values; mPlayerState and mCurrentState are compared against
     * STATE_GAME_OVER from the public set.
     */
    protected static final int STATE_ERROR = -1;
    protected static final int STATE_IDLE = 0;
    protected static final int STATE_PREPARING = 1;
    protected static final int STATE_PREPARED = 2;
    protected static final int STATE_PAUSED = 4;
    protected static final int STATE_PLAYBACK_COMPLETED = 5;
    protected boolean mArchived;
    /**
     * Down and up flags appended to gamePad messages; downEventMap stores a key-up message built
     * with KEYBOARD_UP_FLAG for each key sent with KEYBOARD_DOWN_FLAG.
     */
    public final String KEYBOARD_DOWN_FLAG = "1";
    public final String KEYBOARD_UP_FLAG = "0";
    public boolean isGameStart = false;

    public static final int ROM_ORIENTATION_LANDSCAPE = 0;
    public static final int ROM_ORIENTATION_PORTRAIT_NAGTIVE = 1;
    public static final int ROM_ORIENTATION_HANDSTAND = 2;
    public static final int ROM_ORIENTATION_PORTRAIT = 3;
    // minimum interval between two inputText calls, in milliseconds
    private static final int INPUT_TEXT_CALL_INTERVAL = 1000;
    /**
     * Static, so every instance of the view shares the inputText throttle window.
     */
    private static long lastCallTime;
    /**
     * Same -1 that mInternetSpeed takes when the bundle has no internetSpeed key.
     */
    public static final int NO_SELF_TEST_SPEED = -1;
    private static final String TAG = "AbsIjkVideoView";
    protected final String KEYBOARD_DOWN = "keyDown";
    protected final String KEYBOARD_UP = "keyUp";
    /**
     * Selects the reconnect counter that isNeedRefreshStoken checks: the input URL uses
     * mInstanceReconnectCount and the screen URL uses mInstanceWsReconnectCount.
     */
    protected static final int REFRESH_STOKEN_TYPE_INPUT_URL = 0;
    protected static final int REFRESH_STOKEN_TYPE_SCREEN_URL = 1;
    /**
     * Upper bound on the character count of an inputText payload; 256 characters pass and 257 are
     * rejected.
     */
    private static final int INPUT_TEXT_LENGTH = 256;
    private static final boolean IS_RECORD_LIFE_CYCLE_EVENT = true;
    /**
     * JSON keys used by getCallbackData and callbackHmcpError when they build a status message.
     */
    private static String STATUS = "status";
    private static String DATA = "data";
    protected String screenUrl;
    protected String mVInputUrl;
    protected String mToken;
    protected String mExtraId;
    protected String mProtoData;
    protected String mArchiveFromBid;
    protected String mArchiveFromUserId;
    protected String mAppName;
    protected String mAppChannel;
    protected String mCloudId;
    /**
     * Current button mapping mode; setButtonMappingMode and setmCurrentInputMode write it, and
     * getButtonMappingMode reads it.
     */
    protected int mCurrentInputMode;

    protected int mHPlayTime;
    protected int mPriority;
    protected int mAppId;
    protected ScreenOrientation mOrientation;
    protected ScreenOrientation mOrientationOrigin;
    protected ScreenOrientation screen;
    protected Handler mHandler;
    protected int mPlayerState;

    protected ScreenShotManager.ScreenShotConfig mScreenShotConfig;
    protected ScreenShotManager mScreenShotManager;
    protected Bitmap mScreenShotBitmap;
    protected RecordCmdResult mRecordResult;
    private HangUpUpCountDown mHangUpUpCountDown;
    private HangUpDownCountDown mHangUpDownCountDown;
    protected boolean nativeDpadGame;
    protected boolean isShowTime = true;
    protected ImageView screenCover;
    protected CloudFileManager mCloudFileManager;
    /**
     * Background resource id for the parent view; -1 or 0 makes setBackground fall back to the
     * loading color.
     */
    protected int verticalBackground = -1;
    protected String mPayStr;
    protected int currentNetType = -1;
    protected int mViewResolutionWidth;
    protected int mViewResolutionHeight;
    protected boolean closeStream = true;
    protected int mCurrentState;
    protected CloudOperationListener mCloudOperationListener;
    protected int mNoInputLimitTime;
    /**
     * -1 means the bundle carried no internetSpeed value.
     */
    protected float mInternetSpeed = -1f;
    protected String mUserDeviceInfo;
    protected boolean mIsAllowCompatibleIPV6 = false;
    protected int mDecodeTimePeriod;
    protected int mFPSPeriod;
    protected int mBandWidthPeriod;
    protected int mBandWidthPeak;
    protected int mBitRate;
    /**
     * Pending 3 second timeout for requestRemoteImageList; it is replaced on each request and
     * nulled on cancel.
     */
    private RequestImageListCountDown mRequestImageListTimer;
    protected boolean isBackground = false;
    protected boolean isNetworkOk = true;
    protected int curConnectState = 0;
    protected int curCloudServiceState = 0;

    /**
     * Concurrent maps, because key events may be produced on threads other than the UI thread.
     */
    protected ConcurrentHashMap<String, String> mapModeEventMap = new ConcurrentHashMap<>();
    protected ConcurrentHashMap<Integer, String> mapFnModeEventMap = new ConcurrentHashMap<>();
    /**
     * Raw key code mapped to the key-up message to send for a key that is still held; filled and
     * emptied by the gamePad sendKeyboardEvent overloads.
     */
    protected ConcurrentHashMap<String, String> downEventMap = new ConcurrentHashMap<>();
    protected ArrayList<Integer> fnList = new ArrayList<>();
    /**
     * Permission description mapped to its pending callback; request and handlePermissionResult
     * both lock on this map.
     */
    protected HashMap<String, HmPermissionCallback> mPermissionCBs = new HashMap<>();
    protected OnCloudImageListListener mCloudImageListListener;

    protected VideoViewDelayReportManager videoViewDelayReportManager;
    protected int mRefreshStokenCount = 0;
    /**
     * Reconnect counters for the input socket and the instance WS server socket; each is compared
     * with Constants.WS_RETRY_MAX_TIMES in isNeedRefreshStoken.
     */
    protected int mInstanceReconnectCount = 0;
    protected int mInstanceWsReconnectCount = 0;

    protected String mComponentName;
    protected String mAction;
    protected int mComponentType;

    protected int mSeiDataSwitch = 0; //sdk sei on/off
    /**
     * Seconds between SEI reports; onReceiveMetaInfos keeps it between 1 and 5 before checkSeiData
     * passes it on.
     */
    protected int mSeiDataReportInterval = 1;
    protected ISeiListener mSeiListener;
    protected HmDataReportToSaasSdk mSeiReportMgr;
    /**
     * Either 0 (muted) or 1.0 (sound on); isOnSound tests it for a value above zero.
     */
    protected float currentSound = 1.0f;
    protected boolean isRequestImageListTimeout = false;
    protected boolean isAudioMute = false;
    protected boolean isStartIM = false;
    protected boolean SASS_SERVER_MAINTENANCE = false;

    /**
     * Reused by every getMessage call, which clears it first, so it never holds more than the one
     * "message" entry.
     */
    private Map<String, Object> jsonMap = new HashMap<String, Object>();
    /**
     * Time the socket URL was last marked; -1 means it was never marked, and upload and download
     * stop early in that case.
     */
    private long webSocketUrlTimeStamp = -1;

    protected boolean morePointIsRun = false;
    protected SwitchStreamTypeData switchStreamTypeData;
    protected boolean isChangeStreamType;

    /**
     * Every constructor ends in init so that the cloud file manager, the handler and the
     * screenshot manager exist before any other method runs.
     */
    public AbsIjkVideoView(Context context) {
        super(context);
        init(context);
    }

    public AbsIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbsIjkVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AbsIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * True for back, home and menu, the three keys the view treats as intercepted.
     */
    protected boolean interceptKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME
                || keyCode == KeyEvent.KEYCODE_MENU;
    }

    @Override
    public boolean setButtonMappingMode(int mode) {
        if (!isGameStart && morePointIsRun) {
            return false;
        }
        mCurrentInputMode = mode;
        LogUtils.i("setButtonMappingMode", "set button mapping mode: " + mCurrentInputMode + "success");
        return true;
    }

    @Override
    public int getButtonMappingMode() {
        return mCurrentInputMode;
    }

    @Override
    public void setAudioRecordCallback(AudioRecordSourceCallback audioRecordCallback) {
        RecordHelper.getsInstance().setAudioRecordCallback(audioRecordCallback);
    }

    @Override
    public void sendAudioData(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        RecordHelper.RecordState state = RecordHelper.getsInstance().getState();
        if (state != RecordHelper.RecordState.IDLE && state != RecordHelper.RecordState.STOP
                && state != RecordHelper.RecordState.ERROR) {
            sendWsMessageRecord(data);
        } else {
            LogUtils.d(TAG, "Audio-Record: send audio data failed: Record state is " + state);
        }
    }

    @Override
    public void stopRecord() {
        stopRomRecord(Source.APP);
    }

    @Override
    public void refreshTransferToken() {
        if (!SASS_SERVER_MAINTENANCE && mPlayerState != STATE_GAME_OVER && mWebSocketManager.isConnect(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE)) {
            resetState();
            disconnectSocketIo(false, false, true);
            refreshStoken(REFRESH_STOKEN_TYPE_INPUT_URL, "Transfer Socket connect lost");
            LogUtils.d(TAG, "refresh token");
        }
    }

    @Override
    public void setChangeStreamStatus(boolean isChangeStreamType) {
        this.isChangeStreamType = isChangeStreamType;
    }

    @Override
    public void play(Bundle bundle) {
        recordLifeCycleEvent("play_bundle");
        parseDebugConfig(bundle);
        if (bundle != null) {
            screen = (ScreenOrientation) bundle.getSerializable("orientation");
            LogUtils.i("MiguLoadingView", "mOrientation=" + mOrientation);
        }
        // already playing an app, ignore repeated play requests
        if (!TextUtils.isEmpty(mAppName)) {
            return;
        }
        // On the first call each bundle key is copied into a field; keys that are missing take the
        // defaults given here, for example archived defaults to true and bitRate to 0.
        if (bundle != null) {
            handleSpecialBundle(bundle);
            setOrientationInit((ScreenOrientation) bundle.getSerializable("orientation"));
            mHPlayTime = bundle.getInt("playTime");
            mPriority = bundle.getInt("priority");
            mAppId = bundle.getInt("appId");
            mAppName = bundle.getString("appName");
            mAppChannel = bundle.getString("appChannel");
            mArchiveFromBid = bundle.getString("archiveFromBid");
            mArchiveFromUserId = bundle.getString("archiveFromUserId");
            CountlyUtil.setAppInfo(mAppName, mAppChannel);
            mToken = bundle.getString("cToken");
            mExtraId = bundle.getString("extraId");
            mProtoData = bundle.getString("protoData");
            isShowTime = bundle.getBoolean("isShowTime", true);
            CountlyUtil.mLastCloudID = bundle.getString("cid");
            // Passes the cid cache interval, or the default when the key is absent, so that a
            // changed interval invalidates the cached cid.
            saveAndResetCidCacheData(bundle.getLong("cidCacheInterval", Constants.DEFAULT_CID_CACHE_INTERVAL));
            Constants.DEMO_TEST_INTERFACE_ID = bundle.getInt("demoTestInterfaceId");
            Constants.DEMO_TEST_INSTANCE_ID = bundle.getInt("demoTesInstanceId");
            HmcpRequestManager.clientISP = bundle.getString("clientISP", "");
            HmcpRequestManager.clientProvince = bundle.getString("clientProvince", "");
            HmcpRequestManager.clientCity = bundle.getString("clientCity", "");
            mComponentType = bundle.getInt("componentType");
            mAction = bundle.getString("action");
            mComponentName = bundle.getString("componentName");
            mUserDeviceInfo = bundle.getString("userDeviceInfo");
            verticalBackground = bundle.getInt("verticalBackground", -1);
            LogUtils.d(TAG, "verticalBackground getInt:" + verticalBackground);
            setBackground();
            // containsKey is checked so that an absent key gives a fixed default ("" , -1, 0 or
            // true) rather than a value left from an earlier session.
            if (bundle.containsKey("payStr")) {
                mPayStr = bundle.getString("payStr");
            } else {
                mPayStr = "";
            }
            if (bundle.containsKey("internetSpeed")) {
                mInternetSpeed = bundle.getInt("internetSpeed");
            } else {
                mInternetSpeed = -1f;
            }
            if (bundle.containsKey("bitRate")) {
                mBitRate = bundle.getInt("bitRate");
            } else {
                mBitRate = 0;
            }
            if (bundle.containsKey("archived")) {
                mArchived = bundle.getBoolean("archived");
            } else {
                mArchived = true;
            }
            mFPSPeriod = bundle.getInt("fpsPeriod");
            mBandWidthPeriod = bundle.getInt("bandWidthPeriod");
            mBandWidthPeak = bundle.getInt("bandWidthPeak");
            mDecodeTimePeriod = bundle.getInt("decodeTimePeriod");
            mViewResolutionWidth = bundle.getInt("viewResolutionWidth");
            mViewResolutionHeight = bundle.getInt("viewResolutionHeight");
            mNoInputLimitTime = bundle.getInt("noInputLimitTime");
            if (!TextUtils.isEmpty("") && Constants.CONFIG_IS_COMPATIBLE_IPV6) {
                mIsAllowCompatibleIPV6 = bundle.getBoolean("allowCompatibleIpv6", false);
            }
            // The audio record source falls back to Source.SDK when the bundle does not name one.
            Source source = bundle.containsKey("audio_record_source")
                    ? (Source) bundle.getSerializable("audio_record_source") : Source.SDK;
            RecordHelper.getsInstance().setSource(source);
            LogUtils.e(TAG, bundle.keySet().toString());
            // During a stream-type switch playback restarts directly; otherwise status 1 is sent
            // to the UI and the intro titles are started.
            if (isChangeStreamType) {
                play();
            } else {
                UiMessageSend(1, "");
                showVideoDialog();
            }
        }
    }

    @Override
    public boolean isOnSound() {
        return currentSound > 0;
    }

    @Override
    public void setAudioMute(boolean isAudioMute) {
        this.isAudioMute = isAudioMute;
        if (isAudioMute) {
            turnOffSound();
        } else {
            turnOnSound();
        }
    }

    public void turnOffSound() {
        LogUtils.i(TAG, "===turnOffSound====");
        currentSound = 0;
    }

    @Override
    public void turnOnSound() {
        LogUtils.i(TAG, "===turnOnSound====");
        currentSound = 1.0f;
    }

    @Override
    public boolean isNativeDpadGame() {
        return nativeDpadGame;
    }

    @Override
    public void setHmcpPlayerListener(HmcpPlayerListener mListener) {
        this.mListener = mListener;
        if (mRequestManager != null) {
            mRequestManager.setHmcpPlayerListener(this.mListener);
        }
        if (mWebSocketManager != null) {
            ((WebSocketManager) mWebSocketManager).setHmcpPlayerListener(this.mListener);
        }
        if (mMessageManager != null) {
            ((MessageManager) mMessageManager).setHmcpPlayerListener(this.mListener);
        }
    }

    public void setOrientationInit(ScreenOrientation orientation) {
        mOrientation = orientation;
        mOrientationOrigin = orientation;
    }

    @Override
    public void setCloseStream(boolean closeStream) {
        // devices listed in surfaceTypeList always close the stream
        List<String> surfaceTypeList = HmcpManager.getInstance().surfaceTypeList;
        if (surfaceTypeList != null && surfaceTypeList.size() > 0 && surfaceTypeList.contains(Build.MODEL)) {
            this.closeStream = true;
        } else {
            this.closeStream = closeStream;
        }
    }

    /**
     * Stamps the moment the socket URL was obtained; isNeedRefreshStoken and the cloud-file token
     * check measure its age from this value.
     */
    protected void markWebSocketUrlTimeStamp() {
        webSocketUrlTimeStamp = System.currentTimeMillis();
    }

    protected String getCid() {
        return HmcpManager.getInstance().getCloudId();
    }

    protected String getBid() {
        return CountlyUtil.mAccessKey;
    }

    /**
     * Adds the SEI flag to an outgoing play request, true only when mSeiDataSwitch is 1.
     */
    protected void specialPlayRequest(Bundle bundle) {
        if (bundle != null) {
            bundle.putBoolean("h264_sei_data_enable", mSeiDataSwitch == 1);
        }
    }

    @Override
    public void onScreenShot(Bitmap bitmap) {
        if (bitmap == null) {
            LogUtils.d(TAG, "ScreenShot->get capture failed, cause bitmap is null");
            return;
        }
        LogUtils.d(TAG, "ScreenShot->get capture frame success");
        // Recycles the previous stored shot under its own lock so that showScreenShot does not
        // copy it while it is being freed.
        if (mScreenShotBitmap != null) {
            synchronized (mScreenShotBitmap) {
                if (!mScreenShotBitmap.isRecycled()) {
                    mScreenShotBitmap.recycle();
                }
                mScreenShotBitmap = null;
            }
        }
        // Stores a copy with the same config and mutability; the bitmap passed in is not recycled
        // here.
        mScreenShotBitmap = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
    }

    @Override
    public void onScreenShotFailed(String errMsg) {
        LogUtils.d(TAG, "ScreenShot->get capture frame failed: " + errMsg);
    }

    protected void resetState() {
        // Cloud-service state is reset to 0 and reported to the UI; the connect state is reset as
        // well unless it already records game over, so a finished session stays finished.
        LogUtils.i(TAG, "==resetState===");
        curCloudServiceState = 0;
        CloudStateSend(0);
        if (curConnectState != STATE_GAME_OVER) {
            curConnectState = 0;
        }
    }

    protected void CloudStateSend(int state) {
        // Silently skipped when no UI listener is set.
        if (uiListener != null) {
            uiListener.CloudServiceState(state);
        }
    }

    protected void disconnectWebSocket() {
        // Observers are cleared before disconnecting so that the disconnect produces no callbacks
        // into observers that are being discarded.
        if (mWebSocketManager != null) {
            LogUtils.i(TAG, "==disconnectWebSocket===");
            mWebSocketManager.cleanOberver();
            mWebSocketManager.disconnect();
        }
    }

    protected void initManager() {
        // Builds each missing manager around the one WebSocketManager; an existing request manager
        // is kept and only rebound to this view as its listener.
        LogUtils.i(TAG, "====initManager====");
        if (mWebSocketManager == null) {
            mWebSocketManager = new WebSocketManager(mAppContext);
        }
        if (mRequestManager == null) {
            mRequestManager = HmcpRequest.getInstance(mContext, this, mWebSocketManager);
        } else {
            mRequestManager.setHmcpSaasRequestListener(this);
        }
        if (mMessageManager == null) {
            mMessageManager = new MessageManager(mContext, mWebSocketManager);
        }
        if (mWsMessageManager == null) {
            mWsMessageManager = new WsMessageManager(mAppContext, mWebSocketManager);
        }
        if (mListener != null) {
            ((MessageManager) mMessageManager).setHmcpPlayerListener(mListener);
            mRequestManager.setHmcpPlayerListener(mListener);
            ((WebSocketManager) mWebSocketManager).setHmcpPlayerListener(mListener);
        }
        // The hook runs before the cloud file manager is registered as an observer of the instance
        // WS server socket; init has already created that manager.
        initManagerSpecial();
        mWebSocketManager.addObserver(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, mCloudFileManager);
    }

    protected void parseDebugConfig(Bundle bundle) {
        // for debug
    }

    protected void initManagerSpecial() {
        // for debug
    }

    protected void quitManager() {
        // Stops the cloud service, then the retrying message senders, then the socket, and clears
        // the request manager's listeners last; the nulled fields are what initManager later
        // rebuilds.
        LogUtils.i(TAG, "====quitManager======");
        if (mScreenShotManager != null) {
            mScreenShotManager.setConfig(null);
        }
        if (mRequestManager != null) {
            LogUtils.i(TAG, "====quitHmcpRequestManager==");
            mRequestManager.stopCloudService();
            mRequestManager.clearNetText();
        }
        if (mMessageManager != null) {
            LogUtils.i(TAG, "====quitMessageManager==");
            mMessageManager.stopRetrySendMessage();
            mMessageManager = null;
        }
        if (mWsMessageManager != null) {
            LogUtils.i(TAG, "====quitWsMessageManager==");
            mWsMessageManager.stopRetrySendWsMessage();
            mWsMessageManager = null;
        }
        if (mWebSocketManager != null) {
            LogUtils.i(TAG, "====quitWebSocketManager==");
            mWebSocketManager.disconnect();
            if (mWebSocketManager instanceof WebSocketManager) {
                ((WebSocketManager) mWebSocketManager).resetListeners();
            }
            getCloudPlayInfo().setWebSocketManager(null);
            mWebSocketManager = null;
        }
        if (mRequestManager != null) {
            mRequestManager.resetListeners();
            mRequestManager = null;
        }
    }

    protected void internalScreenShot() {
        // Skips a new capture while a stored shot is still usable; the stored shot is freed by
        // hideScreenShot or replaced by onScreenShot.
        if (mScreenShotBitmap != null && !mScreenShotBitmap.isRecycled()) {
            LogUtils.d(TAG, "ScreenShot->last screen shot is worked");
            return;
        }
        LogUtils.d(TAG, "ScreenShot->to capture frame");
        mScreenShotManager.screenShot(this);
    }

    protected void showScreenShot() {
        // Does nothing until onScreenShot has stored a bitmap.
        if (mScreenShotBitmap == null) {
            LogUtils.d(TAG, "ScreenShot->nothing to show screen shot is null");
            return;
        }
        // The cover is created once and reused; it goes in at index 1 when child 0 is a render
        // view so that it is stacked just above the video, and otherwise at index 0.
        if (screenCover == null) {
            View view = getChildAt(0);
            int idx = 0;
            if (view instanceof IRenderView
                    || view instanceof com.privilin.hmcp.rtmp.widgets.IRenderView) {
                idx = 1;    // place the cover above the render view
            }
            screenCover = new ImageView(getContext());
            screenCover.setTag("screen_cover");
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            addView(screenCover, idx, lp);
        }

        Bitmap resultBitmap = null;
        // Copies under the bitmap's lock so that the displayed image is independent of the stored
        // one, which onScreenShot or hideScreenShot may recycle.
        synchronized (mScreenShotBitmap) {
            if (mScreenShotBitmap != null && !mScreenShotBitmap.isRecycled()) {
                resultBitmap = mScreenShotBitmap.copy(
                        mScreenShotBitmap.getConfig(), mScreenShotBitmap.isMutable());
            }
        }
        if (resultBitmap != null) {
            // A portrait session rotates the copy by 90 degrees; every other orientation shows it
            // unrotated.
            int rotation = 0;
            if (mOrientation == ScreenOrientation.PORTRAIT) {
                rotation = 90;
            }
            Bitmap rotateBitmap = resultBitmap;
            if (rotation == 90) {
                rotateBitmap = ImageUtil.adjustBitmapRotation(resultBitmap, rotation);
            }
            screenCover.setImageBitmap(rotateBitmap);
            screenCover.setVisibility(View.VISIBLE);
            LogUtils.d(TAG, "ScreenShot->show screen shot");
        } else {
            LogUtils.d(TAG, "ScreenShot->screen shot bitmap is null or recycled when set to show");
        }
    }

    protected void hideScreenShot() {
        // Without a cover there is nothing to hide and the stored shot is not freed.
        if (screenCover == null) {
            LogUtils.d(TAG, "ScreenShot->screenCover is null when hide screen shot");
            return;
        }
        LogUtils.d(TAG, "ScreenShot->hide screen shot");

        // Recycles the bitmap shown in the cover, which is the copy or its rotated version made in
        // showScreenShot, and then the stored shot, before hiding the cover.
        BitmapDrawable drawable = (BitmapDrawable) screenCover.getDrawable();
        if (drawable != null) {
            Bitmap bm = drawable.getBitmap();
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
            }
        }
        if (mScreenShotBitmap != null) {
            synchronized (mScreenShotBitmap) {
                mScreenShotBitmap.recycle();
                mScreenShotBitmap = null;
            }
        }
        screenCover.setVisibility(GONE);
    }

    protected void callbackCloudDeviceStatus(String data) {

    }

    protected void callbackCloudPlayerKeyboardStatusChanged(CloudPlayerKeyboardStatus status) {
    }

    protected void callbackLocalKeyboardShow() {
    }

    protected String getDownloadUrl() {
        return null;
    }

    protected String getUploadUrl() {
        return null;
    }

    protected abstract IWebSocket getWebSocket();

    protected abstract void refreshStoken(int type, String params);

    protected abstract void refreshStoken(int type, String token, boolean immediatelyConnect);

    protected void startReportClockDiffLatency() {
        // Reuses the report manager if it already exists; the interval stays -1 when there is no
        // request manager to supply one.
        if (videoViewDelayReportManager == null) {
            videoViewDelayReportManager = new VideoViewDelayReportManager(this);
        }
        int reportFrameDelayInterval = -1;
        if (null != mRequestManager) {
            reportFrameDelayInterval = mRequestManager.getReportFrameDelayInterval();
        }
        videoViewDelayReportManager.startCollectionReport(reportFrameDelayInterval);
    }

    protected void stopReportClockDiffLatency() {
        // The manager is discarded after it stops, so the next start builds a fresh one.
        if (videoViewDelayReportManager != null) {
            videoViewDelayReportManager.stopCollectionReport();
            videoViewDelayReportManager = null;
        }
    }

    @Override
    public void setHmFrameCallback(HmFrameCallback listener) {
    }

    @Override
    public void onReceiveMetaInfos(int status, HashMap<String, String> infos,
                                   List<TipsInfo> tips,
                                   Map<String, List<ResolutionInfo>> resolution,
                                   List<IntroImageInfo> imageInfos) {
        if (infos.containsKey("h264SeiDataReportInterval")) {
            String seiDataReportIntervalStr = infos.get("h264SeiDataReportInterval");
            LogUtils.d(TAG, "sei data-> saas sei interval: " + seiDataReportIntervalStr);
            try {
                // A value that is not a number leaves the previous interval in place before
                // clamping; for example "0" becomes 1, "9" becomes 5 and "abc" keeps the old
                // value.
                mSeiDataReportInterval = Integer.parseInt(seiDataReportIntervalStr);
            } catch (NumberFormatException nfe) {
                LogUtils.d(TAG, "sei data-> saas sei interval is not validate");
            }
            // keep the report interval within [1, 5]
            mSeiDataReportInterval = Math.max(mSeiDataReportInterval, 1);
            mSeiDataReportInterval = Math.min(mSeiDataReportInterval, 5);
        } else {
            LogUtils.d(TAG, "sei data-> no have saas sei interval config");
        }
        // The server can only switch SEI off: the switch stays 1 only if it was already 1 and the
        // value parses as true, so "false" or an empty value both give 0.
        if (infos.containsKey("h264SeiDataReportEnable")) {
            String seiDataReportIsEnable = infos.get("h264SeiDataReportEnable");
            boolean isSeiRepEnable = false;
            if (!TextUtils.isEmpty(seiDataReportIsEnable)) {
                LogUtils.d(TAG, "sei data-> saas sei enable: " + seiDataReportIsEnable);
                isSeiRepEnable = Boolean.parseBoolean(seiDataReportIsEnable);
            } else {
                LogUtils.d(TAG, "sei data-> saas sei enable not found and sdk set default true");
            }
            mSeiDataSwitch = (mSeiDataSwitch == 1 && isSeiRepEnable) ? 1 : 0;
        }
        LogUtils.d(TAG, "sei data-> mSeiDataReportInterval: " + mSeiDataReportInterval +
                "; sdk Sei enable: " + (mSeiDataSwitch == 1 ? "on" : "off"));
    }

    @Override
    public void setSeiListener(ISeiListener seiListener) {
    }

    @Override
    public void onFrameSeiDataReportCallback(List<SeiData> rtcSeiDataModelList) {
        if (mSeiListener == null) {
            LogUtils.d(TAG, "sei data-> app sei callback is null");
            return;
        }
        if (rtcSeiDataModelList == null || rtcSeiDataModelList.size() == 0) {
            LogUtils.d(TAG, "sei data-> data is null or empty when rtc callback");
            return;
        }
        // Every entry is wrapped with the current cid and uid; the first wrapped entry is also
        // kept in tempSei for the report.
        List<RtcSeiData> noneTypeSeiList = new ArrayList<>();
        RtcSeiData tempSei = null;
        for (SeiData data : rtcSeiDataModelList) {
            if (tempSei == null) {
                tempSei = new RtcSeiData(data, getCid(), CountlyUtil.mUID);
                noneTypeSeiList.add(tempSei);
                continue;
            }
            noneTypeSeiList.add(new RtcSeiData(data, getCid(), CountlyUtil.mUID));
        }
        // only the first sei entry is reported, together with the list size
        String seiInfoExtra = "";
        // For a list of three entries the event extra holds the first entry's frame id and four
        // timestamps plus sei_list_size 3; the full list then goes to the app listener.
        if (tempSei != null) {
            Map<String, Object> extraMap = new HashMap<>();
            extraMap.put("frame_id", tempSei.getFrameId());
            extraMap.put("pre_encoder_timestamp", tempSei.getPreEncoderTimestamp());
            extraMap.put("encoded_timestamp", tempSei.getEncodedTimestamp());
            extraMap.put("pre_decoder_timestamp", tempSei.getPreDecoderTimestamp());
            extraMap.put("decoded_timestamp", tempSei.getDecodedTimestamp());
            extraMap.put("cid", tempSei.getCid());
            extraMap.put("uid", tempSei.getUid());
            extraMap.put("sei_list_size", noneTypeSeiList.size());
            seiInfoExtra = JsonUtil.getJsonObj(extraMap).toString();
        }
        CountlyUtil.recordEvent("12801", seiInfoExtra);
        mSeiListener.onData(noneTypeSeiList);
    }

    protected String getMessage(String code) {
        // Wraps a text as a one-field JSON object; for example "Task already running" becomes
        // {"message":"Task already running"}.
        jsonMap.clear();
        jsonMap.put("message", code);
        return JsonUtil.getJsonObj(jsonMap).toString();
    }

    protected void sendKeyboardEvent(String down, int rawKeyCode) {
        // Sends "<down>:<code>" on the input socket; for example keyDown with code 4 is sent as
        // "keyDown:4".
        if (mWebSocketManager != null) {
            String sendtoString = down + ":" + rawKeyCode;
            LogUtils.d(TAG, "sendKeyboardEvent---" + sendtoString);
            mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, sendtoString);
        }
    }

    protected void sendKeyboardEvent(String down, String rawKeyCode, String mode) {
        // With mode "1", code "A" and down "1" it sends "gamePad1:A:1".
        if (mWebSocketManager != null) {
            String sendtoString = String.format("gamePad%s:", mode) + rawKeyCode + ":" + down;
            LogUtils.d("WebSocketManager", "sendKeyboardEvent---sendtoString==null:" + sendtoString);
            mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, sendtoString);
            // remember the matching key-up event for every pressed key
            if (KEYBOARD_DOWN_FLAG.equals(down)) {
                String stopString = String.format("gamePad%s:", mode) + rawKeyCode + ":" + KEYBOARD_UP_FLAG;
                downEventMap.put(rawKeyCode, stopString);
            } else {
                downEventMap.remove(rawKeyCode);
            }
        }
    }

    /**
     * Same as the mode overload but with the plain "gamePad:" prefix, for example "gamePad:A:1".
     */
    protected void sendKeyboardEvent(String down, String rawKeyCode) {
        if (mWebSocketManager != null) {
            String sendtoString = "gamePad:" + rawKeyCode + ":" + down;
            LogUtils.d("WebSocketManager", "sendKeyboardEvent---sendtoString==null:" + sendtoString);
            mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, sendtoString);
            if (KEYBOARD_DOWN_FLAG.equals(down)) {
                String stopString = "gamePad:" + rawKeyCode + ":" + KEYBOARD_UP_FLAG;
                downEventMap.put(rawKeyCode, stopString);
            } else {
                downEventMap.remove(rawKeyCode);
            }
        }
    }

    protected void setmCurrentInputMode(int mCurrentInputMode) {
        this.mCurrentInputMode = mCurrentInputMode;
    }

    protected void connectTransferServer() {
        // Connects only when a socket manager exists and screenUrl is non-empty; the transfer
        // helper is created on demand and stays null when the server has transfer turned off.
        LogUtils.i(TAG, "==== connect Transfer Server ====");
        if (mWebSocketManager != null) {
            if (!TextUtils.isEmpty(screenUrl)) {
                if (mTransferHelper == null) {
                    getTransferDelegate();
                }
                mWebSocketManager.connect2Transfer(screenUrl, mTransferHelper);
            }
        }
    }

    protected void checkSeiData() {
        // Hands the SEI switch and the clamped interval to the shared report manager, with this
        // view as the receiver of the frame data.
        boolean isSeiRepEnable = mSeiDataSwitch == 1;
        LogUtils.d(TAG, "sei data-> sei enable " + isSeiRepEnable);
        if (mSeiReportMgr == null) {
            mSeiReportMgr = HmDataReportToSaasSdk.getInstance();
        }
        mSeiReportMgr.initInstance(isSeiRepEnable, mSeiDataReportInterval, this);
    }

    /**
     * Whether the stoken has to be refreshed instead of simply reconnecting.
     *
     * @param type REFRESH_STOKEN_TYPE_INPUT_URL or REFRESH_STOKEN_TYPE_SCREEN_URL
     * @return true if the stoken is expired or the reconnect limit is reached
     */
    protected boolean isNeedRefreshStoken(int type) {
        // An unmarked timestamp (-1) gives a very large interval, so refresh is always required
        // before the URL has been marked.
        boolean isNeedRefreshStoken = false;

        long timeInterval = System.currentTimeMillis() - webSocketUrlTimeStamp;
        // REFRESH_STOKEN_VALID_TIME is multiplied by 1000, so it is in seconds; once the URL is
        // older than that, refresh wins over any reconnect count.
        if (timeInterval > (Constants.REFRESH_STOKEN_VALID_TIME * 1000)) {
            isNeedRefreshStoken = true;
        } else {
            if (type == REFRESH_STOKEN_TYPE_INPUT_URL && mInstanceReconnectCount >= Constants.WS_RETRY_MAX_TIMES) {
                isNeedRefreshStoken = true;
            }
            if (type == REFRESH_STOKEN_TYPE_SCREEN_URL && mInstanceWsReconnectCount >= Constants.WS_RETRY_MAX_TIMES) {
                isNeedRefreshStoken = true;
            }
        }
        return isNeedRefreshStoken;
    }

    /**
     * Handler for the instance WS server socket; it forwards text messages, starts recording on
     * connect and decides on disconnect between reconnecting and refreshing the stoken.
     */
    private BaseWebSocketManager.SimpleInstanceConnectionHandler simpleInstanceWsServerConnectionHandler = new BaseWebSocketManager.SimpleInstanceConnectionHandler() {

        @Override
        public void onFirstDiffClockSuccess(long diffTime) {
        }

        @Override
        public void onHeartBeatSuccess() {
        }

        @Override
        public void onClockDiffChange(long clockDiffChange, int keepTimes) {
        }

        @Override
        public void onTextMessage(String text) {
            onInputMessageWsServer(text);
        }

        // Each successful connect sends START_RECORD on this socket.
        @Override
        public void onConnect(boolean isForceThrough) {
            LogUtils.e(WebSocketConnection.TAG, "onConnect connect2InstanceWsServer, screenUrl=" + screenUrl + "isReconnect=" + isForceThrough);
            LogUtils.i(TAG, "====connectWsServer onConnect Success====");
            CountlyUtil.recordEvent("12402");

            sendWsMessageRecord("START_RECORD");
        }

        @Override
        public void onDisconnect(int code, String reason, boolean byClientSide) {
            LogUtils.e(WebSocketConnection.TAG, "==== connectWsServer onDisconnect connect2InstanceWsServer, screenUrl=" + screenUrl + "reason=" + reason + "showPrompt=" + byClientSide);
            RecordHelper.getsInstance().stop(true);
            // In the background no report or reconnect happens.
            if (isBackground) {
                return;
            }
            String instanceWsReconnectCountTextDes = "";
            if (mInstanceWsReconnectCount > 0) {
                instanceWsReconnectCountTextDes = String.format(Locale.getDefault(), "\u7b2c %s \u6b21\u91cd\u8fde\u5931\u8d25", mInstanceWsReconnectCount);
            }
            CountlyUtil.recordEvent("12403", JsonUtil.toJsonString(new ReportBaseError(code + "", reason + "," + instanceWsReconnectCountTextDes)));
            // Without a network the disconnect is only reported; with one, maintenance or a
            // game-over state also blocks the reconnect.
            if (NetworkUtil.isNetworkConnected(getContext())) {
                if (SASS_SERVER_MAINTENANCE || mPlayerState == STATE_GAME_OVER || mCurrentState == STATE_GAME_OVER) {
                    LogUtils.i(TAG, "==== connectWsServer can not reconnect cause 'SASS_SERVER_MAINTENANCE || mPlayerState == STATE_GAME_OVER || mCurrentState == STATE_GAME_OVER' ====");
                    return;
                }
                CountlyUtil.recordEvent("12404", JsonUtil.toJsonString(new ReportInput(URLEncoder.encode(mVInputUrl))));

                // Past the URL age limit or the screen reconnect limit the stoken is refreshed
                // without an immediate connect; otherwise the socket is dropped and
                // connectWsServer is retried on the handler after 30 ms.
                if (isNeedRefreshStoken(REFRESH_STOKEN_TYPE_SCREEN_URL)) {
                    resetState();
                    CountlyUtil.recordErrorEvent("screen disconnected and refresh stoken");
                    disconnectSocketIo(false, true, false);
                    refreshStoken(REFRESH_STOKEN_TYPE_INPUT_URL, "InstanceWsServer Socket connect lost", false);
                    LogUtils.d(TAG, "refresh token");
                } else {
                    mInstanceWsReconnectCount++;
                    disconnectSocketIo(false, true, false);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mInstanceWsReconnectCount++;
                            connectWsServer(screenUrl);
                        }
                    }, 30);
                }

            } else {
                CountlyUtil.recordEvent("12305");
                LogUtils.i(TAG, "==== connectWsServer can not reconnect cause no network ====");
            }
        }
    };

    /**
     * Expiry of a parked upload: after its 30 seconds it reads the parked content and tells the
     * app that the upload stopped.
     */
    class HangUpUpCountDown extends CountDownTimerWrapper<String> {

        @Override
        protected void onTimeOut(String params) {
            CountlyUtil.recordEvent("12607", "hang up time out");
            LogUtils.d(TAG, "cloud-file: upload task hang up is time out");
            if (mCloudFileManager != null) {
                CloudFile file = mCloudFileManager.getHandUpContent(CloudOperation.UPLOAD);
                LogUtils.d(TAG, "cloud-file: clean hang up content");
            }
            if (mCloudOperationListener != null) {
                mCloudOperationListener.onStop(CloudOperation.UPLOAD, getMessage("upload task is time out"));
                LogUtils.d(TAG, "cloud-file: callback app to stop task");
            }
        }
    }

    /**
     * Records event 12301 with the given state label followed by the currentStatusInfo snapshot.
     */
    protected void recordLifeCycleEvent(String player_state) {
        if (IS_RECORD_LIFE_CYCLE_EVENT) {
            CountlyUtil.recordEvent("12301", player_state + " ; " + currentStatusInfo());
        }
    }

    @Override
    protected String currentStatusInfo() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("mCloudId = ");
        stringBuilder.append(mCloudId);
        stringBuilder.append("; isBackground = ");
        stringBuilder.append(isBackground);
        stringBuilder.append("; isNetworkOk = ");
        stringBuilder.append(isNetworkOk);
        stringBuilder.append("; currentNetType = ");
        stringBuilder.append(currentNetType);
        stringBuilder.append("; closeStream = ");
        stringBuilder.append(closeStream);
        stringBuilder.append("; mPlayerState = ");
        stringBuilder.append(mPlayerState);
        stringBuilder.append("; curConnectState = ");
        stringBuilder.append(curConnectState);
        stringBuilder.append("; curCloudServiceState = ");
        stringBuilder.append(curCloudServiceState);
        stringBuilder.append("; mRefreshStokenCount = ");
        stringBuilder.append(mRefreshStokenCount);
        stringBuilder.append("; mAppName = ");
        stringBuilder.append(mAppName);
        stringBuilder.append("; mWebSocketManager = ");
        stringBuilder.append(mWebSocketManager);
        stringBuilder.append("; mRequestManager = ");
        stringBuilder.append(mRequestManager);
        stringBuilder.append("; mMessageManager = ");
        stringBuilder.append(mMessageManager);
        stringBuilder.append("; mWsMessageManager = ");
        stringBuilder.append(mWsMessageManager);
        stringBuilder.append("; ");
        return stringBuilder.toString();
    }

    /**
     * @see RecordHelper#stop(boolean)
     */
    protected void stopRomRecord() {
        stopRomRecord(Source.SDK);
    }

    /**
     * @see AbsIjkVideoView#stopRomRecord()
     */
    protected void stopRomRecord(Source source) {
        // Tells the cloud side STOP_RECORD before stopping the local recorder; the false passed to
        // stop differs from the true used on disconnect and on cmd 2.
        CountlyUtil.recordEvent("13210", source.name());
        LogUtils.d(TAG, "Audio-Record: stopRomRecord");
        sendWsMessageRecord("STOP_RECORD");
        RecordHelper.getsInstance().stop(false);
    }

    protected void connectWsServer(String screenUrl) {
        LogUtils.i(TAG, "====connectWsServer====");
        // A connected socket is left as it is; an empty URL records 12400 and no connection is
        // attempted.
        if (this.mWebSocketManager.isConnect(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER)) {
            LogUtils.i(TAG, "====start2Play====already connect start play==");
        } else {
            if (TextUtils.isEmpty(screenUrl)) {
                CountlyUtil.recordEvent("12400");
            } else {
                CountlyUtil.recordEvent("12401", JsonUtil.toJsonString(new ReportScreenUrl(URLEncoder.encode(screenUrl))));
                LogUtils.e(WebSocketConnection.TAG, "start connect2InstanceWsServer, screenUrl=" + screenUrl);
                this.mWebSocketManager.connect2InstanceWsServer(screenUrl, this.simpleInstanceWsServerConnectionHandler);
            }
        }
    }

    protected void parseRecordMessage(String responseBody) {
        // Commands arriving in the background are dropped, not queued.
        if (isBackground) {
            LogUtils.d(TAG, "Audio-Record: parse record cmd no handle, cause isBackground. cmd: " + responseBody);
            return;
        }
        LogUtils.e(TAG, "Audio-Record: parse record cmd: " + responseBody);
        // Text without "cmd" is ignored; the rest is scanned for brace-delimited chunks, so
        // "{"cmd":0}{"cmd":1,...}" is handled as two commands in order.
        if (!TextUtils.isEmpty(responseBody) && responseBody.contains("cmd")) {
            Pattern pattern = Pattern.compile("\\{([^}])*\\}");
            Matcher matcher = pattern.matcher(responseBody);
            // Each chunk is parsed on its own; a chunk that fails to parse records an error event
            // and the loop continues with the next one.
            while (matcher.find()) {
                try {
                    RecordCmdResult cmdResult = JSON.parseObject(matcher.group(), RecordCmdResult.class);
                    if (cmdResult.getCmd() == 0) {
                        // recording enabled
                        CountlyUtil.recordEvent("13201");
                        RecordHelper.getsInstance().setEnable(true);
                    }
                    if (cmdResult.getCmd() == 1) {
                        // start recording
                        CountlyUtil.recordEvent("13203", RecordHelper.getsInstance().getSource().name() + "," + cmdResult.getParameter());
                        mRecordResult = cmdResult;

                        // Without the record-audio permission the command is kept in mRecordResult
                        // and the player listener is told which permission is missing.
                        if (RecordHelper.getsInstance().isPermissionAllowed(getContext())) {
                            startRecord(cmdResult);
                        } else {
                            if (mListener != null) {
                                mListener.onPermissionNotGranted(Manifest.permission.RECORD_AUDIO);
                            }
                        }
                    }
                    if (cmdResult.getCmd() == 2) {
                        // stop recording
                        CountlyUtil.recordEvent("13207");
                        RecordHelper.getsInstance().stop(true);
                    }
                    if (cmdResult.getCmd() == 3) {
                        // recording error
                        CountlyUtil.recordEvent("13202", cmdResult.getMsg());
                        LogUtils.e(TAG, "====RecordMessage Err=====" + cmdResult.getMsg());
                        RecordHelper.getsInstance().setEnable(false);
                    }
                } catch (com.alibaba.fastjson.JSONException e) {
                    CountlyUtil.recordErrorEvent("parseRecordMessage err: "+responseBody);
                }
            }
        }
    }

    @Override
    public void startRecord() {
        if (mRecordResult == null || mRecordResult.getParm() == null) {
            return;
        }
        startRecord(mRecordResult);
    }

    private void startRecord(RecordCmdResult cmdResult) {
        // Starts the shared recorder with the command's parameters and installs a listener that
        // sends each captured buffer over the instance WS server socket.
        RecordHelper.getsInstance().start(cmdResult.getParm());
        RecordHelper.getsInstance().setRecordDataListener(new RecordHelper.RecordDataListener() {
            @Override
            public void onData(byte[] data) {
                sendWsMessageRecord(data);
            }
        });
    }

    private void sendWsMessageRecord(String message) {
        // The message is dropped when that socket is not connected, but it is logged either way.
        BaseWebSocketManager.WebSocketType webSocketType = BaseWebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER;
        if (mWebSocketManager != null && mWebSocketManager.isConnect(webSocketType)) {
            mWebSocketManager.sendTextMessage(webSocketType, message);
        }
        LogUtils.i(TAG, "Audio-Record: ====sendWsMessageRecord=====" + message);
    }

    private void init(Context context) {
        // The handler is bound to the looper of the thread that constructs the view.
        mCloudFileManager = CloudFileManager.getInstance();
        mCloudFileManager.setContext(context);
        mHandler = new Handler();
        mScreenShotConfig = new ScreenShotManager.ScreenShotConfig();
        mScreenShotManager = ScreenShotManager.getInstance();
    }

    @Override
    protected void UiMessageSend(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        CountlyUtil.recordEvent("13504", message);
        // A UI listener takes precedence; the player listener is used only when no UI listener is
        // set.
        if (uiListener == null) {
            if (mListener != null) {
                mListener.HmcpPlayerStatusCallback(message);
            }
        } else {
            uiListener.HmcpPlayerStatus(message);
        }
    }

    @Override
    protected void UiMessageSend(int status, String data) {
        UiMessageSend(getCallbackData(status, data));
    }

    @Override
    protected String getCallbackData(int status, String data) {
        // while switching stream type, these statuses are dropped unless switchCode is 2
        if(isChangeStreamType){
            // With a switch in progress, status 1, 3 or 20 gives null unless switchStreamTypeData
            // is set and its switchCode is 2; other statuses are always built.
            if(status == 1 || status == 3 || status == 20){
                if(switchStreamTypeData==null||switchStreamTypeData.switchCode!=2){
                    return null;
                }
            }
        }

        // For status 1 and data "" the result is {"status":1,"data":""}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(STATUS, status);
            jsonObject.put(DATA, data);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return jsonObject.toString();
    }

    protected BaseWsMessage parseData(String text) {
        // Returns null for an error response, for an unknown type and for text that is not JSON.
        BaseWsMessage wsMessage = null;
        try {
            JSONObject jsonObject = new JSONObject(text);
            String type = jsonObject.optString("type");
            String mid = jsonObject.optString("mid");
            // messages without data are responses to messages sent by us
            if (!jsonObject.has("data")) {
                int code = jsonObject.optInt("code");
                String message = jsonObject.optString("message");
                // Codes 1000 and 0 count as success and yield a response object with type and mid;
                // for example {"type":"gps","mid":"A1","code":1000} becomes a response of type
                // gps.
                if (code != 1000 && code != 0) {
                    String errorInfo = " type: " + type + " code: " + code + " message: " + message;
                    LogUtils.e(TAG, "==WsMessage==" + errorInfo);
                    return null;
                }
                ResponseWsMessage responseWsMessage = new ResponseWsMessage();
                responseWsMessage.type = type;
                responseWsMessage.mid = mid;
                return responseWsMessage;
            }
            // Only intent (data kept as a string) and clipboard (data parsed into ClipBoardData)
            // are recognised.
            if ("intent".equals(type)) {
                wsMessage = new IntentWsMessage();
                wsMessage.data = jsonObject.optString("data");
            } else if ("clipboard".equals(type)) {
                wsMessage = new ClipBoardWsMessage();
                wsMessage.data = JSON.parseObject(jsonObject.optString("data"), ClipBoardData.class);
            }
            if (wsMessage != null) {
                wsMessage.mid = mid;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wsMessage;
    }

    protected void stopSpecial() {

    }

    protected void handleSpecialBundle(Bundle bundle) {

    }

    protected void connectRomSocketSpecial() {
        // for debug
    }

    /**
     * Stores the cid cache interval; when it changes, the cid cache timer is cancelled
     * and the cache expire time is reset.
     *
     * @param interval cid cache interval
     */
    private void saveAndResetCidCacheData(long interval) {
        // For example a stored 600 and a new 300 cancel "cidCacheTimer" and zero the expire time;
        // an equal value only rewrites the stored interval.
        if (interval != DataUtils.getSharedInstance(getContext()).getPreferences("cid_cache_interval", Constants.DEFAULT_CID_CACHE_INTERVAL)){
            CountDownUtil.cancel("cidCacheTimer", getContext());
            DataUtils.getSharedInstance(getContext()).putPreferences("cid_cache_expire_time",0L);
        }
        DataUtils.getSharedInstance(getContext()).putPreferences("cid_cache_interval",interval);
    }

    private void setBackground() {
        LogUtils.d(TAG, "setVerticalBackground setVerticalBackground start");
        // The resource goes on the parent view; any failure, such as a parent that is not a View,
        // falls back to the loading color on this view.
        if (verticalBackground > 0) {
            try {
                ((View) getParent()).setBackgroundResource(verticalBackground);
                LogUtils.d(TAG, "setVerticalBackground setBackgroundResource:" + verticalBackground);
            } catch (Exception e) {
                LogUtils.d(TAG, "setVerticalBackground exception:" + e.toString());
                setBackgroundColor(Constants.LOADING_BG);
                e.printStackTrace();
            }
        } else {
            LogUtils.d(TAG, "setVerticalBackground setBackgroundResource default:" + Constants.LOADING_BG);
            setBackgroundColor(Constants.LOADING_BG);
        }
    }

    /**
     * Resumes upload and download tasks that were hung up while the stoken was refreshed.
     */
    protected void checkHangUpTask() {
        LogUtils.d(TAG, "cloud-file: hang up task check");
        CloudFile uploadFile;
        CloudFile downloadFile;
        // Each operation is checked separately; its hang-up timer is cancelled before the parked
        // file is retried through the internal path, which keeps the retry counter and skips the
        // 12601 or 12611 start event.
        if (mCloudFileManager.hasHangUpTask(CloudOperation.UPLOAD)) {
            LogUtils.d(TAG, "cloud-file: has hang up task and ready to upload");
            cancelhangUpTimer(CloudOperation.UPLOAD);
            uploadFile = mCloudFileManager.getHandUpContent(CloudOperation.UPLOAD);
            internalUpload(uploadFile);
        } else {
            LogUtils.d(TAG, "cloud-file: has not hang up task to upload");
        }
        if (mCloudFileManager.hasHangUpTask(CloudOperation.DOWNLOAD)) {
            LogUtils.d(TAG, "cloud-file: has hang up task and ready to download");
            cancelhangUpTimer(CloudOperation.DOWNLOAD);
            downloadFile = mCloudFileManager.getHandUpContent(CloudOperation.DOWNLOAD);
            internalDownload(downloadFile);
        } else {
            LogUtils.d(TAG, "cloud-file: has not hang up task to download");
        }
    }

    @Override
    public  synchronized void upload(CloudFile file) {
        // 12601
        CountlyUtil.recordEvent("12601");

        mCloudFileManager.resetUploadRetry();
        internalUpload(file);

    }

    private void internalUpload(CloudFile file) {
        // With no app listener there is nobody to notify, so only the event is recorded.
        if(mCloudOperationListener == null){
            // 12603
            CountlyUtil.recordEvent("12603", "callback interface is null");
            LogUtils.d(TAG, "CloudOperationListener is null, do not execute upload task");
            return;
        }
        // Checks run in order: valid file, no upload already running, URL marked, URL still valid;
        // the first failure ends the call with a stop callback.
        if (file == null || TextUtils.isEmpty(file.getName()) || TextUtils.isEmpty(file.getPath())) {
            callbackStop(CloudOperation.UPLOAD, getMessage("files is null or size = 0"));
            LogUtils.d(TAG, "cloud-file: " + "files is null or size = 0");
            return;
        }

        if (mCloudFileManager.isRunning(CloudOperation.UPLOAD)) {
            callbackStop(CloudOperation.UPLOAD, getMessage("Task already running"));
            LogUtils.d(TAG, "cloud-file: " + "Task already running");
            return;
        }
        if (webSocketUrlTimeStamp == -1) {
            LogUtils.d(TAG, "cloud-file: never mark web-socket url time stamp");
            callbackStop(CloudOperation.UPLOAD, getMessage("web-socket url is null"));
            return;
        }

        // An expired URL parks the file, requests a new stoken without an immediate connect, and
        // starts the 30 second timer; checkHangUpTask later resumes the upload.
        if (!mCloudFileManager.checkTokenValid(webSocketUrlTimeStamp)) {
            LogUtils.d(TAG, "cloud-file: web-socket token valid time is expire");
            refreshStoken(REFRESH_STOKEN_TYPE_INPUT_URL, "upload file web-socket stoken expire", false);

            // 12607
            CountlyUtil.recordEvent("12607", "upload task is hang up");
            mCloudFileManager.hangUp(CloudOperation.UPLOAD, file);
            startHangUpTimer(CloudOperation.UPLOAD);
            return;
        }
        // The manager takes a list, so the single file is wrapped; the listener maps its results
        // onto the callback helpers below.
        ArrayList<CloudFile> files = new ArrayList<>();
        files.add(file);
        mCloudFileManager.upload(files, new IUpDownloadListener() {
            @Override
            public void onSuccess(CloudOperation operation, CloudFile file) {
                // 12602
                callbackSuccess(operation, file);
            }

            @Override
            public void onError(CloudOperation operation, String message) {
                // 12605
                callbackError(operation, message);
            }

            @Override
            public void onComplete(CloudOperation operation) {
                // 12606
                callbackFinish(operation);
            }

            @Override
            public void onFail(CloudFile file, String message) {
                // 12605
                if (file != null) {
                    // The failed file's path and name prefix the message, for example
                    // "/dir/a.txt[timeout]".
                    message = file.getPath() + file.getName() + "[" + message + "]";
                }
                String data = getMessage(message);
                callbackError(CloudOperation.UPLOAD, data);
                LogUtils.d(TAG, "cloud-file: " + data);
            }

            @Override
            public void onStop(CloudOperation operation, String message, List<CloudFile> files) {
                callbackStop(operation, getMessage(message));
            }

            @Override
            public IWebSocket getWebSocket() {
                return AbsIjkVideoView.this.getWebSocket();
            }

            @Override
            public String getUploadUrl() {
                return AbsIjkVideoView.this.getUploadUrl();
            }

            @Override
            public String getDownloadUrl() {
                return null;
            }

            @Override
            public String getBid() {
                return AbsIjkVideoView.this.getBid();
            }

            @Override
            public String getCid() {
                return AbsIjkVideoView.this.getCid();
            }

            @Override
            public void onHangUp(boolean hangUp) {
                if (!hangUp) {
                    return;
                }
                mCloudFileManager.hangUp(CloudOperation.UPLOAD, file);
                mCloudFileManager.cancel(CloudOperation.UPLOAD);
                refreshStoken(REFRESH_STOKEN_TYPE_INPUT_URL, "web-socket connect fail and retry", false);

                // 12607
                CountlyUtil.recordEvent("12607", "upload task is hang up");
                startHangUpTimer(CloudOperation.UPLOAD);
            }
        });
    }

    @Override
    public void download(CloudFile file) {
        //12611
        CountlyUtil.recordEvent("12611");

        mCloudFileManager.resetDownloadRetry();
        internalDownload(file);

    }

    private void internalDownload(CloudFile file) {
        // Unlike upload, only the name is required; an empty path is replaced by the default
        // download path.
        if(mCloudOperationListener == null){
            // 12613
            CountlyUtil.recordEvent("12613", "callback interface is null");
            LogUtils.d(TAG, "CloudOperationListener is null, do not execute download task");
            return;
        }
        if (file == null || TextUtils.isEmpty(file.getName())) {
            callbackStop(CloudOperation.DOWNLOAD, getMessage("files is null or size = 0"));
            LogUtils.d(TAG, "cloud-file: " + "files is null or size = 0");
            return;
        }
        // use the default download path when none is given
        if (TextUtils.isEmpty(file.getPath())) {
            file.setPath(DownloadTask.DOWNLOAD_FILE_PATH);
        } else {
            try {
                // A given path gets a trailing separator and is created if missing; for example
                // "/data/dl" becomes "/data/dl/". A failed mkdirs or an exception reports an error
                // and stops.
                if (!file.getPath().endsWith(File.separator)) {
                    file.setPath(file.getPath() + File.separator);
                }
                File createFilePath = new File(file.getPath());
                if (!createFilePath.exists()) {
                    boolean isok = createFilePath.mkdirs();
                    if (!isok) {
                        String data = "make file path failed, please check download file path or permission!";
                        callbackError(CloudOperation.DOWNLOAD, getMessage(data));
                        LogUtils.e(TAG, "cloud-file: " + data);
                        return;
                    } else {
                        LogUtils.i(TAG, "cloud-file: make file path success:" + file.getPath());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                String data = "file path make faile:" + e.getMessage();
                callbackError(CloudOperation.DOWNLOAD, getMessage(data));
                LogUtils.e(TAG, "cloud-file: " + data);
                return;
            }

        }
        // The running, marked-URL and URL-age checks mirror internalUpload, using the download
        // events.
        if (mCloudFileManager.isRunning(CloudOperation.DOWNLOAD)) {
            callbackStop(CloudOperation.DOWNLOAD, getMessage("Task already running"));
            LogUtils.d(TAG, "cloud-file: " + "Task already running");
            return;
        }
        if (webSocketUrlTimeStamp == -1) {
            LogUtils.d(TAG, "cloud-file: never mark web-socket url time stamp");
            callbackStop(CloudOperation.DOWNLOAD, getMessage("web-socket url is null"));
            return;
        }

        if (!mCloudFileManager.checkTokenValid(webSocketUrlTimeStamp)) {
            LogUtils.d(TAG, "cloud-file: web-socket token valid time is expire");
            refreshStoken(REFRESH_STOKEN_TYPE_INPUT_URL, "download file web-socket stoken expire", false);

            // 12617
            CountlyUtil.recordEvent("12617", "download task is hang up");
            mCloudFileManager.hangUp(CloudOperation.DOWNLOAD, file);
            startHangUpTimer(CloudOperation.DOWNLOAD);
            return;
        }
        ArrayList<CloudFile> files = new ArrayList<>();
        files.add(file);
        mCloudFileManager.download(files, new IUpDownloadListener() {
            @Override
            public void onSuccess(CloudOperation operation, CloudFile file) {
                // 12612
                callbackSuccess(operation, file);
            }

            @Override
            public void onError(CloudOperation operation, String message) {
                // 12615
                callbackError(operation, message);
            }

            @Override
            public void onComplete(CloudOperation operation) {
                // 12616
                callbackFinish(operation);
            }

            @Override
            public void onFail(CloudFile file, String message) {
                if (file != null) {
                    message = file.getPath() + file.getName() + "[" + message + "]";
                }
                String data = getMessage(message);
                LogUtils.d(TAG, "cloud-file: " + data);

                // 12615
                callbackError(CloudOperation.DOWNLOAD, data);
            }

            @Override
            public void onStop(CloudOperation operation, String message, List<CloudFile> files) {
                callbackStop(operation, getMessage(message));
            }

            @Override
            public String getUploadUrl() {
                return null;
            }

            @Override
            public IWebSocket getWebSocket() {
                return AbsIjkVideoView.this.getWebSocket();
            }

            @Override
            public String getDownloadUrl() {
                return AbsIjkVideoView.this.getDownloadUrl();
            }

            @Override
            public String getBid() {
                return AbsIjkVideoView.this.getBid();
            }

            @Override
            public String getCid() {
                return AbsIjkVideoView.this.getCid();
            }

            @Override
            public void onHangUp(boolean hangUp) {
                LogUtils.i("cloud-file: ", "download task hang up :" + hangUp);
                if (!hangUp) {
                    return;
                }
                mCloudFileManager.hangUp(CloudOperation.DOWNLOAD, file);
                mCloudFileManager.cancel(CloudOperation.DOWNLOAD);
                refreshStoken(REFRESH_STOKEN_TYPE_INPUT_URL, "web-socket connect fail and retry", false);

                // 12607
                CountlyUtil.recordEvent("12607", "download task is hang up");
                startHangUpTimer(CloudOperation.DOWNLOAD);
            }
        });
    }

    private void callbackStop(CloudOperation operation, String data) {
        // Upload events use the 1260x codes and download events the 1261x codes; each helper
        // records its event before calling the app listener, if one is set.
        if (operation == CloudOperation.UPLOAD) {
            // 12603
            CountlyUtil.recordEvent("12603", data);
        } else {
            // 12613
            CountlyUtil.recordEvent("12613", data);
        }
        if (mCloudOperationListener != null) {
            mCloudOperationListener.onStop(operation, getMessage(data));
        }
    }

    private void callbackSuccess(CloudOperation operation, CloudFile file) {
        if (operation == CloudOperation.UPLOAD) {
            // 12602
            CountlyUtil.recordEvent("12602");
        } else {
            // 12612
            CountlyUtil.recordEvent("12612");
        }
        if (mCloudOperationListener != null) {
            mCloudOperationListener.onSuccess(operation, file);
        }
    }

    private void callbackError(CloudOperation operation, String data) {
        if (operation == CloudOperation.UPLOAD) {
            // 12605
            CountlyUtil.recordEvent("12605", data);
        } else {
            // 12615
            CountlyUtil.recordEvent("12615", data);
        }
        if (mCloudOperationListener != null) {
            mCloudOperationListener.onError(operation, data);
        }
    }

    private void callbackFinish(CloudOperation operation) {
        if (operation == CloudOperation.UPLOAD) {
            // 12606
            CountlyUtil.recordEvent("12606");
        } else {
            // 12616
            CountlyUtil.recordEvent("12616");
        }
        if (mCloudOperationListener != null) {
            mCloudOperationListener.onFinish(operation);
        }
    }

    private void callbackCancel(CloudOperation operation) {
        if (operation == CloudOperation.UPLOAD) {
            // 12604
            CountlyUtil.recordEvent("12604");
        } else {
            // 12614
            CountlyUtil.recordEvent("12614");
        }
        if (mCloudOperationListener != null) {
            mCloudOperationListener.onCancel(operation);
        }
    }

    @Override
    public void cancelUpload() {
        internalCancelUpload();
        callbackCancel(CloudOperation.UPLOAD);
    }

    @Override
    public void cancelDownload() {
        internalCancelDownload();
        callbackCancel(CloudOperation.DOWNLOAD);
    }

    @Override
    public void setCloudOperationListener(CloudOperationListener mCloudOperationListener) {
        this.mCloudOperationListener = mCloudOperationListener;
    }

    private void internalCancelUpload() {
        mCloudFileManager.cancel(CloudOperation.UPLOAD);
    }

    private void internalCancelDownload() {
        mCloudFileManager.cancel(CloudOperation.DOWNLOAD);
    }

    private void showVideoDialog(){
        LogUtils.i(TAG,"timeframe==showVideoDialog = ");
        SendSceneState.startPlayingTitles(getContext(), mListener);
    }

    /**
     * Expiry of a parked download; like the upload version it tells the app that the task stopped.
     */
    class HangUpDownCountDown extends CountDownTimerWrapper<String> {

        @Override
        protected void onTimeOut(String params) {
            CountlyUtil.recordEvent("12617", "hang up time out");
            LogUtils.d(TAG, "cloud-file: download task hang up is time out");
            if (mCloudFileManager != null) {
                CloudFile file = mCloudFileManager.getHandUpContent(CloudOperation.DOWNLOAD);
                LogUtils.d(TAG, "cloud-file: clean hang up content");
            }
            if (mCloudOperationListener != null) {
                mCloudOperationListener.onStop(CloudOperation.DOWNLOAD, getMessage("download task is time out"));
                LogUtils.d(TAG, "cloud-file: callback app to stop task");
            }
        }
    }

    private void startHangUpTimer(CloudOperation operation){
        // Any earlier timer for the same operation is cancelled first, so each operation has at
        // most one 30 second timer.
        cancelhangUpTimer(operation);
        if(operation == CloudOperation.UPLOAD){
            mHangUpUpCountDown = new HangUpUpCountDown();
            mHangUpUpCountDown.startTimeCountDown(30000L, null);
            CountlyUtil.recordEvent("12607", "hang up timer start, count_down_time:30s");
        }else{
            mHangUpDownCountDown = new HangUpDownCountDown();
            mHangUpDownCountDown.startTimeCountDown(30000L, null);
            CountlyUtil.recordEvent("12617", "hang up timer start, count_down_time:30s");
        }
    }


    private void cancelhangUpTimer(CloudOperation operation){
        // The field is nulled whether or not a timer existed, so a later start begins from a clean
        // state.
        if(operation == CloudOperation.UPLOAD){
            if (mHangUpUpCountDown != null) {
                CountlyUtil.recordEvent("12607", "hang up timer cancel");
                mHangUpUpCountDown.cancelTimeCountDown();
            }
            mHangUpUpCountDown = null;
        }else{
            if (mHangUpDownCountDown != null) {
                CountlyUtil.recordEvent("12617", "hang up timer cancel");
                mHangUpDownCountDown.cancelTimeCountDown();
            }
            mHangUpDownCountDown = null;
        }
    }

    @Override
    public void contronPlay(Control cent, OnContronListener listener){
        setOrientationInit(cent.orientation);
        RecordHelper.getsInstance().setSource(cent.source);
        contronPlay(cent.cid,cent.pinCode,cent.accessKeyID,cent.isIPV6,cent.clientISP,cent.clientProvince,cent.clientCity,listener);
    }

    @Override
    public void requestRemoteImageList(int limit, int offset, OnCloudImageListListener listener){
        // The listener and timeout flag are replaced on each request, and the 3 second timer
        // starts before the socket check, so a disconnected socket still ends in onError after 3
        // seconds.
        mCloudImageListListener = listener;
        isRequestImageListTimeout = false;
        startRequestImageListTimer();
        // 12625
        CountlyUtil.recordEvent("12625");
        IWebSocket webSocket = getWebSocket();
        if(webSocket == null || !webSocket.isConnect(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER)){
            LogUtils.e(TAG, "cloud-file: requestRemoteImageList: screen web-socket is not active");
        }else{
            String order = null;
            JSONObject imageListJsonObj = null;
            try {
                // For limit 20 and offset 0 the order is
                // {"type":"image_list","limit":20,"offset":0}.
                imageListJsonObj = new JSONObject();
                imageListJsonObj.put("type", "image_list");
                imageListJsonObj.put("limit", limit);
                imageListJsonObj.put("offset", offset);
            }catch (JSONException exception){
                exception.printStackTrace();
            }finally {
                order = (imageListJsonObj != null ? imageListJsonObj.toString() : order);
            }
            LogUtils.d(TAG, "cloud-file: requestRemoteImageList order: " + order);
            webSocket.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, order);
        }
    }

    private void startRequestImageListTimer(){
        // Cancels any pending timeout first, so only the latest request is timed.
        cancelRequestImageListTimer();
        mRequestImageListTimer = new RequestImageListCountDown();
        mRequestImageListTimer.startTimeCountDown(3000L, null);
        CountlyUtil.recordEvent("12617", "request image list timer start, count_down_time:3000");
    }

    protected void cancelRequestImageListTimer() {
        if (mRequestImageListTimer != null) {
            CountlyUtil.recordEvent("12617", "request image list timer cancel");
            mRequestImageListTimer.cancelTimeCountDown();
        }
        mRequestImageListTimer = null;
    }

    class RequestImageListCountDown extends CountDownTimerWrapper<String> {

        @Override
        protected void onTimeOut(String params) {
            // Sets the timeout flag, which requestRemoteImageList clears on the next request, and
            // reports the timeout to the listener if one is set.
            isRequestImageListTimeout = true;
            CountlyUtil.recordEvent("12626", "request image list time out");
            LogUtils.e(TAG, "cloud-file: " + "request image list time out");
            if (mCloudImageListListener != null) {
                mCloudImageListListener.onError("request image list time out");
            }
        }
    }

    protected JSONObject callbackHmcpError(ErrorInfo errorInfo, int status){
        // A null or empty error map returns an empty object and sends nothing to the UI.
        JSONObject jsonObject = new JSONObject();
        if(errorInfo!=null&&errorInfo.getErrorMap().size()!=0){
            LogUtils.i(TAG,"callbackHmcpError\uff1a"+errorInfo.getErrorMap().toString());
            try {
                for (Map.Entry<String, Object> entry : errorInfo.getErrorMap().entrySet()) {
                    jsonObject.put(entry.getKey(),entry.getValue());
                    // For errorCode "E100-abc" it adds errorCodeWithoutCid "E100"; a code without
                    // "-" is copied unchanged.
                    if("errorCode".equals(entry.getKey())){
                        String errorCode = (String)entry.getValue();
                        if(errorCode.split("-").length>1){
                            errorCode =  errorCode.split("-")[0];
                        }
                        jsonObject.put("errorCodeWithoutCid",errorCode);
                    }
                }
                jsonObject.put("status",status);
            }catch (Exception e){
                LogUtils.i(TAG,"callbackHmcpError\uff1a"+e.getMessage());
                e.printStackTrace();
            }
            // Sent even after an exception, so the UI may receive the fields put before the
            // failure.
            UiMessageSend(status,jsonObject.toString());
            return jsonObject;
        }
        return jsonObject;
    }

    @Override
    public boolean request(String desc, HmPermissionCallback callback) {
        if (callback == null) {
            LogUtils.e(TAG, "HmPermissionCallback is null");
            return false;
        }
        if ("tv".equals("tv")) {
            callback.handlePermissionResult(false);
            LogUtils.e(TAG, "permission is refuse, cause TV is not support");
            return false;
        } else {
            synchronized (mPermissionCBs) {
                if (mPermissionCBs.get(desc) == null) {
                    mPermissionCBs.put(desc, callback);
                    mListener.onPermissionNotGranted(desc);
                } else {
                    LogUtils.e(TAG, "Duplicate permission request, did u write some bugs?");
                    LogUtils.e(TAG, "Duplicate permission request, yes, u did write a bug and I fixed.");
                    mPermissionCBs.remove(desc);
                    mPermissionCBs.put(desc, callback);
                }
            }
            return true;
        }
    }

    @Override
    public void handlePermissionResult(String desc, boolean succeed) {
        // Each stored callback answers once and is then removed; a result for an unknown
        // description is only logged.
        synchronized (mPermissionCBs) {
            HmPermissionCallback callback = mPermissionCBs.get(desc);
            if (callback == null) {
                Log.e(TAG, "Permission of " + desc + " callback is null.");
                return;
            }
            callback.handlePermissionResult(succeed);
            mPermissionCBs.remove(desc);
        }
    }

    /**
     * Mutable float point; equals compares both coordinates exactly.
     */
    public static class FPoint {
        public float x;
        public float y;

        public FPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public FPoint() {

        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof FPoint))
                return false;
            return x == ((FPoint) obj).x && y == ((FPoint) obj).y;
        }

        @Override
        public String toString() {
            return "( x = " + x + " , y = " + y + ")";
        }
    }

    @Override
    protected void setTransferBack(boolean isBackground) {
        if(mTransferHelper!=null){
            mTransferHelper.setBackground(isBackground);
        }
    }

    @Override
    public TransferHelper getTransferDelegate() {
        if (mTransferHelper == null) {
            if (mRequestManager != null) {
                boolean isTransferOpen = mRequestManager.getTransferOpen();
                if (isTransferOpen) {
                    mTransferHelper = new TransferHelper(mAppContext);
                    mTransferHelper.setVideoView(this);
                }
            }
        }
        return mTransferHelper;
    }

    @Override
    public void sendWsMessage(String data, WsMessageType type, OnSendWsMessageListener listener) {
        // All three managers and a connected instance WS server socket are needed; otherwise an
        // error event is recorded and the listener, if set, gets a retry message.
        BaseWebSocketManager.WebSocketType webSocketType = BaseWebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER;
        if (this.mWebSocketManager == null || !this.mWebSocketManager.isConnect(webSocketType) ||
                this.mRequestManager == null || this.mWsMessageManager == null) {
            String errorMsg = "sendWsMessage() mWsMessageManager == null or wsServer is not connect" + currentStatusInfo() + Log.getStackTraceString(new Throwable());
            CountlyUtil.recordErrorEvent(errorMsg);
            if (listener != null) {
                listener.sendWsMessageFail(getMessage("wsServer is not connect, please retry"));
            }
        } else {
            // The cloud id and access key id come from the request manager at send time.
            BaseWsMessage message = obtainWsMessage(type, mRequestManager.getCloudId(), mRequestManager.getAccessKeyId(), data);
            mWsMessageManager.sendWsMessage(message,type, listener);
        }
    }

    /**
     * Builds the ws message of the given type.
     *
     * @param type message type
     * @param cid  cloud id
     * @param bid  access key id
     * @param data message payload
     */
    protected BaseWsMessage obtainWsMessage(WsMessageType type, String cid, String bid, String data) {
        BaseWsMessage wsMessage = null;
        switch (type) {
            case INTENT_TYPE:
                wsMessage = new IntentWsMessage();
                wsMessage.type = "intent";
                wsMessage.data = data;
                break;
            case GPS_TYPE:
                wsMessage = new GPSWsMessage();
                wsMessage.type = "gps";
                wsMessage.data = JSON.parseObject(data, GPSData.class);
                break;
            case CLIPBOARD_TYPE:
                wsMessage = new ClipBoardWsMessage();
                wsMessage.type = "clipboard";
                wsMessage.data = JSON.parseObject(data, ClipBoardData.class);
                break;
            default:
                break;
        }
        wsMessage.cid = cid;
        wsMessage.bid = bid;
        // The mid is "A" followed by the current time in milliseconds.
        wsMessage.mid = "A" + System.currentTimeMillis();
        return wsMessage;
    }

    protected void notifyClipBoard(ClipBoardData data) {
        // A null payload or item list sends nothing; otherwise the item list goes as a JSON string
        // in the "data" field, with type "clipboard".
        if (data == null) {
            return;
        }
        List<ClipBoardItemData> itemDatas = data.data;
        if (itemDatas == null) {
            return;
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", "clipboard");
            jsonObj.put("data", JsonUtil.toJsonString(itemDatas));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callbackCloudDeviceStatus(jsonObj.toString());
    }

    @Override
    public void sendKeyEvent(KeyType keyType) {
        // Only KEY_BACK is handled, as a mapped down event followed by an up event; other key
        // types are ignored.
        switch (keyType) {
            case KEY_BACK:
                int backKeyCode = KeyMapUtil.androidKeyCode2PASSKey(KeyEvent.KEYCODE_BACK);
                sendKeyboardEvent(KEYBOARD_DOWN, backKeyCode);
                sendKeyboardEvent(KEYBOARD_UP, backKeyCode);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean inputText(String payload) {
        // Null, empty or over-long payloads fail before the throttle, so they do not start a new
        // window.
        if (TextUtils.isEmpty(payload) || payload.length() > INPUT_TEXT_LENGTH) {
            LogUtils.i(TAG,"====inputText=====payload is invalid====="+payload);
            return false;
        }
        long currentTime = System.currentTimeMillis();
        // A call less than 1000 ms after the last accepted one fails without updating the time;
        // accepted calls at 5000 ms and 6000 ms both pass, while one at 5600 ms fails.
        if ((currentTime - lastCallTime) < INPUT_TEXT_CALL_INTERVAL) {
            LogUtils.i(TAG,"====inputText=====invalid input====="+payload);
            return false;
        } else {
            lastCallTime = currentTime;
        }
        // The window is already used up at this point, so a call that fails for want of a message
        // manager still blocks the next second.
        if (mMessageManager != null) {
            LogUtils.i(TAG, "====inputText====="+payload);
            return mMessageManager.inputText(payload);
        } else {
            String detailInfo = "inputText() mMessageManager == null or payload == null; " + Log.getStackTraceString(new Throwable());
            CountlyUtil.recordErrorEvent(detailInfo);
            return false;
        }
    }
}
