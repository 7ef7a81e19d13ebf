package com.privilin.hmcp.rtc.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.MotionEvent;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.business.BaseWebSocketManager;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.TrackBallUtil;
import com.privilin.hmcp.widgets.CountDownTimer;
import com.privilin.hmcp.widgets.inner.AbsIjkVideoView;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseRtcVideoView extends IjkVideoView {
    private static final String TAG;
    private OnContronListener mOnContronListener;

    protected int pointCode;
    protected String mappingVersion;
    protected ButtonMappings mCurrentButtonMappings;
    protected PointCoord mHatCoord;

    protected boolean mTrackBallRMove;

    protected PointCoord mTrackBallL;

    protected PointCoord mTrackBallR;

    protected PointCoord mTrackBallRZ;

    protected int mAxisStatus;
    protected int mAxisStatusR;

    protected float mLastX;
    protected float mLastY;
    protected float mLastZ;
    protected float mLastRZ;
    protected float mLastHatX;
    protected float mLastHatY;

    protected TrackBallTask mTrackBallTask;

    class TrackBallTask extends CountDownTimer {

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
                sendMotionEvent(2, mTrackBallL);
                cacheModeMapEvent(2, 0.0f, 0.0f, mTrackBallL);
                mAxisStatus = 0;
            }
        }
    }

    // Action codes passed to sendMotionEvent: 1 down, 2 up, 3 move.
    protected void processJoystickInput(MotionEvent event, int historyPos) {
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

        if (mCurrentInputMode == 4) {
            String format = String.format(Locale.US, "mode map:%.4f:%.4f:%.4f:%.4f", x, y, hatX, hatY);
            LogUtils.d(TAG, "processJoystickInput: " + format);
            if (mTrackBallL != null) {
                if (!(x == 0.0f && y == 0.0f)) {
                    if (mAxisStatus != 1) {
                        LogUtils.d("ButtonMapp", "mAxisStatus == ACTION_DOWN_TYPE: " + format);
                        float relX = x;
                        float relY = y;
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
                    mAxisStatus = 2;
                    sendMotionEvent(3, mTrackBallL);
                    cancelTimer(mTrackBallTask);
                    mTrackBallTask = new TrackBallTask(Constants.TRACK_BALL_TASK_TIMER, Constants.TRACK_BALL_TASK_TIMER);
                    mTrackBallTask.start();
                }
            }

            if (mTrackBallR != null) {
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
        } else if (mCurrentInputMode == 1 && mWebSocketManager != null) {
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

    protected TrackBallRMoveThread moveThread;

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

    private void getContronResult(boolean isSuccess, String data) {
        if (!isSuccess) {
            controlFailed(data);
        }
        if (mOnContronListener != null) {
            mOnContronListener.contronResult(isSuccess, data);
        }
    }

    Paint paint;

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

    protected Bitmap mLastCapture;

    /**
     * @param bitmap    capture bitmap
     * @param threshold threshold
     * @return 屏幕状态
     */
    @Override
    public int checkBitmap(Bitmap bitmap, float threshold) {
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
        for (int i = 0; i < width; i += step) {
            for (int j = 0; j < height; j += step) {
                int color = bitmap.getPixel(i, j);
                String argb = Integer.toHexString(color);
                /** 统计最大区域单色像素点  */
                if (color == lastColor) {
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

}
