package com.privilin.hmcp.rtmp.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.eldero.cas.utils.LogUtils;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.ReportBaseError;
import com.privilin.hmcp.beans.ReportStartPlayStream;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpUIListener;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.CountlyUtil;
import com.privilin.hmcp.utils.FrameDataProxy;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.StringUtils;
import com.privilin.hmcp.utils.TimeUtil;
import com.privilin.hmcp.utils.ping.PingManager;
import com.privilin.hmcp.widgets.inner.AbsIjkVideoView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

import tv.privilin.ijk.media.player.IMediaPlayer;
import tv.privilin.ijk.media.player.IjkMediaPlayer;

/**
 * The RTMP player of the cloud game: the rtc IjkVideoView's shape, with ijkplayer playing the stream's video
 * (and audio, when the SaaS gives a separate address) in place of the WebRTC engine.
 */
public abstract class IjkVideoView extends AbsIjkVideoView {
    private static final String TAG = "RtmpIjkVideoView";
    public static final String MY_LOCK = "My Lock";
    public static final int APK_TYPE_POOL_BINTANG = 1;

    public int currentApkType = 0;
    protected String currenteResolutionID;
    protected boolean isNeedShowSwitchSuccess;
    public ResolutionInfo mCurResolution;
    public ResolutionInfo mSetResolution;
    public ResolutionInfo resolutionInfo;
    public List<ResolutionInfo> mResolutionList;
    public HashMap<String, String> mMetaInfos;
    public List<TipsInfo> mTipsInfo;
    public IntroImageInfo mIntroImageInfo;
    public boolean mIsFirstGetCloudService;
    public boolean mLodingShow;
    protected long mPlayerBitRate;
    protected long mPlayerFPS;
    protected IRenderView mRenderView;
    public boolean mSwitchAuto = false;
    protected PowerManager.WakeLock mWakeLock;
    public JSONObject object;
    public int screenWidth = 0;
    public int screenHeight = 0;
    protected int mShowWidth;
    protected int mShowHeight;
    public boolean turnOffVideo = false;

    protected IMediaPlayer mMediaPlayer;
    protected IMediaPlayer mAudioPlayer;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private String mPlayVideoUrl;
    private String mPlayAudioUrl;
    private long mPrepareStartTime;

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

    private void initVideoView(Context context) {
        mOrientation = ScreenOrientation.LANDSCAPE;
        PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, MY_LOCK);
        mFrameDataProxy = new FrameDataProxy();
        mRenderView = new SurfaceRenderView(getContext());
        addView(mRenderView.getView(), 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        mCurrentState = 0;
    }

    protected void startPlay(String videoUrl, String audioUrl) {
        LogUtils.i(TAG, "videoUrl===>" + videoUrl + "===audioUrl==>" + audioUrl);
        if (TextUtils.isEmpty(videoUrl)) {
            CountlyUtil.recordErrorEvent("startPlay got bad videoUrl: " + videoUrl);
            return;
        }
        mPlayVideoUrl = videoUrl;
        mPlayAudioUrl = audioUrl;
        openVideo();
        TimeUtil.MediaCodecCreate = System.currentTimeMillis();
        if (isShown()) {
            start();
        }
    }

