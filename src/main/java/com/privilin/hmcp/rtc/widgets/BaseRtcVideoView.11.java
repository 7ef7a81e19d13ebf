package com.privilin.hmcp.rtc.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.beans.PlayStreamPayload;
import com.privilin.hmcp.business.BaseWebSocketManager;
import com.privilin.hmcp.enums.CloudPlayerKeyboardStatus;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.utils.CountDownUtil;
import com.privilin.hmcp.utils.InputMethodUtil;
import com.privilin.hmcp.utils.KeyMapUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.SoftKeyBoardListener;
import com.privilin.hmcp.utils.ping.PingManager;
import com.privilin.hmcp.widgets.HmcpHideEditText;
import com.privilin.hmcp.widgets.inner.AbsIjkVideoView;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRtcVideoView extends IjkVideoView {
    private static final String TAG;

    protected float moveSpeed;// 每80ms移动距离的倍数

    private HmcpHideEditText mHideView;
    private boolean isDelListen;
    private OnContronListener mOnContronListener;
    private String mEventContent;

    /**
     * 处理输入法
     */
    private void initIME(Context mContext) {
        try {
            ((Activity) this.getContext()).getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            LogUtils.e(TAG, "键盘报错:" + e.getMessage());
            e.printStackTrace();
        }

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
                        mShowHeight = (mShowHeight == 0) ? screenHeight : mShowHeight;
                        mShowWidth = (mShowWidth == 0) ? screenWidth : mShowWidth;
                        LogUtils.i(TAG,
                                "<==开启键盘状态 高度: " + height + ";screenHeight: " + screenHeight
                                        + ";mShowHeight: " + mShowHeight + ";screenWidth: "
                                        + screenWidth + ";mShowWidth: " + mShowWidth);
                        int screemHCha = Math.abs(screenWidth - screenHeight);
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

                        if (mOrientation != mOrientationOrigin) {
                            LogUtils.i(TAG, "隐藏键盘：切回原视频方向；" + mOrientationOrigin + "当前方向：" + mOrientation);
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
     * 处理键盘模式下的横竖屏切换
     *
     * @param orientation 横竖屏模式，竖屏、横屏
     */
    private void setScreenOrientationForKeyboard(ScreenOrientation orientation) {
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
}
