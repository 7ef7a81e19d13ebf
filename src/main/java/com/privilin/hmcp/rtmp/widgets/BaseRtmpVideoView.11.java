package com.privilin.hmcp.rtmp.widgets;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.PointCoord2;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.widgets.CountDownTimer;
import com.privilin.hmcp.widgets.inner.AbsIjkVideoView;

public abstract class BaseRtmpVideoView extends IjkVideoView {
    private static final String TAG;

    protected int mWsReconnectCount = 0;

    protected PointCoord mTrackBallL;

    /**
     * 0=没有按下,1=开始按下,2.移动
     */
    protected int mAxisStatus = 0;

    protected boolean isGetCloudServiceSuccess;
    protected AbsIjkVideoView.FPoint dpadPoint;//同时多点时,快速变化的dpad

    private Handler mHmcpHandler;

    public class TrackBallTask extends CountDownTimer {
        public TrackBallTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {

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

    private boolean isGetContron = false;

    class RefreshStokenTask extends CountDownTimer {

        public RefreshStokenTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            LogUtils.i(TAG, "===RefreshStokenTask implements Runnable====");
            if (mPlayerState == 5 || curConnectState == 5) {
                LogUtils.e(TAG, "===game over no refresh ====");
            } else {

                if (mRequestManager != null) {
                    UiMessageSend(getCallbackData(8, ""));
                    mRequestManager.getCloudService(0, 1);
                }
            }
        }
    }

    class ReconnectAccess extends CountDownTimer {

        public ReconnectAccess(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {

            if (mPlayerState == 5) {
                LogUtils.e(TAG, "===game over no ReconnectAccess ====");
            } else {
                LogUtils.e(TAG, "===ReconnectAccess  run====");
                if (curConnectState != 5) {
                    curConnectState = 0;
                }
                int isRetry = isGetCloudServiceSuccess ? 1 : 0;
                mWsReconnectCount++;
                if (mRequestManager != null) {
                    mRequestManager.connect2Access(isRetry, true);
                }
            }
        }
    }

    class TimeOutTask extends CountDownTimer {

        private String rootCause = "";

        public TimeOutTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public TimeOutTask(long millisInFuture, long countDownInterval, String reason) {
            super(millisInFuture, countDownInterval);
            this.rootCause = reason;
        }

        @Override
        public void onTick(long l) {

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
                boolean isPingPongNormal = cloudPlayInfo.isPingPongNormal();
                if (!isPingPongNormal) {
                    errorCode = "100099099";
                }

                if (!TextUtils.isEmpty(mRequestManager.getCloudId())) {
                    errorCode = errorCode + "-" + mRequestManager.getCloudId();
                }

                object = callbackHmcpError(new ErrorInfo().put("errorCode", errorCode)
                        .put("errorMessage", getResources().getString(R.string.privilin_hmcp_net_timeout))
                        .put("rootCause", rootCause), 23);

                if (mHmcpHandler != null) {
                    Message msg = mHmcpHandler.obtainMessage();
                    msg.what = 222;
                    msg.obj = object.toString();
                    mHmcpHandler.sendMessage(msg);
                }
                LogUtils.e(TAG, "imeOutTask extends TimerTask");
            }
        }
    }

    class MorePointThread extends Thread {
        private PointCoord coord;
        private PointCoord2 hisPoint;
        private long clickTime = 50;
        private int moveTime = 18;
        private boolean isDown;//是否按下

        public MorePointThread(PointCoord coord) {
            this.coord = coord;
        }

        @Override
        public void run() {
            super.run();
            try {
                for (PointCoord2 p : coord.pointList) {
                    if (p.runTime == 0) {
                        p.runTime = 100;
                    }
                    if (hisPoint != null) {
                        processMorePoint(p);
                    }
                    hisPoint = p;
                }
                processMorePoint(null);
                setMorePointIsRun(false);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        private void processMorePoint(PointCoord2 p) throws InterruptedException {
            switch (hisPoint.keyType) {
                case 0:
                    reMovePoint();
                    break;
                case 1:
                    if (p == null) {
                        reMovePoint();
                        return;
                    }
                    if (!isDown) {
                        sendMotionEvent(1, new AbsIjkVideoView.FPoint(hisPoint.x, hisPoint.y));
                        mapModeEventMap.put("morePointMove", hisPoint.x + "," + hisPoint.y);
                        isDown = true;
                    }
                    pointMove(p);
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
                    if (p == null) {
                        reMovePoint();
                        return;
                    }
                    if (!isDown) {
                        sendMotionEvent(1, new AbsIjkVideoView.FPoint(hisPoint.x, hisPoint.y));
                        mapModeEventMap.put("morePointMove", hisPoint.x + "," + hisPoint.y);
                        isDown = true;
                    }
                    pointMove(p);

                    sendMotionEvent(2, new AbsIjkVideoView.FPoint(p.x, p.y));
                    mapModeEventMap.remove("morePointMove");
                    sleep(clickTime);
                    sendMotionEvent(1, new AbsIjkVideoView.FPoint(p.x, p.y));
                    mapModeEventMap.put("morePointMove", hisPoint.x + "," + hisPoint.y);
                    sleep(clickTime);
                    sendMotionEvent(2, new AbsIjkVideoView.FPoint(p.x, p.y));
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
         * 连接两个点移动的事件
         */
        private void pointMove(PointCoord2 p) throws InterruptedException {
            float xx = (p.x - hisPoint.x) / hisPoint.runTime;
            float yy = (p.y - hisPoint.y) / hisPoint.runTime;
            for (int i = 0; i < hisPoint.runTime; i = Math.min(i + moveTime, hisPoint.runTime)) {
                sendMotionEvent(3, new AbsIjkVideoView.FPoint(hisPoint.x + xx * i, hisPoint.y + yy * i));
                mapModeEventMap.put("morePointMove", hisPoint.x + "," + hisPoint.y);
                sleep(moveTime);
            }
            sendMotionEvent(3, new AbsIjkVideoView.FPoint(p.x, p.y));
            mapModeEventMap.put("morePointMove", p.x + "," + p.y);
        }
    }

    class DpadTimer extends CountDownTimer {
        private PointCoord coord;
        private int keycode;
        private int i = 0;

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
        public void onTick(long l) {
            i++;
            i = Math.min(i, 4);
            switch (keycode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    sendMotionEvent(3, dpadPoint = new AbsIjkVideoView.FPoint(coord.x, coord.y + (coord.ry * -0.25f * i)));
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    sendMotionEvent(3, dpadPoint = new AbsIjkVideoView.FPoint(coord.x, coord.y + (coord.ry * 0.25f * i)));
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    sendMotionEvent(3, dpadPoint = new AbsIjkVideoView.FPoint(coord.x + (coord.rx * -0.25f * i), coord.y));
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    sendMotionEvent(3, dpadPoint = new AbsIjkVideoView.FPoint(coord.x + (coord.rx * 0.25f * i), coord.y));
                    break;
            }
        }

        @Override
        public void onFinish() {
        }
    }

    public static CloudPlayInfo cloudPlayInfo;
}
