package com.lordalia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.eldero.cas.manager.CloudAppManager;
import com.eldero.cas.ui.VideoSurface;
import com.lordalia.cloud.Constant;
import com.lordalia.model.HWCloudStatus;
import com.lordalia.presenter.HomePresenter;
import com.lordalia.presenter.PresenterFactory;
import com.lordalia.presenter.PrivilinPresenter;
import com.lordalia.view.CloudLodingView;
import com.lordalia.view.SplashView;
import com.lordalia.ysdk.api.YTSSDK;
import com.lordalia.ysdk.core.SDKCore;
import com.lordalia.ysdk.utils.DeviceState;
import com.lordalia.pay.virtual.utils.LOG;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.widgets.HmcpVideoView;
import com.xy51.yts.stream.R;

import java.util.UUID;

/**
 * 云游主界面：按初始化配置选海马云（hmy，HmcpVideoView）或华为云手机（hwy，VideoSurface）播流，
 * 宿主逻辑在 presenter 中；按键、触摸交给 SDK 和播流的画面
 */
public class MainActivity extends Activity implements HmcpPlayerListener, HWCloudStatus, SplashView.TimeOutListener {
    private static final String TAG = "MainActivity";

    private ViewGroup rootView;
    private SplashView splashView;
    private CloudLodingView loadingView;
    private HomePresenter presenter;
    private HmcpVideoView hmcpVideoView;
    private VideoSurface videoSurface;
    private boolean playing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_stream);
        rootView = (ViewGroup) findViewById(R.id.root_view);
        splashView = (SplashView) findViewById(R.id.cloud_splash_view);
        loadingView = (CloudLodingView) findViewById(R.id.loading);
        splashView.setTimeOutListener(this);
        if (!getIntent().getBooleanExtra("showSplash", true)) {
            splashView.setVisibility(View.GONE);
            loadingView.start();
        }

        //云游用户：本机 id，每次启动一个新 token
        Constant.USER_ID = DeviceState.get(this).getPhoneId();
        Constant.USER_TOKEN = UUID.randomUUID().toString().replace("-", "");

        PresenterFactory.getInstance(this).initPresenter(new PresenterFactory.OnInitCallback() {
            @Override
            public void onInitSDK(String type) {
                LOG.i(TAG, "sdkType = " + type);
                presenter = PresenterFactory.getInstance(MainActivity.this).getPresenter();
                if ("hwy".equals(type)) {
                    videoSurface = new VideoSurface(MainActivity.this);
                    rootView.addView(videoSurface, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    presenter.getHWStatus(MainActivity.this);
                } else {
                    hmcpVideoView = new HmcpVideoView(MainActivity.this);
                    rootView.addView(hmcpVideoView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    ((PrivilinPresenter) presenter).setHmcpVideoView(hmcpVideoView);
                }
                presenter.initYSDK();
            }
        });
    }

    //闪屏结束，画面还没出来时显示加载
    @Override
    public void onFinish() {
        if (!playing && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.start();
        }
    }

    private void onPlaying() {
        playing = true;
        loadingView.stop();
    }

    //华为云状态：1 已连接
    @Override
    public void status(int state, String msg) {
        LOG.i(TAG, "cloud phone status = " + state + " " + msg);
        if (state == 1) {
            CloudAppManager.getInstance().screenInputFitting(rootView.getWidth(), rootView.getHeight(), false);
            onPlaying();
        }
    }

    //海马云状态：1 需调用 play()，102 首帧到达
    @Override
    public void HmcpPlayerStatusCallback(String statusJson) {
        LOG.i(TAG, "HmcpPlayerStatusCallback = " + statusJson);
        int status = JSON.parseObject(statusJson).getIntValue("status");
        if (status == 1) {
            hmcpVideoView.play();
        } else if (status == 102) {
            onPlaying();
        }
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onPlayerError(String errorCode, String errorMsg) {
        LOG.e(TAG, "onPlayerError " + errorCode + " " + errorMsg);
    }

    @Override
    public void onError(ErrorType errorType, String errorMsg) {
        LOG.e(TAG, "onError " + errorType + " " + errorMsg);
    }

    //云游戏发来的事件
    @Override
    public void onMessage(Message message) {
        presenter.analysisEvent(message.payload);
    }

    @Override
    public void onSceneChanged(String sceneMessage) {
    }

    @Override
    public void onInputDevice(int device, int operationType) {
    }

    @Override
    public void onInputMessage(String msg) {
    }

    @Override
    public void onPermissionNotGranted(String permission) {
    }

    @Override
    public void onPlayStatus(int mode, long value, String data) {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        SDKCore.dispatchKeyEvent(event);
        if (videoSurface != null) {
            CloudAppManager.getInstance().sendKeyEvent2Cloud(event);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        SDKCore.dispatchTouchEvent(ev);
        if (videoSurface != null) {
            CloudAppManager.getInstance().sendTouchEvent2Cloud(ev);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YTSSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    //生命周期交给播流的 SDK：海马云暂停静音、停止释放流、重启再播；华为云暂停、继续
    @Override
    protected void onStart() {
        super.onStart();
        if (hmcpVideoView != null) {
            hmcpVideoView.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (hmcpVideoView != null) {
            hmcpVideoView.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hmcpVideoView != null) {
            hmcpVideoView.onResume();
        } else if (videoSurface != null) {
            CloudAppManager.getInstance().resumeCloudApp();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (hmcpVideoView != null) {
            hmcpVideoView.onPause();
        } else if (videoSurface != null) {
            CloudAppManager.getInstance().pauseCloudApp();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (hmcpVideoView != null) {
            hmcpVideoView.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.closeStream();
        }
    }
}
