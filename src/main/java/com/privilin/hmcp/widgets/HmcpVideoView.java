package com.privilin.hmcp.widgets;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.listeners.OnStreamTypeChangeListener;
import com.privilin.hmcp.rtc.widgets.RtcVideoView;
import com.privilin.hmcp.rtmp.widgets.RtmpVideoView;
import com.privilin.hmcp.widgets.base.BaseVideoViewFactory;
import com.privilin.hmcp.widgets.inner.AbsIjkVideoView;

/**
 * The cloud-game view the app holds. play(bundle) makes the inner view of the bundle's stream type
 * ("streamType": "WEBRTC", the default, or "RTMP") and the public calls go to it. The host Activity implements
 * HmcpPlayerListener and answers status 1 with play(). When the SaaS moves the play to the other stream type,
 * the inner view is replaced (the old one
 * releases itself) and the play goes on in the new one.
 */
public class HmcpVideoView extends FrameLayout implements OnStreamTypeChangeListener {
    private static int sPingCount;
    private static int sPongCount;

    private final BaseVideoViewFactory mFactory = new BaseVideoViewFactory() {
        @Override
        public IHmcpVideoView getRtmpView(Context context) {
            return new RtmpVideoView(context);
        }

        @Override
        public IHmcpVideoView getRtcView(Context context) {
            return new RtcVideoView(context);
        }
    };
    private IHmcpVideoView mVideoView;
    private UserInfo mUserInfo;
    private String mConfigInfo;
    private Bundle mBundle;

    public HmcpVideoView(Context context) {
        super(context);
    }

    public HmcpVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HmcpVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static void setPingPong(int pingCount, int pongCount) {
        sPingCount = pingCount;
        sPongCount = pongCount;
    }

    public static void pingCountPlus1() {
        sPingCount++;
    }

    public static void pongCountPlus1() {
        sPongCount++;
    }

    private void createVideoView(String streamType) {
        if (mVideoView != null) {
            removeView((View) mVideoView);
        }
        mVideoView = mFactory.getHmcpVideoView(getContext(), streamType);
        mVideoView.setStreamTypeChangeListener(this);
        if (mUserInfo != null) {
            mVideoView.setUserInfo(mUserInfo);
        }
        mVideoView.setConfigInfo(mConfigInfo);
        addView((View) mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
        if (mVideoView != null) {
            mVideoView.setUserInfo(userInfo);
        }
    }

    public void setConfigInfo(String configInfo) {
        mConfigInfo = configInfo;
        if (mVideoView != null) {
            mVideoView.setConfigInfo(configInfo);
        }
    }

    public void play(Bundle bundle) {
        mBundle = bundle;
        String streamType = bundle != null ? bundle.getString(AbsIjkVideoView.STREAM_TYPE, "WEBRTC") : "WEBRTC";
        if (mVideoView == null) {
            createVideoView(streamType);
        }
        mVideoView.play(bundle);
    }

    /**
     * The host's answer to status 1.
     */
    public void play() {
        if (mVideoView != null) {
            mVideoView.play();
        }
    }

    public boolean onSwitchResolution(int level, ResolutionInfo resolutionInfo, int switchType) {
        return mVideoView != null && mVideoView.onSwitchResolution(level, resolutionInfo, switchType);
    }

    public void sendMessage(String data, MessageType type, OnSendMessageListener listener) {
        if (mVideoView != null) {
            mVideoView.sendMessage(data, type, listener);
        }
    }

    public void onStart() {
        if (mVideoView != null) {
            mVideoView.onStart();
        }
    }

    /**
     * Plays again what onStop released, with the play time of the play's bundle.
     */
    public void onRestart() {
        if (mVideoView != null) {
            mVideoView.onRestart(mBundle != null ? mBundle.getInt("playTime") : 0);
        }
    }

    public void onResume() {
        if (mVideoView != null) {
            mVideoView.onResume();
        }
    }

    public void onPause() {
        if (mVideoView != null) {
            mVideoView.onPause();
        }
    }

    public void onStop() {
        if (mVideoView != null) {
            mVideoView.onStop();
        }
    }

    public void onDestroy() {
        if (mVideoView != null) {
            mVideoView.onDestroy();
            // a destroyed stream takes no more calls: a later play makes a new one
            removeView((View) mVideoView);
            mVideoView = null;
        }
    }

    @Override
    public void onChange(SwitchStreamTypeData data) {
        createVideoView(data.type);
        mVideoView.loadSwitchStreamTypeData(data);
        mVideoView.setChangeStreamStatus(true);
        mVideoView.play(mBundle);
    }
}
