package com.privilin.hmcp.rtc.widgets;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.PointCoord2;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.widgets.CountDownTimer;
import com.privilin.hmcp.widgets.inner.AbsIjkVideoView;

public abstract class BaseRtcVideoView extends IjkVideoView {
    private static final String TAG = RtcVideoView.class.getSimpleName();
    protected AbsIjkVideoView.FPoint dpadPoint;
    protected boolean isGetCloudServiceSuccess = false;
    protected PointCoord mTrackBallL;
    protected int mAxisStatus = 0;
    protected int mWsReconnectCount = 0;
    private boolean isGetContron = false;
    private Handler mHmcpHandler;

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

    class TrackBallTask extends CountDownTimer {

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
                cacheModeMapEvent(2, 0, 0, mTrackBallL);
                mAxisStatus = 0;
            }
        }
    }

    class DpadTimer extends CountDownTimer {

        private int i = 0;
        private PointCoord coord;
        private int keycode;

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
                    msg.what = 222;
                    msg.obj = object.toString();
                    mHmcpHandler.sendMessage(msg);
                }

                LogUtils.e(TAG, "imeOutTask extends TimerTask");
            }
        }
    }

    class RefreshStokenTask extends CountDownTimer {

        public RefreshStokenTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            LogUtils.i(TAG, "===RefreshStokenTask implements Runnable====");
            if (mPlayerState == 5 || curConnectState == 5) {
                LogUtils.e(TAG, "===game over no refresh ====");
                return;
            }

            if (mRequestManager != null) {
                UiMessageSend(8, "");
                mRequestManager.getCloudService(0, 1);
            }
        }
    }

    class ReconnectAccess extends CountDownTimer {

        public ReconnectAccess(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (mPlayerState == 5) {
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
