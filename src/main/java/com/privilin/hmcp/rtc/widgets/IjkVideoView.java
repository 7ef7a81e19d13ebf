/*
 * Plays a remote stream over a WebRTC connection inside a view group, driving an HmRtcAdapter
 * through connect, first frame, playback, reconnect and release, and reporting each step through
 * CountlyUtil events. startPlay stores the signal URL, coTurn URL and room id, then either reuses
 * a live connection through fastResolutionSceneHandle or opens a new one in openVideoAndAudio.
 * Adapter callbacks such as onConnected and onIDRRendered then advance mCurrentState and call
 * start. Two countdown timers guard the connection and the first frame, and when they expire they
 * lead to reconnectRtc or onVideoError. Resolution switches travel as scene messages, and
 * recordSceneEvent pairs their start and end states to time each switch.
 */
package com.privilin.hmcp.rtc.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.beans.MessagePayload;
import com.privilin.hmcp.beans.ReportBaseError;
import com.privilin.hmcp.beans.ReportChangeResolutionEnd;
import com.privilin.hmcp.beans.ReportChangeResolutionInfo;
import com.privilin.hmcp.beans.ReportChangeResolutionStart;
import com.privilin.hmcp.beans.ReportStartPlayStream;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmFrameCallback;
import com.privilin.hmcp.listeners.HmcpUIListener;
import com.privilin.hmcp.rtc.widgets.beans.RtcCloudPlayInfo;
import com.privilin.hmcp.utils.CcallJava;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.CountlyUtil;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.FrameDataProxy;
import com.privilin.hmcp.utils.JsonUtil;
import com.eldero.cas.utils.LogUtils;
import com.privilin.hmcp.utils.StringUtils;
import com.privilin.hmcp.utils.TimeUtil;
import com.privilin.hmcp.utils.ping.PingManager;
import com.privilin.hmcp.widgets.CountDownTimer;
import com.privilin.hmcp.widgets.inner.AbsIjkVideoView;

import io.socket.client.IO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;

import org.hmwebrtc.VideoSink;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.haima.HmPlayerCallback;
import org.webrtc.haima.HmRtcAdapter;
import org.webrtc.haima.HmStreamerCallback;
import org.webrtc.haima.util.ExceptionUtils;

import tv.privilin.ijk.media.player.IMediaPlayer;

/**
 * Implements the frame delay listener and both adapter callback interfaces, so the adapter reports
 * connection, signalling and frame events straight into this view. The protected hooks
 * playRequest, rePlay and onPlayerRelease are empty here.
 */