    private void openVideo() {
        release(false);
        if (mSetResolution != null) {
            ReportStartPlayStream startPlayStream = new ReportStartPlayStream(mSetResolution.id, mSetResolution.bitRate, "" + mSetResolution.frameRate);
            CountlyUtil.recordEvent("12039", JsonUtil.toJsonString(startPlayStream));
        }
        mPrepareStartTime = System.currentTimeMillis();
        mMediaPlayer = new IjkMediaPlayer();
        mMediaPlayer.setDataSource(mPlayVideoUrl);
        mMediaPlayer.setVolume(currentSound, currentSound);
        mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mCurrentState = 2;
                if (mRequestManager != null) {
                    mRequestManager.setResultNetData("videoUrl", "success", "", mPrepareStartTime);
                }
                start();
            }
        });
        mMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    onFirstFrameArrival();
                }
                return true;
            }
        });
        mMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                onVideoError(what, extra, "ijkplayer error");
                return true;
            }

            @Override
            public boolean onErrorMsg(IMediaPlayer mp, int frameworkErr, int implErr, String msg) {
                return mOnErrorListener != null && mOnErrorListener.onErrorMsg(mp, frameworkErr, implErr, msg);
            }
        });
        mMediaPlayer.prepareAsync();
        if (!TextUtils.isEmpty(mPlayAudioUrl) && !mPlayAudioUrl.equals(mPlayVideoUrl)) {
            mAudioPlayer = new IjkMediaPlayer();
            mAudioPlayer.setDataSource(mPlayAudioUrl);
            mAudioPlayer.setVolume(currentSound, currentSound);
            mAudioPlayer.prepareAsync();
            mAudioPlayer.start();
        }
        mCurrentState = 1;
        requestLayout();
        invalidate();
    }

    private void onVideoError(int what, int extra, String trace) {
        CountlyUtil.recordEvent("12036", JsonUtil.toJsonString(new ReportBaseError(String.valueOf(what), trace)));
        mCurrentState = -1;
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(mMediaPlayer, what, extra);
        }
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void start() {
        if (mMediaPlayer == null || !isInPlaybackState() || mCurrentState == 3) {
            return;
        }
        mMediaPlayer.start();
        if (currentApkType != APK_TYPE_POOL_BINTANG) {
            UiMessageSend(2, "");
        }
        com.alibaba.fastjson.JSONObject temp = new com.alibaba.fastjson.JSONObject();
        if (mCurResolution != null && mSetResolution != null && !TextUtils.equals(mCurResolution.id, mSetResolution.id)) {
            temp.put(getContext().getString(R.string.privilin_hmcp_scene_result), 1);
            temp.put(getContext().getString(R.string.privilin_hmcp_scene_cur_id), mSetResolution.id);
            temp.put(getContext().getString(R.string.privilin_hmcp_scene_cur_rate), mSetResolution.peakBitRate);
            sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_cred), temp.toJSONString());
        } else {
            temp.put(getContext().getString(R.string.privilin_hmcp_scene_cur_rate), mSetResolution != null ? mSetResolution.peakBitRate : "");
            sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_play), temp.toJSONString());
        }
        mCurrentState = 3;
        mCurResolution = mSetResolution;
    }

    protected boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != -1 && mCurrentState != 0 && mCurrentState != 1;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    protected void stopPlay() {
        stopPlay(true);
    }

    protected void stopPlay(boolean reserveLastFrame) {
        isStartIM = false;
        onPlayerStop();
        if (mMediaPlayer == null) {
            return;
        }
        release(true);
    }

    protected void onPlayerStop() {
        UiMessageSend(3, "");
    }

    protected void onPlayerRelease() {
    }

    public void release(boolean clearTargetState) {
        onPlayerRelease();
        mCloudFileManager.cancel(CloudOperation.UPLOAD);
        PingManager.getInstance().stop();
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            CountlyUtil.recordEvent("13232", "release");
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
        mCurrentState = 0;
    }

    protected void rePlay() {
    }

    @Override
    public void turnOffSound() {
        super.turnOffSound();
        setVolume();
    }

    @Override
    public void turnOnSound() {
        super.turnOnSound();
        setVolume();
    }

    @Override
    public void turnDownSound() {
        currentSound = 0.2f;
        setVolume();
    }

    private void setVolume() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(currentSound, currentSound);
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.setVolume(currentSound, currentSound);
        }
    }

    public int getCurrentBitRate() {
        int bitrate = 0;
        try {
            bitrate = Integer.parseInt(mSetResolution.bitRate);
        } catch (Exception e) {
            CountlyUtil.recordErrorEvent("getCurrentBitRate::" + Log.getStackTraceString(e));
        }
        return bitrate / 8000;
    }

    @Override
    public void onFirstFrameArrival() {
        TimeUtil.FirstFrameArrival = System.currentTimeMillis();
        LogUtils.i("TimeUtil", TimeUtil.logString());
        if (currentApkType == APK_TYPE_POOL_BINTANG) return;
        CountlyUtil.recordEvent("12045", "rtmp");
        SendSceneState.firstFrameArrival(getContext(), mListener);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                UiMessageSend(102, "");
            }
        });
    }

    @Override
    public void notifyStasticInfo(final int mode, final long v, final String arrayStatic) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    long pV = v;
                    if (mode == 2 && v > 25) {
                        pV = new Random().nextInt(5) + 20;
                    }
                    mListener.onPlayStatus(mode, pV, arrayStatic);
                }
                if (mode == 0) {
                    mPlayerBitRate = v;
                } else if (mode == 1) {
                    mPlayerFPS = v;
                }
            }
        });
    }

    protected String getString(int resId) {
        return getResources().getString(resId);
    }

    protected String getMetaInfoByKey(String key) {
        return getMetaInfoByKey(key, "");
    }

    protected String getMetaInfoByKey(String key, String defaultVal) {
        String value = "";
        if (mMetaInfos != null) {
            if (!TextUtils.isEmpty(key)) {
                value = mMetaInfos.get(key);
                if (TextUtils.isEmpty(value) && !"bw_check_large_file_url".equals(key)) {
                    CountlyUtil.recordErrorEvent("getMetaInfoByKey::" + "key = " + key + "value is null");
                }
            }
        } else if ("prompt_network_unavailable".equals(key)) {
            value = getResources().getString(R.string.privilin_hmcp_network_unavailable_prompt);
        }
        return StringUtils.replaceString(value, defaultVal);
    }

    /**
     * Sends a scene message to the UI listener and the player listener.
     */
    public void sendSceneChangedMessage(String sceneState, String sceneExtraInfo) {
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

    @Override
    public ResolutionInfo getResolution(List<ResolutionInfo> resolutionList, String bitrate, String id) {
        if (resolutionList == null) {
            return null;
        }
        for (ResolutionInfo info : resolutionList) {
            if (TextUtils.isEmpty(bitrate) && TextUtils.isEmpty(id) && "1".equals(info.defaultChoice)) {
                currenteResolutionID = info.id;
                return info;
            }
            if (bitrate != null && bitrate.equals(info.peakBitRate)) {
                return info;
            }
            if (id != null && id.equals(info.id)) {
                return info;
            }
        }
        return null;
    }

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
    }

    @Override
    public void setUIListener(HmcpUIListener uiListener) {
        this.uiListener = uiListener;
    }

    @Override
    public Bitmap getShortcut() {
        return null;
    }

    @Override
    public IMediaPlayer getIMediaPlayer(boolean singleMediaPlayer) {
        return mMediaPlayer;
    }

    @Override
    public String getStreamUrl() {
        return mPlayVideoUrl;
    }

    protected void showScreenCover() {
        if (screenCover == null) {
            screenCover = new ImageView(getContext());
            screenCover.setBackgroundColor(Color.BLACK);
            screenCover.setTag("screen_cover");
            addView(screenCover, 1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        screenCover.setVisibility(VISIBLE);
    }

    protected void hideScreenCover() {
        if (screenCover != null) {
            screenCover.setVisibility(GONE);
        }
    }
}
