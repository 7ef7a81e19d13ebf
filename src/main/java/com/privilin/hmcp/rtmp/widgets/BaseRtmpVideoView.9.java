package com.privilin.hmcp.rtmp.widgets;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.MotionEvent;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.GamePadId;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.business.BaseWebSocketManager;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.TrackBallUtil;
import com.privilin.hmcp.widgets.CountDownTimer;
import com.privilin.hmcp.widgets.inner.AbsIjkVideoView;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseRtmpVideoView extends IjkVideoView {
    private static final String TAG;

    protected static final GamePadId[] __GAME_PAD_LIST;

    private OnContronListener mOnContronListener;
    protected int mAxisStatus;
    protected int mAxisStatusR;
    protected TrackBallTask mTrackBallTask;
    protected boolean mTrackBallRMove = false;
    protected float mLastX;
    protected float mLastY;
    protected float mLastZ;
    protected float mLastRZ;
    protected float mLastHatX;
    protected float mLastHatY;

    protected ButtonMappings mCurrentButtonMappings;
    protected PointCoord mTrackBallL;
    protected PointCoord mTrackBallR;
    protected PointCoord mTrackBallRZ;
    protected PointCoord mHatCoord;
    protected ConcurrentHashMap<Integer, PointCoord> mappingEventMap;
    protected AbsIjkVideoView.FPoint dpadPoint;
    protected String mappingVersion;
    protected int pointCode;
    // 判断手柄按键事件
    protected boolean gamepadEventDetected = false;

    // Touch action codes used below: 1 = down, 2 = up, 3 = move
    protected void clearMapModeEvent(String mapKey) {
        if ("dpadDirection".equals(mapKey)) {
            sendMotionEvent(3, dpadPoint);
            sendMotionEvent(2,dpadPoint);
        }else if("trackBallL".equals(mapKey)){
            sendMotionEvent(3, mTrackBallL);
            sendMotionEvent(2,mTrackBallL);
        }else if("trackBallR".equals(mapKey)){
            sendMotionEvent(3, mTrackBallR);
            sendMotionEvent(2,mTrackBallR);
        }else if("trackBallRMove".equals(mapKey)){
            sendMotionEvent(3, mTrackBallR);
            sendMotionEvent(2,mTrackBallR);
        }else if("morePointMove".equals(mapKey)){
            String strEvent = String.format(
                    Locale.US, "mouse:%d:%s",3, mapModeEventMap.get(mapKey));
            this.mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, strEvent);
            strEvent = String.format(
                    Locale.US, "mouse:%d:%s",2, mapModeEventMap.get(mapKey));
            this.mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, strEvent);
        }else {
            this.mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, mapModeEventMap.get(mapKey));
        }
    }
    protected void setMorePointIsRun(boolean value){
        morePointIsRun = value;
    }
    protected void cleanFnModeMapEvent(int keyCode,boolean fromKeyDown) {
        LogUtils.d(TAG, "cleanFnModeMapEvent keycode:"+keyCode + " isfn" + fromKeyDown);
        ArrayList<Integer> toRemove = new ArrayList<>();
        for (int eventCode : mapFnModeEventMap.keySet()) {
            if (keyCode == (fromKeyDown ? eventCode/1000: eventCode%1000)){
                if(!fromKeyDown){
                    int item = eventCode;
                    toRemove.add(item);
                }
            }
        }

        if(toRemove.size()<1){
            return;
        }
        for (int item : toRemove) {
            int eventCode = item;
            sendMappingEvent(mappingEventMap.get(eventCode), 2, eventCode);
        }
    }

    protected boolean sendMappingEvent(PointCoord coord, int actionType, int evetKeyCode) {
        LogUtils.e("HmcpVideoView", "onKeyDown -----------:cleanFnModeMapEvent 0"+ evetKeyCode + " coord: " + coord+ " actionType" + actionType + " mTrackBallR==null\uff1a" + (mTrackBallR == null));
        if(null != coord && null == mTrackBallR){
            if(actionType == 1){
                if(mTrackBallRZ.keyCode == 0){
                    mTrackBallRZ.oX = coord.x;
                    mTrackBallRZ.oY = coord.y;
                    mTrackBallRZ.x = coord.x;
                    mTrackBallRZ.y = coord.y;
                    mTrackBallRZ.keyCode = coord.keyCode;
                }
            }else if(actionType == 2){
                if(mTrackBallRZ.keyCode == coord.keyCode){
                    mTrackBallRZ.keyCode = 0;
                    sendMotionEvent(actionType, new AbsIjkVideoView.FPoint(mTrackBallRZ.x, mTrackBallRZ.y));
                    cacheModeMapEvent(actionType,mTrackBallRZ.x, mTrackBallRZ.y, null);
                    cacheModeMapEvent2(actionType, coord.x, coord.y, evetKeyCode);
                    LogUtils.d(TAG,"cacheModeMapEvent cacheModeMapEvent2");
                    return true;
                }
            }
        }
        boolean result = sendMotionEvent(actionType, coord);
        if(result) {
            cacheModeMapEvent2(actionType, coord.x, coord.y, evetKeyCode);
            LogUtils.d(TAG,"cacheModeMapEvent2");
        }
        return result;
    }

    //For External keyboard's key
    protected boolean sendKeboardEvent(PointCoord coord, int actionType, int evetKeyCode) {
        LogUtils.e("HmcpVideoView", "sendKeboardEvent -----------:cleanFnModeMapEvent 0"+ evetKeyCode + " coord: " + coord+ " actionType" + actionType + " mTrackBallR==null\uff1a" + (mTrackBallR == null));
        boolean result = sendMotionEvent(actionType, coord);
        if(result) {
            cacheModeMapEvent2(actionType, coord.x, coord.y, evetKeyCode);
            LogUtils.d(TAG,"cacheModeMapEvent2");
        }
        return result;
    }

    protected void clearMapModeEvent2(int evetKeyCode) {
        this.mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, mapFnModeEventMap.get(evetKeyCode));
    }


    protected boolean sendMotionEvent(int actionType, PointCoord coord) {
        if(null != coord){
            sendMotionEvent(actionType, new AbsIjkVideoView.FPoint(coord.x, coord.y));
            return true;
        }
        return false;
    }

    protected boolean isGamePad(UsbDevice device) {
        boolean result = false;
        for (GamePadId id : __GAME_PAD_LIST) {
            if (id.vendorId == device.getVendorId() && id.productId == device.getProductId()) {
                result = true;
                break;
            }
        }
        if (!result) {
            for (int index = 0; index < device.getInterfaceCount(); index++) {
                if (device.getInterface(index).getInterfaceClass() == UsbConstants.USB_CLASS_HID) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
            sendInputDevice(2, 1);
        }

        if(this.morePointIsRun){
            return false;
        }

        // Check that the event came from a game controller
        if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK &&
                event.getAction() == MotionEvent.ACTION_MOVE) {
            if(!this.gamepadEventDetected){
                if(sendMessageToInstance("startGamePad:")){
                    this.gamepadEventDetected = true;
                }
            }
            sendInputDevice(3, 1);

            // Process all historical movement samples in the batch
            final int historySize = event.getHistorySize();

            // Process the movements starting from the
            // earliest historical position in the batch
            for (int i = 0; i < historySize; i++) {
                // Process the event at historical position i
                processJoystickInput(event, i);
            }
            processJoystickInput(event, -1);
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    protected void processJoystickInput(MotionEvent event, int historyPos) {
        InputDevice mInputDevice = event.getDevice();
        if (null == mInputDevice) {
            return;
        }

        float x = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_X, historyPos);
        float hatX = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_HAT_X, historyPos);
        float z = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_Z, historyPos);
        float y = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_Y, historyPos);
        float hatY = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_HAT_Y, historyPos);
        float rz = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_RZ, historyPos);
        if (mCurrentInputMode == 4) {
            String strEvent = String.format(
                    Locale.US, "mode map:%.4f:%.4f:%.4f:%.4f", x, y, hatX, hatY);

            LogUtils.d(TAG, "processJoystickInput: " + strEvent);
            // 左摇杆
            if(null != mTrackBallL){
                // 左摇杆放开了
                if(0 == x && 0 == y){
                    //左摇杆需要在松开后回到中心位置，可在服务端没有接收到相关数据时做延迟处理，如下。
                    if (mAxisStatus == 1) {
                        mAxisStatus = 2;

                        //ACTION_MOUSE_MOVE_TYPE下发
                        sendMotionEvent(3, mTrackBallL);

                        cancelTimer(mTrackBallTask);
                        mTrackBallTask = new TrackBallTask(Constants.TRACK_BALL_TASK_TIMER, Constants.TRACK_BALL_TASK_TIMER);
                        mTrackBallTask.start();
                    }
                }else{
                    // 首次点击左摇杆
                    if( mAxisStatus != 1){
                        LogUtils.d("ButtonMapp", "mAxisStatus == ACTION_DOWN_TYPE: " + strEvent);
                        if(!TrackBallUtil.distencePC(x, y) ){
                            String[] aa = TrackBallUtil.getPCdistence(x, y);
                            x = (Float.parseFloat(aa[0]));
                            y = Float.parseFloat(aa[1]);
                        }
                        if(mOrientation == ScreenOrientation.PORTRAIT){
                            sendMotionEvent(3, new AbsIjkVideoView.FPoint(mTrackBallL.x + (mTrackBallL.rx * y), mTrackBallL.y - (mTrackBallL.ry * x)));
                        }else{
                            sendMotionEvent(3, new AbsIjkVideoView.FPoint(mTrackBallL.x + (mTrackBallL.rx * x), mTrackBallL.y + (mTrackBallL.ry * y)));
                        }

                    }else if(TrackBallUtil.distencePC(x, y)){
                        sendMotionEvent(3, new AbsIjkVideoView.FPoint(mTrackBallL.x + (mTrackBallL.rx * x), mTrackBallL.y + (mTrackBallL.ry * y)));
                    }else {
                        String[] aa = TrackBallUtil.getPCdistence(x, y);
                        float xnew = Float.parseFloat(aa[0]);
                        float ynew = Float.parseFloat(aa[1]);
                        sendMotionEvent(3, new AbsIjkVideoView.FPoint(mTrackBallL.x + (mTrackBallL.rx * xnew), mTrackBallL.y + (mTrackBallL.ry * ynew)));
                    }
                }
            }


            //右摇杆
            if(null != mTrackBallR){
                // 右摇杆放开了
                if(0 == z && 0 == rz){
                    if (mAxisStatusR == 1) {
                        mAxisStatusR = 2;
                        if(mTrackBallRMove){
                            sendTrackBallRMove(false, z, rz);
                        }else {
                            sendMotionEvent(3, mTrackBallR);

                            sendMotionEvent(2, mTrackBallR);
                            cacheModeMapEvent(2,0,0, mTrackBallR);
                        }
                    }
                }else{
                    // 首次点击右摇杆
                    if( mAxisStatusR != 1){
                        mAxisStatusR = 1;
                        if(!mTrackBallRMove){
                            //ACTION_DOWN_TYPE下发
                            sendMotionEvent(1, mTrackBallR);
                            cacheModeMapEvent(1,0,0, mTrackBallR);
                        }else {
                            sendMotionEvent(1, mTrackBallR);
                            sendTrackBallRMove(true, z, rz);
                            cacheModeMapEvent(1,0,0, mTrackBallR);
                        }
                    }else{
                        if(0 == mTrackBallR.rx) {
                            LogUtils.d(TAG,"init mTrackBallR.rx");
                            mTrackBallR.rx = 0.18f;
                        }
                        if(0 == mTrackBallR.ry) {
                            LogUtils.d(TAG,"init mTrackBallR.ry");
                            mTrackBallR.ry = 0.18f;
                        }
                        if(mTrackBallRMove){
                            sendTrackBallRMove(true, z, rz);
                        }else {
                            sendMotionEvent(3,new AbsIjkVideoView.FPoint(mTrackBallR.x + (mTrackBallR.rx * z), mTrackBallR.y + (mTrackBallR.ry * rz)));
                        }
                    }
                }
            }


            //滚轮
            if(null != mTrackBallRZ && 0 != mTrackBallRZ.keyCode){
                if(0 != rz || 0 !=z){
                    if(!TrackBallUtil.distencePC(z, rz) ){
                        String[] aa = TrackBallUtil.getPCdistence(z, rz);
                        z = (Float.parseFloat(aa[0]));
                        rz = Float.parseFloat(aa[1]);
                    }
                    //鼠标滚轮灵敏度
                    mTrackBallRZ.x = (mTrackBallRZ.oX + (z * 0.06f));
                    mTrackBallRZ.y = (mTrackBallRZ.oY + (rz * 0.11f));
                    sendMotionEvent(3, new AbsIjkVideoView.FPoint(mTrackBallRZ.x, mTrackBallRZ.y));
                }
            }


            // 判断十字键
            mappingProcessDpad(hatX,hatY);
        }else if (mCurrentInputMode == 1 && mWebSocketManager != null){
            boolean isMoveL = false;
            if (mLastX != x) {
                isMoveL = true;
                mLastX = x;
            }
            if (mLastY != y) {
                isMoveL = true;
                mLastY = y;
            }
            boolean isMoveR = false;
            if (mLastZ != z) {
                isMoveR = true;
                mLastZ = z;
            }
            if (mLastRZ != rz) {
                isMoveR = true;
                mLastRZ = rz;
            }
            if(isMoveL || isMoveR) {
                String strEvent = String.format(
                        Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", x, y, z, rz);
                mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, strEvent);
                if(isMoveL) {
                    if(0 == x && 0 == y) {
                        downEventMap.remove("gamePadTrackBallL");
                    }else {
                        strEvent = String.format(
                                Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", 0f, 0f, z, rz);
                        downEventMap.put("gamePadTrackBallL", strEvent);
                    }

                }
                if(isMoveR){
                    if(0 == z && 0 == rz) {
                        downEventMap.remove("gamePadTrackBallR");
                    }else {
                        strEvent = String.format(
                                Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", x, y, 0f, 0f);
                        downEventMap.put("gamePadTrackBallR", strEvent);
                    }
                }
            }

            int isHatMove = 0;
            if (mLastHatX != hatX) {
                isHatMove = 1;
                mLastHatX = hatX;
            }
            if (mLastHatY != hatY) {
                isHatMove = 1;
                mLastHatY = hatY;
            }
            if(isHatMove != 0) {
                String strEvent = String.format(
                        Locale.US, "gamePad:ABS_HAT0X:%.4f", hatX);
                mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, strEvent);

                strEvent = String.format(
                        Locale.US, "gamePad:ABS_HAT0Y:%.4f", hatY);
                mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, strEvent);

                if (0== hatY && 0 == hatX) {
                    downEventMap.remove("gamePadABS");
                } else {
                    strEvent = "";
                    downEventMap.put("gamePadABS", strEvent);
                }
            }
        }
    }

    // 判断十字键
    protected void mappingProcessDpad(float hatX,float hatY){
        if(!TextUtils.isEmpty(mappingVersion)){
            int keyCode = 0;
            if (hatX > 0.5) {
                keyCode = 994;
            } else if (hatX < -0.5) {
                keyCode = 995;
            }
            if (hatY > 0.5) {
                keyCode = 996;
            } else if (hatY < -0.5) {
                keyCode = 997;
            }
            if (0 != keyCode) {
                if (0 != pointCode) {
                    processKey2(pointCode, 2);
                    pointCode = 0;
                }
                processKey2(keyCode, 1);
                pointCode = keyCode;
            } else {
                if (0 != pointCode) {
                    processKey2(pointCode, 2);
                    pointCode = 0;
                }
            }
        } else {
            if (null == mCurrentButtonMappings) {
                LogUtils.d(TAG, "mappingProcessDpad but mCurrentButtonMappings is null");
                return;
            }
            PointCoord tempCoord = null;
            if (hatX > 0.5) {
                tempCoord = mCurrentButtonMappings.buttonRight;
            } else if (hatX < -0.5) {
                tempCoord = mCurrentButtonMappings.buttonLeft;
            }
            if (hatY > 0.5) {
                tempCoord = mCurrentButtonMappings.buttonDown;
            } else if (hatY < -0.5) {
                tempCoord = mCurrentButtonMappings.buttonUp;
            }

            if (null != tempCoord) {
                if (null != mHatCoord) {
                    sendMotionEvent(2, mHatCoord);
                    mHatCoord = null;
                }
                sendMotionEvent(1, tempCoord);
                mHatCoord = tempCoord;
            } else {
                if (null != mHatCoord) {
                    sendMotionEvent(2, mHatCoord);
                    mHatCoord = null;
                }
            }
        }
    }

    public class TrackBallTask extends CountDownTimer {
        public TrackBallTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) { }

        @Override
        public void onFinish() {
            if (mAxisStatus == 2) {
                sendMotionEvent(2, mTrackBallL);
                cacheModeMapEvent(2,0,0, mTrackBallL);
                mAxisStatus = 0;
            }
        }
    }

    protected TrackBallRMoveThread moveThread;

    protected void sendTrackBallRMove(boolean isMove, float xf,float yf) {
        if(isMove){
            if(null == moveThread){
                moveThread = new TrackBallRMoveThread(mTrackBallR.x, mTrackBallR.y);
                moveThread.setMoveSp(xf,yf);
                moveThread.start();
            }else {
                moveThread.setMoveSp(xf,yf);
            }

        }else {
            if(null != moveThread){
                moveThread.setIsSend(false);
                moveThread = null;
            }
        }

    }

    protected static float getCenteredAxis(MotionEvent event,
                                           InputDevice device, int axis, int historyPos) {
        InputDevice.MotionRange range =
                device.getMotionRange(axis, event.getSource());

        // A joystick at rest does not always report an absolute position of
        // (0,0). Use the getFlat() method to determine the range of values
        // bounding the joystick axis center.
        if (range != null) {
            float flat = range.getFlat();
            float value =
                    historyPos < 0 ? event.getAxisValue(axis) :
                            event.getHistoricalAxisValue(axis, historyPos);

            // Ignore axis values that are within the 'flat' region of the
            // joystick axis center.

            if (Math.abs(value) > flat) {
                return value;
            }
        } else {
            return event.getAxisValue(axis);
        }
        return 0;
    }


    private void getContronResult(boolean result, String description) {
        if (!result) {
            controlFailed(description);
        }
        if (null != mOnContronListener) {
            mOnContronListener.contronResult(result, description);
        }
    }

}