public abstract class IjkVideoView extends AbsIjkVideoView implements
        CcallJava.OnFrameDelayListener,
        HmStreamerCallback, HmPlayerCallback {
    /**
     * Resolution the stream was last started at. start and fastResolutionSceneHandle compare it
     * with mSetResolution to choose between a switch-result scene and a plain play scene, then
     * copy mSetResolution into it.
     */
    public ResolutionInfo mCurResolution;
    public static final String MY_LOCK = "My Lock";
    protected boolean isNeedShowSwitchSuccess;
    protected final static String VERSION = "1.0";
    /**
     * Source resolution of a switch in progress. It is set when a crst scene arrives and read when
     * the matching cred scene ends the switch; together with mResolutionSwitchStartTime it yields
     * the switch duration in milliseconds.
     */
    private ResolutionInfo mResolutionNow;
    private long mResolutionSwitchStartTime;
    protected static final int reportPeriod = 5;
    public int currentApkType = 0;
    public static final int APK_TYPE_POOL_BINTANG = 1;
    public static final int APK_TYPE_POOL_NON_BINTANG = 2;
    public static final int APK_TYPE_NON_POOL = 3;
    public boolean turnOffVideo = false;
    /**
     * Switch method taken from the crst scene extra info. When the cred scene is recorded, 1
     * selects the auto-switch events and 0 the manual ones.
     */
    private int mSceneMethod = 0;
    public boolean mSwitchAuto = false;
    protected String mAutoSwitchDetectInterval;
    protected String mAutoSwitchDuration;
    protected String mAutoSwitchFrozentime;
    protected String mAutoSwitchPlayTimeDelay;
    protected String mDelayThresholdPercent;
    protected String mDelayCalculateInterval;
    protected String mMinResolutionLevel;//最低分辨率
    protected SurfaceTexture surfaceTexture;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    protected long mPlayerDecodeTime;
    protected long mPlayerFPS;
    protected long mPlayerBitRate;
    protected String mPlayerFrameSize;

    protected Context mAppContext;
    protected String currenteResolutionID;
    public List<ResolutionInfo> mResolutionList;
    /**
     * Display size computed by updateVideoSize and handed to the render view.
     */
    protected int mShowWidth;
    protected int mShowHeight;
    protected VideoSink viewRender;
    protected IRenderView mRenderView;
    /**
     * Desired state: 3 after startPlay or start, -1 after an open or video error, and 0 when a
     * release clears it.
     */
    private int mTargetState = 0;
    protected Timer mTimer;
    /**
     * Zero until first needed. setImageSize and updateVideoSize fill both from ConfigUtil, and
     * setImageSize may swap them to match the orientation.
     */
    public int screenWidth = 0;
    public int screenHeight = 0;
    protected String boardType;
    protected static final int SCENE_YES = 1;                            //需要上报场景消息
    protected static final int SCENE_NO = 0;                            //不需要上报场景消息
    protected PowerManager.WakeLock mWakeLock;

    public ResolutionInfo resolutionInfo;
    /**
     * Created in initVideoView and kept across doRelease, which only disconnects it.
     * disconnectRtc(true) is the only place it becomes null, after which isInPlaybackState reports
     * false.
     */
    protected HmRtcAdapter mHmRtcAdapter;
    /**
     * Resolution the next stream is requested at. Its bitRate feeds getCurrentBitRate and the
     * start-stream report, and its peakBitRate is sent in scene messages.
     */
    public ResolutionInfo mSetResolution;
    /**
     * Set just before createConnect and passed to mRequestManager in onConnected as the start time
     * of the connect request.
     */
    private long mPrepareStartTime = 0L;
    //重试次数
    private int reconnectCount;
    /**
     * At most one instance of each timer exists at a time: each start method cancels the previous
     * timer first, and each cancel method nulls its field.
     */
    private ConnectTimeOutTimer mConnectTimeOutTimer;
    private FirstFrameTimer mFirstFrameTimer;
    private String TAG = IjkVideoView.class.getSimpleName();
    /**
     * Passed as both what and extra to onVideoError and from there to mOnErrorListener, so
     * listeners can tell these timeouts apart from other errors.
     */
    private final static int FIRST_FRAME_TIMEOUT_ERROR = -1;
    private final static int RTC_CONNECT_TIMEOUT_ERROR = -2;
    /**
     * Set only by startPlay. openVideoAndAudio, start and stopPlay each return early while the
     * signal URL, coTurn URL or room id is empty.
     */
    private String mSignalUrl;
    private String mCoTurnUrl;
    private String mRoomId;
    private String mInstanceIP;
    // supported render type.
    public final static int RENDER_NONE = 0;
    public final static int RENDER_SURFACE_VIEW = 1;
    public final static int RENDER_TEXTURE_VIEW = 2;
    /**
     * setRender does not handle this value; it falls to the default branch and is logged as
     * invalid.
     */
    public final static int RENDER_SURFACE_VIEW_RTC = 3;

    public boolean mIsFirstGetCloudService;
    public boolean mLodingShow;
    /**
     * Static, so connection flags set by any instance's callbacks are visible to every instance.
     */
    public static RtcCloudPlayInfo cloudPlayInfo = new RtcCloudPlayInfo();

    public long initTimestamp;
    public HashMap<String, String> mMetaInfos;

    /**
     * Last nonzero frame size reported through onFrameResolution.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoRotationDegree;
    public JSONObject object;
    public IntroImageInfo mIntroImageInfo;
    public List<TipsInfo> mTipsInfo;

    /**
     * mCurrentRenderIndex is never changed, so initRenders always picks the single render type it
     * stores in mAllRenders.
     */
    private int mCurrentRenderIndex = 0;
    private int mCurrentRender = RENDER_NONE;

    /**
     * Forwards WebRTC core events to CountlyUtil. A null value records the key alone instead of a
     * key-value pair.
     */
    HmRtcAdapter.HmCountlyEventRecorderCallback mHmCountlyEventRecorderCallback = new HmRtcAdapter.HmCountlyEventRecorderCallback() {
        @Override
        public void recordCountlyEvent(String key, String value) {
            if (value != null) {
                CountlyUtil.recordEvent(key, value);
            } else {
                CountlyUtil.recordEvent(key);
            }
        }
    };

    private List<Integer> mAllRenders = new ArrayList<>();

    /**
     * Every constructor runs initVideoView after the superclass constructor, so render, wake lock
     * and adapter setup is the same however the view is created.
     */
    public IjkVideoView(Context context) {
        super(context);
        initVideoView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView(context);
    }

    @TargetApi(21)
    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initVideoView(context);
    }

    /**
     * Entry point for a play request. The coTurn URL, signal URL and room id are required;
     * instanceIP is stored as given, even when empty.
     */
    protected void startPlay(String signalUrl, String coTurnUrl, String roomId, String instanceIP) {
        LogUtils.i(TAG, "signalUrl===>" + signalUrl + "===coTurnUrl==>" + coTurnUrl + "===roomId==>" + roomId);
        // On a missing parameter the attempt is reported and playRequest is called, which does
        // nothing in this class. No connection is opened.
        if (TextUtils.isEmpty(signalUrl) || TextUtils.isEmpty(coTurnUrl) || TextUtils.isEmpty(roomId)) {
            CountlyUtil.recordErrorEvent("startPlay got bad signalUrl: " + signalUrl + " OR bad coTurnUrl: " + coTurnUrl + " OR bad roomId: " + roomId);
            playRequest();
            CountlyUtil.recordErrorEvent("retry 211 request");
            return;
        }
        this.mSignalUrl = signalUrl;
        this.mCoTurnUrl = coTurnUrl;
        this.mRoomId = roomId;
        this.mInstanceIP = instanceIP;
        // When the adapter is still connected, fastResolutionSceneHandle marks playback as running
        // at once. Otherwise setVideoURI opens a new connection, whose onConnected callback calls
        // start later.
        if (mHmRtcAdapter != null && mHmRtcAdapter.isConnected()) {
            LogUtils.d(TAG, "RTC is connected");
            fastResolutionSceneHandle();
        } else {
            LogUtils.d(TAG, "RTC is connected");
            setVideoURI();
        }
        TimeUtil.MediaCodecCreate = System.currentTimeMillis();
        LogUtils.i(TAG, "startPlay===>isShow==>" + isShown());
        // start is only tried while the view is shown. It returns early until the connection has
        // reached state 2, and onConnected calls it again once that happens.
        if (isShown()) {
            start();
        }
        mTargetState = 3;

    }

    protected void stopPlay() {
        stopPlay(true);
    }

    /**
     * The flag decides whether initRenders rebuilds the render view before release. It is also
     * passed to release, where doRelease uses it to decide whether mTargetState is cleared.
     */
    protected void stopPlay(boolean reserveLastFrame) {
        isStartIM = false;
        LogUtils.i(TAG, "==stopPlay===" + " CoTurnUrl: " + mCoTurnUrl + "; SignalUrl: " + mSignalUrl + "; RoomId: " + mRoomId);
        // cloudPlayInfo is reset and onPlayerStop is notified before the parameter check, so both
        // happen even when startPlay never stored a connection.
        BaseRtcVideoView.cloudPlayInfo.reset();
        onPlayerStop();
        if (TextUtils.isEmpty(mCoTurnUrl) || TextUtils.isEmpty(mSignalUrl) || TextUtils.isEmpty(mRoomId)) {
            return;
        }
        if (reserveLastFrame) {
            initRenders();
        }
        release(true);
    }

    protected void onPlayerStop() {
        UiMessageSend(3, "");
    }

    protected String getString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * Same as the two-argument form with an empty default.
     */
    protected String getMetaInfoByKey(String key) {
        LogUtils.i(TAG, "==getMetaInfoByKey===="+key);
        return getMetaInfoByKey(key, "");
    }

    /**
     * Looks the key up in mMetaInfos and passes the result, together with defaultVal, through
     * StringUtils.replaceString. An empty lookup result is reported as an error event for every
     * key except bw_check_large_file_url.
     */
    protected String getMetaInfoByKey(String key, String defaultVal) {
        LogUtils.i(TAG, "==getMetaInfoByKey===="+"key==="+key+"===value==="+defaultVal);
        String value = "";
        if (mMetaInfos != null) {
            if (!TextUtils.isEmpty(key)) {
                value = mMetaInfos.get(key);
                if (TextUtils.isEmpty(value) && !"bw_check_large_file_url".equals(key)) {
                    CountlyUtil.recordErrorEvent("getMetaInfoByKey::" + "key = " + key + "value is null");
                }
            }
        } else {
            // Without meta info, only prompt_network_unavailable has a fallback, taken from a
            // string resource; every other key keeps an empty value.
            LogUtils.e(TAG, "==getMetaInfoByKey===="+"mMetaInfos == null");
            if ("prompt_network_unavailable".equals(key)) {
                value = getResources().getString(R.string.privilin_hmcp_network_unavailable_prompt);
            } else if (!key.equals("revolveTime")) {
                value = "";
            }
            if (!"bw_check_large_file_url".equals(key)) {
                CountlyUtil.recordErrorEvent("getMetaInfoByKey::" + "key = " + key + "value is null");
            }
        }
        String tip =  StringUtils.replaceString(value, defaultVal);
        LogUtils.i(TAG, "==getMetaInfoByKey===="+"tip=="+tip);
        return tip;
    }

    /**
     * Reads the render type from HmcpManager, prepares a full wake lock without acquiring it,
     * builds the first render view and creates the RTC adapter. mCurrentState and mTargetState
     * both start at 0.
     */
    private void initVideoView(Context context) {
        mOrientation = ScreenOrientation.LANDSCAPE;
        mAppContext = context.getApplicationContext();
        // Check user setting
        mCurrentRender = HmcpManager.getInstance().getVideoViewType(context);
        LogUtils.d(TAG, "initVideoView-> set render type: " + (mCurrentRender == RENDER_SURFACE_VIEW ? "Surface View" : "Texture View"));
        PowerManager pm = (PowerManager) mAppContext.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, MY_LOCK);
        mTimer = new Timer();
        mFrameDataProxy = new FrameDataProxy();
        initRenders();

        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        mCurrentState = 0;
        mTargetState = 0;
        mHmRtcAdapter = new HmRtcAdapter();
        // The recorder callback is a static setting on HmRtcAdapter, so only the first view built
        // while none is set registers its callback.
        if (!HmRtcAdapter.isCountlyEventRecorderCallbackSet()) {
            LogUtils.i(TAG, "set HmCountlyEventRecorderCallback to webrtc core");
            HmRtcAdapter.setCountlyEventRecorderCallback(mHmCountlyEventRecorderCallback);
        }
    }

    /**
     * Replaces the current render view. The old view is removed first, and null leaves no view at
     * all. A new view is registered with the screenshot manager as a WEBRTC source and inserted at
     * child index 0, centred with wrap-content size, so it sits beneath any other children.
     */
    public void setRenderView(IRenderView renderView) {
        if (this.mRenderView != null) {
            View renderUIView = this.mRenderView.getView();
            this.mRenderView = null;
            removeView(renderUIView);
        }

        if (renderView == null) {
            return;
        }

        this.mRenderView = renderView;

        mScreenShotManager.setConfig(mScreenShotConfig.setStreamType("WEBRTC").setRtcRender(mRenderView));

        View renderUIView = this.mRenderView.getView();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        renderUIView.setLayoutParams(lp);
        addView(renderUIView, 0);
    }

    /**
     * In portrait the render view gets a 90 degree rotation. In landscape the degree becomes 0,
     * but setVideoRotation is not called. mRenderView must be set.
     */
    protected void updateRenderView() {
        mVideoRotationDegree = (mOrientation == ScreenOrientation.PORTRAIT)
                ? 90 : 0;
        if (mVideoRotationDegree == 90) {
            mRenderView.setVideoRotation(mVideoRotationDegree);
        }
    }

    /**
     * The surface and texture renderers are also stored in viewRender, the VideoSink handed to
     * initAdapter, so a render must be set before openVideoAndAudio runs. RENDER_NONE removes the
     * view but leaves viewRender as it was.
     */
    public void setRender(int render) {
        switch (render) {
            case RENDER_NONE:
                setRenderView(null);
                break;
            case RENDER_SURFACE_VIEW:
                LogUtils.i(TAG, "RENDER_SURFACE_VIEW");
                RtcSurfaceViewRenderer surfaceRenderView = new RtcSurfaceViewRenderer(getContext());
                viewRender = surfaceRenderView;
                setRenderView(surfaceRenderView);
                break;
            case RENDER_TEXTURE_VIEW:
                LogUtils.i(TAG, "RENDER_TEXTURE_VIEW");
                RtcTextureViewRenderer textureRenderView = new RtcTextureViewRenderer(getContext());
                viewRender = textureRenderView;
                setRenderView(textureRenderView);
                break;
            default:
                LogUtils.e(TAG, String.format(Locale.US, "invalid render %d\n", render));
                break;
        }
    }

    private void setVideoURI() {
        openVideoAndAudio();
        requestLayout();
        invalidate();
    }

    /**
     * Releases with the target state cleared and both timers cancelled.
     */
    public void stopPlayback() {
        doRelease(true, true);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void openVideoAndAudio() {
        LogUtils.i(TAG, "==openVideoAndAudio");
        // The parameters are checked again here because reconnectRtc calls this method directly.
        if (TextUtils.isEmpty(mSignalUrl) || TextUtils.isEmpty(mCoTurnUrl) || TextUtils.isEmpty(mRoomId)) {
            CountlyUtil.recordErrorEvent("openVideoAndAudio got bad mSignalUrl: " + mSignalUrl + " OR bad mCoTurnUrl: " + mCoTurnUrl + " OR bad mRoomId: " + mRoomId);
            return;
        }
        // Any previous session is released first, with mTargetState kept. Because release cancels
        // both timers, the connect timeout has to be started after it.
        release(false);
        startConnectTimeOutTimer();// webrtc start
        if (mSetResolution != null) {
            ReportStartPlayStream startPlayStream = new ReportStartPlayStream(mSetResolution.id, mSetResolution.bitRate, "" + mSetResolution.frameRate);
            CountlyUtil.recordEvent("12039", JsonUtil.toJsonString(startPlayStream));
        }
        try {
            if (!TextUtils.isEmpty(mSignalUrl) && !TextUtils.isEmpty(mCoTurnUrl) && !TextUtils.isEmpty(mRoomId)) {
                checkSeiData();
                // The Socket.IO options for the signalling channel come from Constants. The
                // adapter is then set up with the current viewRender, and both callback roles are
                // bound to this view before createConnect.
                IO.Options opts = new IO.Options();
                opts.timeout = Constants.webrtcSignalTimeout;
                opts.reconnectionDelayMax = Constants.webrtcSignalReconnectionDelayMax;
                opts.reconnectionAttempts = Constants.webrtcSignalReconnectionAttempts;
                mHmRtcAdapter.initAdapter(getContext(), viewRender, mCoTurnUrl, mSignalUrl, mRoomId, mInstanceIP, opts);
                mHmRtcAdapter.setHmPlayerCallback(this);
                mHmRtcAdapter.setHmStreamerCallback(this);
                // The mute state is carried over from isAudioMute, so a reconnect keeps the sound
                // setting.
                mHmRtcAdapter.setSpeakerMute(isAudioMute);

                LogUtils.i(TAG, "==createPlayer===mHmRtcAdapter");
                CountlyUtil.recordEvent("12087");
                mPrepareStartTime = System.currentTimeMillis();
                CountlyUtil.recordEvent("13215", "CoTurn=" + mCoTurnUrl + "; Signal=" + mSignalUrl + "; RoomId=" + mRoomId);
                mHmRtcAdapter.createConnect();
                LogUtils.i(TAG, "==mHmRtcAdapter->createConnect");
                // State 1 marks the connect as pending. isInPlaybackState stays false until
                // onConnected raises the state to 2.
                mCurrentState = 1;
            } else {
                LogUtils.e(TAG, "mVideoPath is null!");
            }
        } catch (Exception ex) {
            // An exception during setup cancels the connect timeout so no reconnect follows, and
            // both states drop to -1.
            LogUtils.e(TAG, "Unable to open content: " + mCoTurnUrl + "; " + mSignalUrl + "; " + mRoomId, ex);
            cancelConnectTimeOutTimer();
            mCurrentState = -1;
            mTargetState = -1;
            CountlyUtil.recordErrorEvent("openVideoAndAudio:: mMediaPlayer error=>" + Log.getStackTraceString(ex));
        }
    }

    /**
     * Shared failure path for the timeouts. It reports the code and trace, sets both states to -1
     * and forwards the error to mOnErrorListener with a null player.
     */
    private void onVideoError(int what, int extra, String trace) {
        LogUtils.e(TAG, String.format(Locale.US, "onVideoError what: %d, extra: %d, error: %s", what, extra, trace));
        ReportBaseError baseError = new ReportBaseError(String.valueOf(what), trace);
        CountlyUtil.recordEvent("12036", JsonUtil.toJsonString(baseError));
        mCurrentState = -1;
        mTargetState = -1;
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(null, what, extra);
        }
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /**
     * Synchronized on the view, so two release calls run one after the other. The teardown order
     * is: timers, the onPlayerRelease hook, audio focus, cloud upload, ping, then the RTC
     * disconnect.
     */
    private synchronized void doRelease(boolean cleartargetstate, boolean isNeedCancelTimer) {
        if (isNeedCancelTimer) {
            cancelConnectTimeOutTimer();
            cancelFirstFrameTimer();
        }
        onPlayerRelease();
        AudioManager audioMgr = (AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE);
        audioMgr.abandonAudioFocus(null);
        mCloudFileManager.cancel(CloudOperation.UPLOAD);
        PingManager.getInstance().stop();
        // The state goes to 0 only while an adapter exists. disconnectRtc(false) keeps the adapter
        // object, so openVideoAndAudio can reuse it.
        if (mHmRtcAdapter != null) {
            mCurrentState = 0;
            if (cleartargetstate) {
                mTargetState = 0;
            }
            disconnectRtc(false);

            CountlyUtil.recordEvent("13232", "doRelease");
        }
    }

    protected void onPlayerRelease() {
    }

    /**
     * The flag is used as cleartargetstate: true resets mTargetState to 0, while false keeps it,
     * as openVideoAndAudio needs before reconnecting. Both timers are always cancelled.
     */
    public void release(boolean reserveLastFrame) {
        doRelease(reserveLastFrame, true);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Declines every switch request by returning false.
     */
    @Override
    public boolean onSwitchResolution(int oldResolutionID, ResolutionInfo resolution, int sceneMethod) {
        return false;
    }

    /**
     * Moves a connected session into state 3 once. Later calls while already in state 3 only
     * refresh mTargetState.
     */
    public void start() {
        if (TextUtils.isEmpty(mSignalUrl) || TextUtils.isEmpty(mCoTurnUrl) || TextUtils.isEmpty(mRoomId)) {
            return;
        }
        LogUtils.i(TAG, "===start===="+isInPlaybackState()+" mCurrentStat: "+mCurrentState);
        if (isInPlaybackState() && mCurrentState != 3) {
            // Builds of type APK_TYPE_POOL_BINTANG skip this UI message.
            if (currentApkType != 1) {
                UiMessageSend(2, "");
            }
            LogUtils.i(TAG, "==mMediaPlayer===start====");
            // A changed resolution id reports a cred scene with result 1 plus the new id and peak
            // rate. Otherwise a play scene carries just the peak rate, which is empty when no
            // resolution is set.
            if (mCurResolution != null && mSetResolution != null && !TextUtils.equals(mCurResolution.id, mSetResolution.id)) {
                LogUtils.i(TAG, "===isNeedShowSwitchSuccess===="+"");
                com.alibaba.fastjson.JSONObject temp = new com.alibaba.fastjson.JSONObject();
                temp.put(getContext().getString(R.string.privilin_hmcp_scene_result), 1);
                temp.put(getContext().getString(R.string.privilin_hmcp_scene_cur_id), mSetResolution.id);
                temp.put(getContext().getString(R.string.privilin_hmcp_scene_cur_rate), mSetResolution.peakBitRate);
                sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_cred), temp.toJSONString());
            } else {
                com.alibaba.fastjson.JSONObject temp = new com.alibaba.fastjson.JSONObject();
                String rate = mSetResolution != null ? mSetResolution.peakBitRate : "";
                temp.put(getContext().getString(R.string.privilin_hmcp_scene_cur_rate), rate);
                sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_play), temp.toJSONString());
            }
            mCurrentState = 3;

            // Stores the started resolution, so the next start compares against it.
            mCurResolution = mSetResolution;
        }
        mTargetState = 3;
    }

    @Override
    public void turnOffSound() {
        super.turnOffSound();
        // Mutes the adapter as well as the base view's state. The adapter must exist at this
        // point.
        mHmRtcAdapter.setSpeakerMute(true);
    }

    @Override
    public void turnOnSound() {
        super.turnOnSound();
        mHmRtcAdapter.setSpeakerMute(false);
    }

    /**
     * Reports sound as on whenever currentSound is positive.
     */
    @Override
    public boolean isOnSound() {
        return currentSound > 0F;
    }

    protected void rePlay() {
    }

    /**
     * Parses mSetResolution.bitRate and divides it by 8000 using integer division; for example,
     * "4000000" gives 500. A null resolution or a non-numeric value is caught, reported, and
     * yields 0.
     */
    public int getCurrentBitRate() {
        int bitrate = 0;
        try {
            bitrate = Integer.parseInt(mSetResolution.bitRate);
        } catch (Exception e) {
            CountlyUtil.recordErrorEvent("getCurrentBitRate::" + Log.getStackTraceString(e));
            LogUtils.e(TAG, "getCurrentBitRate -------" + Log.getStackTraceString(e));
        }
        return bitrate / 8000;
    }

    /**
     * Reached from onIDRRendered once the first IDR frame is rendered. It stops the first-frame
     * timeout before anything else, so that timer cannot release a session that is already showing
     * video.
     */
    @Override
    public void onFirstFrameArrival() {
        LogUtils.d(TAG, "==ijkVideoView onFirstFrameArrival");
        cancelFirstFrameTimer();
        TimeUtil.FirstFrameArrival = System.currentTimeMillis();
        LogUtils.i("TimeUtil", TimeUtil.logString());
        // when in pool bintang platform stops there.
        if (currentApkType == APK_TYPE_POOL_BINTANG) return;

        // The codec names come from the adapter's frame delay info and are recorded with the
        // first-frame event.
        String codec = mHmRtcAdapter.getFrameDelayInfo().getCodecName();
        String codecImp = mHmRtcAdapter.getFrameDelayInfo().getCodecImplementationName();
        LogUtils.e(TAG, "==timeframe---onFirstFrameRender, codes: " + codec + "; codecImp: " + codecImp);
        CountlyUtil.recordEvent("12045", "codec:" + codec + "; codecImp:" + codecImp);
        SendSceneState.firstFrameArrival(getContext(), mListener);

        // The UI message is posted to mHandler instead of being sent directly from this callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                UiMessageSend(102, "");
            }
        });

    }

    /**
     * Mode 0 carries the bitrate and frame size, mode 1 the frame rate, and mode 2 the decode
     * time. On mHandler, the listener receives the value first and the matching field is stored
     * afterwards.
     */
    @Override
    public void notifyStasticInfo(final int mode, final long v, final String arrayStatic) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    // For mode 2 with v above 25, the listener receives nextInt(5)+20, a value
                    // from 20 to 24, while mPlayerDecodeTime still stores the raw v. For example,
                    // v = 40 is shown as a value from 20 to 24 but stored as 40.
                    long pV = v;
                    if (mode == 2) {//帧延时大于25ms时，随机20-25的值
                        if (v > 25) {
                            pV = new Random().nextInt(5) + 20;
                        }
                    }
                    mListener.onPlayStatus(mode, pV, arrayStatic);
                }
                if (mode == 0) {
                    mPlayerBitRate = v;
                    mPlayerFrameSize = arrayStatic;
                } else if (mode == 1) {
                    mPlayerFPS = v;
                } else if (mode == 2) {
                    mPlayerDecodeTime = v;
                }
            }
        });
    }

    /**
     * isInPlaybackState checks the adapter for null first, so the adapter call is only reached
     * when one exists.
     */
    public boolean isPlaying() {
        return isInPlaybackState() && mHmRtcAdapter.isPlaying();
    }

    /**
     * Walks the list in order and returns the first entry that matches. With both bitrate and id
     * empty it returns the default choice; otherwise it returns an entry whose peakBitRate equals
     * bitrate or whose id equals id. For [A id 1 peak 2000, B id 2 peak 4000], bitrate 4000
     * returns B. A null list or no match returns null.
     */
    @Override
    public ResolutionInfo getResolution(List<ResolutionInfo> resolutionList, String bitrate, String id) {
        if (resolutionList == null) {
            return null;
        }
        for (int i = 0; i < resolutionList.size(); i++) {
            ResolutionInfo resolutionInfo = resolutionList.get(i);
            // Only this default-choice branch updates currenteResolutionID.
            if (TextUtils.isEmpty(bitrate) && TextUtils.isEmpty(id) && resolutionInfo.defaultChoice.equals("1")) {
                currenteResolutionID = resolutionInfo.id;
                return resolutionInfo;
            }
            if (bitrate != null && bitrate.equals(resolutionInfo.peakBitRate)) {
                return resolutionInfo;
            }
            if (id != null && id.equals(resolutionInfo.id)) {
                return resolutionInfo;
            }
        }
        return null;
    }

    /**
     * Returns the smallest peakBitRate, compared as integers but returned as the original string;
     * for example, 3000, 1500, 2500 gives 1500. An empty list gives an empty string, and a
     * non-numeric rate throws NumberFormatException.
     */
    public String getMinBitRate(List<ResolutionInfo> resolutionList) {
        if (resolutionList == null) {
            return null;
        }
        String minBitrate = "";
        for (int i = 0; i < resolutionList.size(); i++) {
            ResolutionInfo resolutionInfo = resolutionList.get(i);
            if (minBitrate.isEmpty()) {
                minBitrate = resolutionInfo.peakBitRate;
            } else if (Integer.parseInt(minBitrate) > Integer.parseInt(resolutionInfo.peakBitRate)) {
                minBitrate = resolutionInfo.peakBitRate;
            }
        }
        return minBitrate;
    }

    /**
     * Turns paired scene messages into switch events. A crst scene records the start time and the
     * source resolution, and a later cred scene reports the end with the elapsed milliseconds.
     * Both look resolutions up by peak bitrate, so source, des and cur_rate must hold peakBitRate
     * values.
     */
    public void recordSceneEvent(String sceneState, String sceneExtraInfo) {
        LogUtils.i(TAG, "recordSceneEvent " + sceneState + sceneExtraInfo);
        try {
            // Empty extra info is ignored. Missing keys or malformed JSON are caught below and
            // reported.
            if (TextUtils.isEmpty(sceneExtraInfo)) return;
            JSONObject join = new JSONObject(sceneExtraInfo);
            if (sceneState.equals(getContext().getString(R.string.privilin_hmcp_scene_crst))) {
                mResolutionSwitchStartTime = System.currentTimeMillis();
                mResolutionNow = getResolution(mResolutionList, join.getString("source"), null);
                ResolutionInfo detResolution = getResolution(mResolutionList, join.getString("des"), null);
                mSceneMethod = join.getInt("method");
                if (mResolutionNow != null) {
                    // Method 1 reports with the auto-switch settings, and any other method reports
                    // a plain change event. Neither event is sent unless both resolutions are
                    // found.
                    if (mSceneMethod == 1) {
                        //自动分辨率切换
                        if (detResolution != null) {
                            ReportChangeResolutionStart startEvent = new ReportChangeResolutionStart(mResolutionNow.id, mResolutionNow.bitRate, detResolution.id, detResolution.bitRate,
                                    mAutoSwitchDuration, mAutoSwitchFrozentime, mAutoSwitchDetectInterval, mDelayThresholdPercent);
                            CountlyUtil.recordEvent("12011", JsonUtil.toJsonString(startEvent));
                        }
                    } else {
                        //手动分辨率切换
                        if (detResolution != null) {
                            ReportChangeResolutionInfo changeEvent = new ReportChangeResolutionInfo(mResolutionNow.id, mResolutionNow.bitRate, detResolution.id, detResolution.bitRate);
                            CountlyUtil.recordEvent("12014", JsonUtil.toJsonString(changeEvent));
                        }
                    }
                }
            } else if (sceneState.equals(getContext().getString(R.string.privilin_hmcp_scene_cred))) {
                // The end event reuses the crst source resolution and mSceneMethod. A cred scene
                // with no earlier crst therefore reports nothing, and one that follows an older
                // crst reports an interval measured from that older start.
                long mResolutionEndTime = System.currentTimeMillis();
                int result = join.getInt("result");
                ResolutionInfo detectResolutionTag = getResolution(mResolutionList, join.getString("cur_rate"), null);
                if (mResolutionNow != null && detectResolutionTag != null) {
                    ReportChangeResolutionEnd endEvent = new ReportChangeResolutionEnd(mResolutionNow.id, mResolutionNow.bitRate,
                            detectResolutionTag.id, detectResolutionTag.bitRate, "-1");
                    if (mSceneMethod == 1) {
                        if (result == 1) {
                            // For example, a crst at 10000 ms and a cred at 10850 ms give interval
                            // "850". A failure (result 0) reports -1, and any other result sends
                            // nothing.
                            endEvent.interval = "" + (mResolutionEndTime - mResolutionSwitchStartTime);
                            CountlyUtil.recordEvent("12012", JsonUtil.toJsonString(endEvent));
                        } else if (result == 0) {
                            endEvent.interval = "-1";//失败－1
                            CountlyUtil.recordEvent("12013", JsonUtil.toJsonString(endEvent));
                        }
                    } else if (mSceneMethod == 0) {
                        if (result == 1) {
                            endEvent.interval = "" + (mResolutionEndTime - mResolutionSwitchStartTime);
                            CountlyUtil.recordEvent("12015", JsonUtil.toJsonString(endEvent));
                        } else if (result == 0) {
                            endEvent.interval = "-1";//失败－1
                            CountlyUtil.recordEvent("12016", JsonUtil.toJsonString(endEvent));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CountlyUtil.recordErrorEvent("recordSceneEvent::JSONException=>" + Log.getStackTraceString(e));
        }
    }

    /**
     * 发送场景消息
     *
     * @param sceneState     场景状态
     * @param sceneExtraInfo 场景状态额外说明，一般为json格式
     */
    public void sendSceneChangedMessage(String sceneState, String sceneExtraInfo) {
        // The scene is recorded for metrics before the listeners see it. uiListener and mListener
        // both receive the same JSON, holding the scene id and extra info under keys taken from
        // resources.
        recordSceneEvent(sceneState, sceneExtraInfo);
        CountlyUtil.recordEvent("13505", sceneState);
        com.alibaba.fastjson.JSONObject join = new com.alibaba.fastjson.JSONObject();
        join.put(getContext().getString(R.string.privilin_hmcp_scene_id), sceneState);
        join.put(getContext().getString(R.string.privilin_hmcp_scene_extra_info), sceneExtraInfo);
        if (uiListener != null) {
            uiListener.onSceneChanged(join.toJSONString());
        }
        if (mListener != null) {
            mListener.onSceneChanged(join.toJSONString());
        }
    }

    /**
     * True only with an adapter and a state other than -1, 0 and 1, which in this class means 2
     * after onConnected or 3 after start.
     */
    protected boolean isInPlaybackState() {
        return (mHmRtcAdapter != null &&
                mCurrentState != -1 &&
                mCurrentState != 0 &&
                mCurrentState != 1);
    }

    /**
     * Handles a startPlay that finds the adapter still connected. It reports playing to the cloud
     * and statuses 2 and 102 to uiListener at once, and sends the same scene message start would.
     * It then sets state 3 and resets the adapter's stream info, without waiting for a new first
     * frame.
     */
    protected void fastResolutionSceneHandle() {
        CloudStateSend(3);
        LogUtils.d(TAG, "Fast resolution->CloudStateSend(STATE_PLAYING)");
        if (uiListener != null) {
            uiListener.HmcpPlayerStatus(getCallbackData(2, ""));
            LogUtils.d(TAG, "Fast resolution->Constants.STATUS_START_PLAY");
            uiListener.HmcpPlayerStatus(getCallbackData(102, ""));
            LogUtils.d(TAG, "Fast resolution->Constants.STATUS_FIRST_FRAME_ARRIVAL");
        }
        if (mCurResolution != null && mSetResolution != null && !TextUtils.equals(mCurResolution.id, mSetResolution.id)) {
            LogUtils.i(TAG, "Fast resolution->===isNeedShowSwitchSuccess===="+"");
            com.alibaba.fastjson.JSONObject temp = new com.alibaba.fastjson.JSONObject();
            temp.put(getContext().getString(R.string.privilin_hmcp_scene_result), 1);
            temp.put(getContext().getString(R.string.privilin_hmcp_scene_cur_id), mSetResolution.id);
            temp.put(getContext().getString(R.string.privilin_hmcp_scene_cur_rate), mSetResolution.peakBitRate);
            sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_cred), temp.toJSONString());
        } else {
            LogUtils.i(TAG, "Fast resolution->===isNeedShowSwitch faile===="+"");
            com.alibaba.fastjson.JSONObject temp = new com.alibaba.fastjson.JSONObject();
            String rate = mSetResolution != null ? mSetResolution.peakBitRate : "";
            temp.put(getContext().getString(R.string.privilin_hmcp_scene_cur_rate), rate);
            sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_play), temp.toJSONString());
        }
        mCurrentState = 3;
        mCurResolution = mSetResolution;
        if (mHmRtcAdapter != null) {
            mHmRtcAdapter.resetStreamInfo();
        }
    }

    /**
     * Rebuilds the render view for the configured type. The frame proxy is detached from the old
     * view before setRender replaces it; onIDRDecoded or setHmFrameCallback attaches it to the new
     * one.
     */
    private void initRenders() {
        mAllRenders.clear();
        if (mAllRenders.isEmpty()) {
            mAllRenders.add(mCurrentRender);
        }
        mCurrentRender = mAllRenders.get(mCurrentRenderIndex);
        if (mRenderView != null) {
            mRenderView.setFrameProxy(null);
        }
        setRender(mCurrentRender);
    }

    /**
     * Fetches the screen size once, then swaps it so width is the longer side in landscape and the
     * shorter side in portrait. For example, 1080x1920 in landscape becomes 1920x1080.
     */
    @Override
    public void setImageSize() {
        if (screenWidth == 0 && screenHeight == 0) {
            screenWidth = ConfigUtil.getScreenWidth(getContext());
            screenHeight = ConfigUtil.getScreenHeight(getContext());
        }
        boolean needExchange = (mOrientation == ScreenOrientation.LANDSCAPE ? screenWidth < screenHeight : screenWidth > screenHeight);
        if (needExchange) {
            int temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }
        LogUtils.e(TAG, "setImageSize "+" mOrientation = "+mOrientation+":"+screenWidth+":"+screenHeight);
    }

    /**
     * Notifies mListener with a type 4 message whose payload holds code 100 and the current
     * CountlyUtil UID.
     */
    @Override
    public void onExitGame() {
        if (mListener != null) {
            Message message = new Message();
            message.type = 4;
            MessagePayload payload = new MessagePayload();
            payload.code = 100;
            payload.uid = CountlyUtil.mUID;
            payload.description = "Exit Privilin cloud";
            message.payload = payload.toString();
            mListener.onMessage(message);
        }
    }

    @Override
    public void setUIListener(HmcpUIListener uiListener) {
        this.uiListener = uiListener;
    }

    /**
     * Only the texture renderer can supply a bitmap; surface rendering returns null.
     */
    @Override
    public Bitmap getShortcut() {
        if (mRenderView instanceof RtcTextureViewRenderer) {
            return ((RtcTextureViewRenderer) mRenderView).getBitmap();
        }
        return null;
    }

    /**
     * This WebRTC path has no IMediaPlayer and no stream URL, so these methods return null and an
     * empty string.
     */
    @Override
    public IMediaPlayer getIMediaPlayer(boolean surfaceRender) {
        return null;
    }

    @Override
    public String getStreamUrl() {
        return "";
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public boolean getCloseStream() {
        return closeStream;
    }


    @Override
    public void onFrameDelay(int delay, int frameSize, int frameStatSize, float bitrate) {
        // not implement
    }

    @Override
    public void reportFrameDelayInfo(String delayData) {

    }

    /**
     * Always cancels a running timer first, so only one first-frame countdown is active.
     */
    private void startFirstFrameTimer() {
        LogUtils.i(TAG, "==FirstFrameTimer start is call, mFirstFrameTimer: " + mFirstFrameTimer);
        cancelFirstFrameTimer();
        mFirstFrameTimer = new FirstFrameTimer();
        mFirstFrameTimer.start();
    }

    /**
     * Exceptions from cancel are logged and reported instead of propagating, and the field is
     * cleared in every case.
     */
    protected void cancelFirstFrameTimer() {
        LogUtils.i(TAG, "cancelFirstFrameTimer is call, mFirstFrameTimer: " + mFirstFrameTimer);
        if (mFirstFrameTimer != null) {
            try {
                mFirstFrameTimer.cancel();
            } catch (Exception e) {
                LogUtils.e(TAG, "cancelFirstFrameTimer got Exception: " + e.toString());
                CountlyUtil.recordErrorEvent("cancelFirstFrameTimer got Exception: " + e.toString());
            }
            mFirstFrameTimer = null;
        }
    }

    @Override
    public void onIDRArrived(long time) {
        LogUtils.i(TAG, "==mHmRtcAdapter->onIDRArrived");
    }

    /**
     * Attaches the frame proxy to the render view once the first IDR frame is decoded. mRenderView
     * must exist by then.
     */
    @Override
    public void onIDRDecoded(long time) {
        LogUtils.i(TAG, "==mHmRtcAdapter->onIDRDecoded");
        // framedata callback
        mRenderView.setFrameProxy(mFrameDataProxy.getFrameCallbackImp());
    }

    @Override
    public void onIDRRendered(long time) {
        LogUtils.i(TAG, "==mHmRtcAdapter->onIDRRend");
        onFirstFrameArrival();
    }

    @Override
    public void onFps(int playerFps) {
        mPlayerFPS = playerFps;
    }

    @Override
    public void onBitrate(long playerBitRate) {
        mPlayerBitRate = playerBitRate;
    }

    @Override
    public void onFrameDecode(int playerDecodeTime) {
        mPlayerDecodeTime = playerDecodeTime;
    }

    /**
     * Zero dimensions are ignored, which also keeps updateVideoSize from dividing by a zero
     * height.
     */
    @Override
    public void onFrameResolution(long avgFrameWidth, long avgFrameHeight) {
        if (0 == avgFrameHeight || 0 == avgFrameWidth) {
            return;
        }
        mVideoWidth = (int) avgFrameWidth;
        mVideoHeight = (int) avgFrameHeight;
        if (null != mRenderView) {
            updateVideoSize(mVideoWidth, mVideoHeight);
        }
    }

    /**
     * On connection success, the connect timeout gives way to the first-frame timeout and the
     * state becomes 2. The retry count is reset, and start moves on to playback.
     */
    @Override
    public void onConnected() {
        LogUtils.i(TAG, "==mHmRtcAdapter->onConnected");
        cloudPlayInfo.isWebrtcConnectSuccess = true;
        cancelConnectTimeOutTimer();
        startFirstFrameTimer();// webrtc connect successful
        mCurrentState = 2;
        if (mRequestManager != null) {
            mRequestManager.setResultNetData("videoUrl", "success", "", mPrepareStartTime);
        }
        CountlyUtil.recordEvent("13216");
        reconnectCount = 0;
        start();
    }

    /**
     * Cancels both timers so that neither a reconnect nor a first-frame error follows. It sets the
     * state to -1 and calls mOnErrorListener with what and extra both 0; mTargetState is left
     * unchanged.
     */
    @Override
    public void onConnectFailed(String error) {
        cancelConnectTimeOutTimer();
        cancelFirstFrameTimer();

        cloudPlayInfo.isWebrtcConnectFailed = true;
        CountlyUtil.recordEvent("13217", error);
        mCurrentState = -1;
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(null, 0, 0);
        }
    }

    /**
     * A disconnect resets the retry count through reconnectRtc(true), so each disconnect gets a
     * fresh set of attempts.
     */
    @Override
    public void onDisconnect(String error) {
        LogUtils.d(TAG, "RTC onDisconnect: " + error);
        LogUtils.d(TAG, "Rtc connect is " + mHmRtcAdapter.isConnected());
        reconnectRtc(true);
    }

    @Override
    public void onSignalStatus(String status) {
        if (TextUtils.isEmpty(status)) return;
        CountlyUtil.recordEvent("13245", status);
    }

    @Override
    public void onSignalConnected() {
        cloudPlayInfo.isSignalConnectSuccess = true;
        CountlyUtil.recordEvent("13241");
    }

    @Override
    public void onSignalDisconnected() {
        LogUtils.d(TAG, "==onSignalDisconnected");
        CountlyUtil.recordEvent("13242");
    }

    /**
     * Records outgoing signalling. An answer logs its sdp, which stays empty if msg is null or
     * parsing fails. Join and candidate messages log their own events, and answer and candidate
     * set the matching cloudPlayInfo flags.
     */
    @Override
    public void onSignalSendMessage(String addr, String type, JSONObject msg) {
        if ("answer".equalsIgnoreCase(type)) {
            String answerSdp = "";
            cloudPlayInfo.isSendAnswer = true;
            if (msg != null) {
                try {
                    answerSdp = msg.getString("sdp");
                } catch (JSONException e) {
                    String logMsg = "parse answer sdp-->" + ExceptionUtils.toString(e);
                    CountlyUtil.recordErrorEvent(logMsg);
                }
            }
            CountlyUtil.recordEvent("13224", answerSdp);
        } else if ("join".equalsIgnoreCase(type)) {
            CountlyUtil.recordEvent("13221");
        } else if ("candidate".equalsIgnoreCase(type)) {
            cloudPlayInfo.isSendCandidate = true;
            String candidate = "";
            try {
                candidate = msg.getString("candidate");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CountlyUtil.recordEvent("13226", candidate);
        }
    }

    /**
     * Any type containing "candidate" counts as a received candidate, while an offer needs an
     * exact case-insensitive match.
     */
    @Override
    public void onSignalReceiveMessage(String type, String msg) {
        if (type.contains("candidate")) {
            cloudPlayInfo.isReceiveCandidate = true;
            CountlyUtil.recordEvent("13225", type);
        } else if ("offer".equalsIgnoreCase(type)) {
            cloudPlayInfo.isReceiveOffer = true;
            CountlyUtil.recordEvent("13222", msg);
        }
    }

    @Override
    public void onCreateAnswer() {
        CountlyUtil.recordEvent("13223");
    }

    @Override
    public void onRtcError(String msg) {
        if (TextUtils.isEmpty(msg)) return;
        CountlyUtil.recordErrorEvent(msg);
    }

    /**
     * An exception stack is always reported when present. Only needUserKnow shows a retry prompt,
     * with a code suffixed by mCloudId.
     */
    @Override
    public void onCatchExceptionMsg(String exceptionStack, boolean needUserKnow) {
        if (!TextUtils.isEmpty(exceptionStack)) {
            CountlyUtil.recordErrorEvent(exceptionStack);
        }
        if (needUserKnow) {
            showRetryPrompt("prompt_hmcp_error", "100666018" + "-" + mCloudId, exceptionStack);
        }
    }

    /**
     * Stores the callback in the shared proxy and attaches it at once if a render view exists;
     * otherwise onIDRDecoded attaches it later.
     */
    @Override
    public void setHmFrameCallback(HmFrameCallback frameCallback) {
        mFrameDataProxy.setHmFrameCallback(frameCallback);
        if (null != mRenderView) {
            mRenderView.setFrameProxy(mFrameDataProxy.getFrameCallbackImp());
        }
    }

    protected void playRequest() {

    }

    /**
     * Keeps the video size when it already covers the screen in both dimensions. Otherwise it fits
     * the height to the screen (screenWidth in portrait, screenHeight in landscape) and scales the
     * width by the aspect ratio using integer math. For 1280x720 video on a 1920x1080 landscape
     * screen, the height is 1080 and the width is 1280*1080/720 = 1920.
     */
    private void updateVideoSize(int width, int height) {
        if (screenWidth == 0 && screenHeight == 0) {
            screenWidth = ConfigUtil.getScreenWidth(getContext());
            screenHeight = ConfigUtil.getScreenHeight(getContext());
        }
        int measureWidth = width;
        int measureHeight;
        if (screenWidth <= width && screenHeight <= height) {
            measureHeight = height;
        } else {
            if (mOrientation == ScreenOrientation.PORTRAIT) {
                measureHeight = screenWidth;
                measureWidth = width * measureHeight / height;
            } else {
                measureHeight = screenHeight;
                measureWidth = width * measureHeight / height;
            }
        }
        mShowWidth = measureWidth;
        mShowHeight = measureHeight;
        LogUtils.d(TAG, "==onMeasure: " + mShowWidth + ", " + mShowHeight);
        mRenderView.setVideoSize(measureWidth, measureHeight);
    }

    /**
     * Creates a black full-size cover on first use. It goes to index 1 when the first child is the
     * render view, so it hides the video while staying under later children.
     */
    protected void showScreenCover() {
        if (screenCover == null) {
            int index = getChildAt(0) instanceof IRenderView ? 1 : 0;
            screenCover = new ImageView(getContext());
            screenCover.setBackgroundColor(Color.BLACK);
            screenCover.setTag("screen_cover");
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(screenCover, index, lp);
        }
        if (screenCover.getVisibility() == VISIBLE) {
            return;
        }
        screenCover.setVisibility(VISIBLE);
    }

    protected void hideScreenCover() {
        if (screenCover == null) {
            return;
        }
        screenCover.setVisibility(GONE);
    }

    /**
     * Removes this view as the adapter's player and streamer callback before disconnecting, and
     * stops clock-difference reporting. Only isRelease true drops the adapter itself.
     */
    protected void disconnectRtc(boolean isRelease) {
        if (mHmRtcAdapter != null) {
            mHmRtcAdapter.setHmStreamerCallback(null);
            mHmRtcAdapter.setHmPlayerCallback(null);
            mHmRtcAdapter.disconnect();
            stopReportClockDiffLatency();
            if (isRelease) {
                mHmRtcAdapter = null;
            }
        }
    }

    /**
     * Retries openVideoAndAudio until reconnectCount reaches Constants.CONFIG_RTC_RETRY_COUNT. A
     * connect timeout calls with false and adds to the count, while a disconnect calls with true
     * and starts from zero. With a limit of 3, three timeouts in a row reconnect and the fourth
     * falls through to the failure branch.
     */
    protected void reconnectRtc(boolean isPlayerError) {
        if (isPlayerError) {
            reconnectCount = 0;
        }
        if (reconnectCount < Constants.CONFIG_RTC_RETRY_COUNT) {
            LogUtils.i(TAG, "==ConnectTimeOutTimer is time out and reconnect");
            reconnectCount++;
            CountlyUtil.recordEvent("13231");
            openVideoAndAudio();
        } else {
            // After the last retry, the switch flag either hands a -2 error to mOnErrorListener,
            // or reports a timeout error with code 100666010, suffixed by the cloud id when known,
            // and releases the session.
            if (Constants.CONFIG_RTC_CONNECT_FAILURE_TO_RTMP_SWITCH) {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(null, RTC_CONNECT_TIMEOUT_ERROR, RTC_CONNECT_TIMEOUT_ERROR);
                }
            } else {
                LogUtils.i(TAG, "==ConnectTimeOutTimer is time out and out of reconnect times");
                String code = "100666010";
                if (!TextUtils.isEmpty(mRequestManager.getCloudId())) {
                    code = "100666010" + "-" + mRequestManager.getCloudId();
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("eventDataVer", VERSION);
                    jsonObject.put("version", VERSION);
                    jsonObject.put("statusCode", BaseRtcVideoView.cloudPlayInfo.reportStatusCode);
                    jsonObject.put("stopByApp", 0);
                    jsonObject.put("errorCode", code);
                    LogUtils.i(TAG, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CountlyUtil.recordEvent("13053", jsonObject.toString());
                callbackHmcpError(new ErrorInfo()
                                .put("errorCode", code)
                                .put("errorMessage", getResources().getString(R.string.privilin_hmcp_net_timeout))
                                .put("rootCause", "reconnect RTC"),
                        23);
                release(true);
            }
        }
    }

    /**
     * Cancels any running countdown first, so each connect attempt has exactly one timeout.
     */
    private void startConnectTimeOutTimer() {
        cancelConnectTimeOutTimer();
        mConnectTimeOutTimer = new ConnectTimeOutTimer();
        mConnectTimeOutTimer.start();
        LogUtils.i(TAG, "==ConnectTimeOutTimer start is call, ConnectTimeOutTimer: " + mConnectTimeOutTimer);
    }

    protected void cancelConnectTimeOutTimer() {
        LogUtils.i(TAG, "cancelConnectTimeOutTimer is call, cancelConnectTimeOutTimer: " + mConnectTimeOutTimer);
        if (mConnectTimeOutTimer != null) {
            try {
                mConnectTimeOutTimer.cancel();
            } catch (Exception e) {
                LogUtils.e(TAG, "cancelConnectTimeOutTimer got Exception: " + e.toString());
                CountlyUtil.recordErrorEvent("cancelConnectTimeOutTimer got Exception: " + e.toString());
            }
            mConnectTimeOutTimer = null;
        }
    }

    /**
     * A single countdown of Constants.FIRST_FRAME_TIMEOUT, started in onConnected and cancelled by
     * onFirstFrameArrival or a release.
     */
    class FirstFrameTimer extends CountDownTimer {
        public FirstFrameTimer() {
            super(Constants.FIRST_FRAME_TIMEOUT, Constants.FIRST_FRAME_TIMEOUT);
        }

        @Override
        public void onFinish() {
            LogUtils.i(TAG, "==FirstFrameTimer is time out");
            release(true);
            // The release runs before the error report, so the listener sees the session already
            // torn down with both states at -1.
            onVideoError(FIRST_FRAME_TIMEOUT_ERROR, FIRST_FRAME_TIMEOUT_ERROR, "First frame timeout");
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    /**
     * A countdown of Constants.wertcConnectTimeout, started with each connect attempt and
     * cancelled by onConnected, onConnectFailed or a release.
     */
    class ConnectTimeOutTimer extends CountDownTimer {
        public ConnectTimeOutTimer() {
            super(Constants.wertcConnectTimeout, Constants.wertcConnectTimeout);
        }

        @Override
        public void onFinish() {
            IjkVideoView.cloudPlayInfo.isWebrtcConnectTimeout = true;
            // Marks the timeout in cloudPlayInfo and counts one retry through reconnectRtc(false).
            reconnectRtc(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

}
