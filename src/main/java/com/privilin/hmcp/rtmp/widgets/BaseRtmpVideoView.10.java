package com.privilin.hmcp.rtmp.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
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
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.PlayStreamPayload;
import com.privilin.hmcp.business.BaseWebSocketManager;
import com.privilin.hmcp.enums.CloudPlayerKeyboardStatus;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.CountDownUtil;
import com.privilin.hmcp.utils.InputMethodUtil;
import com.privilin.hmcp.utils.KeyMapUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.SoftKeyBoardListener;
import com.privilin.hmcp.widgets.HmcpHideEditText;
import com.privilin.hmcp.widgets.inner.AbsIjkVideoView;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRtmpVideoView extends IjkVideoView {
    private static final String TAG;
    public static CloudPlayInfo cloudPlayInfo;
    protected float moveSpeed;
    protected Bitmap mLastCapture;
    private String mEventContent;
    private boolean isDelListen;
    private HmcpHideEditText mHideView;
    private OnContronListener mOnContronListener;

    Paint paint;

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
        if (Constants.ANDROID_TYPE == 8)
            mHideView.setVisibility(View.GONE);
    }

    private void initKeyboardListener() {
        InputMethodUtil.setKeyBoardListener(new InputMethodUtil.HmKeyBoardListener() {
            @Override
            public boolean onKeyBoardShow(int height) {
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

    private void controlLost(PlayStreamPayload payload) {
        if (mOnContronListener != null) {
            mOnContronListener.contronLost();
        }
        stopPlay();
        setPlayerState(5);
        onStopInternal();
    }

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

    private void onStopInternal() {
        resetState();
        stopRomRecord();
        disconnectWebSocket();
        stopReportClockDiffLatency();
        cleanTimer();
        InputMethodUtil.hideInput();
        CountDownUtil.cancel("cidCacheTimer");
    }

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


}
