package com.privilin.hmcp.rtmp.widgets;
import android.content.Context;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyEvent;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.PlayStreamPayload;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.business.BaseWebSocketManager;
import com.privilin.hmcp.business.GamePadManager;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.OnStreamTypeChangeListener;
import com.privilin.hmcp.utils.CountlyUtil;
import com.privilin.hmcp.utils.InputMethodUtil;
import com.privilin.hmcp.utils.KeyMapUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.widgets.HmcpHideEditText;
import com.privilin.hmcp.widgets.inner.AbsIjkVideoView;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 播放控件
 */
public abstract class BaseRtmpVideoView extends IjkVideoView {
    public static CloudPlayInfo cloudPlayInfo;
    private static final String TAG;
    protected String mVideoUrl;

    protected ConcurrentHashMap<Integer, PointCoord> mappingEventMap;
    //手柄按键映射
    protected ButtonMappings mCurrentButtonMappings;

    protected PointCoord mTrackBallL, mTrackBallR, mTrackBallRZ;

    protected PointCoord buttonDirection;
    private OnStreamTypeChangeListener mOnStreamTypeChangeListener;
    protected String mappingVersion;
    //是否已通知实例开启手柄
    protected boolean gamepadEventDetected;



    private String mEventContent;

    protected int mCurrentInputDevice;
    private HmcpHideEditText mHideView;
    private boolean isDelListen;//处理安全密码键盘backspace

    protected boolean mFnDown;//是否按了fn键

    protected void onInputMessage(String msg) {
        LogUtils.i(TAG, "====onInputMessage=====" + msg);

        if (TextUtils.isEmpty(msg)) {
            LogUtils.e(TAG, "onInputMessage: no Message");
            return;
        }

        if (msg.startsWith("IME:StartIM")) {//开启键盘

            if (!isStartIM) {//是否开启监听
                initKeyboardListener();
                isStartIM = true;
            }

            try {
                String[] s1 = msg.split(":");
                if (s1.length > 4) {
                    String type = s1[3];
                    String direction = s1[4];

                    if (!TextUtils.isEmpty(type)) {
                        LogUtils.i(TAG, "原 键盘类型" + ":" + type);
                        LogUtils.i(TAG, "键盘方向" + ":" + direction);
                        int inputType = Integer.parseInt(type);//去掉流服务给的安全密码键盘标志位
                        if ((inputType & 0x80) == 0x80) {
                            inputType ^= 0x80;
                        } else if ((inputType & 0x10) == 0x10) {
                            inputType ^= 0x10;
                        } else if ((inputType & 0x90) == 0x90) {
                            inputType ^= 0x90;
                        } else if ((inputType & 0xe0) == 0xe0) {
                            inputType ^= 0xe0;
                        }
                        if (inputType == 0) {//安全密码键盘无解 就使用全键盘
                            inputType = 1;
                        }
                        LogUtils.i(TAG, "去掉安全密码键盘后 键盘类型" + ":" + inputType);
                        mHideView.setInputType(inputType);
                    }


                    if (!TextUtils.isEmpty(direction)) {
                        if (TextUtils.equals(direction, "0")) {//横屏
                            setScreenOrientationForKeyboard(ScreenOrientation.LANDSCAPE);
                        } else if (TextUtils.equals(direction, "3")) {//竖屏
                            setScreenOrientationForKeyboard(ScreenOrientation.PORTRAIT);
                        }
                    }

                } else {
                    LogUtils.e(TAG, "键盘指令错误 StartIM command Error");
                }


                //支持重连键盘高度保持
                if (InputMethodUtil.isShowInput()) {
                    LogUtils.i(TAG, "保持键盘-键盘高度覆盖视频 百分比:" + mEventContent);
                    mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, mEventContent);
                }

                InputMethodUtil.showInput(mHideView);

                callbackLocalKeyboardShow();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(TAG, "开启键盘命令异常:" + msg);
            }
        } else if (msg.startsWith("stopIM")) {//关闭键盘
            InputMethodUtil.hideInput();
        }
    }

    protected void sendInputDevice(int source, int deviceId) {
        LogUtils.d(TAG, "sendInputDevice: " + source + " mCurrentInputDevice:" + mCurrentInputDevice + " mListener != null:" + (mListener != null));
        if (mCurrentInputDevice != source) {
            if (mListener != null) {
                mListener.onInputDevice(source, deviceId);
                mCurrentInputDevice = source;
            }
        }
    }


    @Override
    public void disconnectWSTest() {
        if (mWebSocketManager != null) {
            mWebSocketManager.disconnect2Instance();
            mVInputUrl = mVInputUrl + "abc";
            //如果当前连接为维护模式，则不断开SDK之间的连接
            if (!SASS_SERVER_MAINTENANCE) {
                //如果当前状态为停止状态，则不进行断开连接的操作
                if (mPlayerState != 5) {
                    resetState();
                    refreshStoken(0, "InstanceSocket connect lost", false);
                    LogUtils.d(TAG, "refresh token");
                }
            }
        }
    }


    /**
     * 获取流域名
     *
     * @return 流域名
     */
    @Override
    public String getStreamingDomain() {
        if (!TextUtils.isEmpty(mVideoUrl)) {
            try {
                return Uri.parse(mVideoUrl).getHost();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 设置流类型变化监听器
     *
     * @param listener 监听器
     */
    @Override
    public void setStreamTypeChangeListener(OnStreamTypeChangeListener listener) {
        mOnStreamTypeChangeListener = listener;
    }


    /**
     * 改变流类型
     *
     * @param apkId    apk类型
     * @param resultRP 播放流数据
     */

    @Override
    public void changeStreamType(final int apkId, final PlayStreamPayloadData resultRP) {
        if (mRequestManager != null) {
            SwitchStreamTypeData switchStreamTypeData = new SwitchStreamTypeData();
            switchStreamTypeData.type = "WEBRTC";
            switchStreamTypeData.apkType = apkId;
            switchStreamTypeData.playData = resultRP;
            switchStreamTypeData.resolutionId = resultRP.resolution;
            switchStreamTypeData.cloudPlayInfo = new CloudPlayInfo();
            switchStreamTypeData.cloudPlayInfo.syncStatus(cloudPlayInfo);
            switchStreamTypeData.extParam = getExtParam();

            mOnStreamTypeChangeListener.onChange(switchStreamTypeData);
            //用于标识是来自SDK内部的releaseNotStop调用
            isChangeStreamType = true;
            releaseNotStop();
            isChangeStreamType = false;
        }
    }

    @Override
    public void loadSwitchStreamTypeData(SwitchStreamTypeData switchStreamTypeData) {
        curCloudServiceState = 2;
        this.switchStreamTypeData = switchStreamTypeData;
        if (switchStreamTypeData!=null) {
            setExtParam(switchStreamTypeData.extParam);
        }
        if(switchStreamTypeData!=null&& switchStreamTypeData.cloudPlayInfo!=null){
            if(cloudPlayInfo!=null){
                cloudPlayInfo.syncStatus(switchStreamTypeData.cloudPlayInfo);
            }
        }
    }


    @Override
    public void releaseNotStop() {
        cancelRefreshStokenTask();
        stopRomRecord();
        disconnectWebSocket();
        cleanTimer();
        stopPlay();
        resetState();
    }

    /**
     * 通过WS发送录屏文件
     *
     * @param bytes 录屏总数据
     */
    @Override
    protected void sendWsMessageRecord(byte[] bytes) {
        BaseWebSocketManager.WebSocketType type = BaseWebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER;
        if (mWebSocketManager != null && mWebSocketManager.isConnect(type)) {
            mWebSocketManager.sendBinaryMessage(type, bytes);
        }
    }

    private void onInstanceConnected() {
        if (joyStickInsert()) {
            sendMessageToInstance("startGamePad:");
            gamepadEventDetected = true;
        }
        GamePadManager.getInstance().sendStartAllGamepad(mWebSocketManager, mAppContext);
    }

    protected boolean joyStickInsert() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            InputManager im = (InputManager) getContext().getSystemService(Context.INPUT_SERVICE);
            int[] deviceIds = im.getInputDeviceIds();
            final int len = deviceIds.length;
            for (int i = 0; i < len; i++) {
                InputDevice dev = im.getInputDevice(deviceIds[i]);
                if (isJoystick(dev)) {
                    return true;
                }
            }
        } else {
            // Fall back to scanning USB devices
            return this.hidDeviceInsert();
        }
        return false;
    }

    protected boolean isJoystick(InputDevice dev) {
        if (dev == null) {
            LogUtils.d(TAG, "isJoystick: InputDevice is null");
            return false;
        }
        LogUtils.d(TAG, "isJoystick: " + dev.getName() + ", source: " + dev.getSources());

        return (dev.getSources() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }

    protected boolean hidDeviceInsert() {
        UsbManager manager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        UsbDevice device;
        while (deviceIterator.hasNext()) {
            device = deviceIterator.next();
            LogUtils.i(TAG, String.format(Locale.US, "hidDeviceInser inserted device: %s", device.toString()));
            if (this.isGamePad(device)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 监听按键按下事件
     *
     * @param keyCode 按键
     * @param event   按键事件
     * @return 是否拦截事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKeyDown -----------: " + keyCode + ", " + event.getKeyCode() +
                "\n event: " + event.getKeyCharacterMap() +
                "\n characters: " + event.getCharacters() +
                "\n unicode: " + event.getUnicodeChar() +
                "\n source: " + event.getSource() +
                "\n string: " + event.toString() +
                "\n scan: " + event.getScanCode() +
                "\n number: " + event.getNumber());
        if (mCurrentInputMode == 4) {
            if (KeyEvent.isGamepadButton(keyCode)) {
                if (!gamepadEventDetected) {
                    gamepadEventDetected = sendMessageToInstance("startGamePad:");
                }
                LogUtils.e(TAG, "onKeyDown -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
                mappingProcessKey(event, 1);
                return false;
            }

            return false;
        }


        //处理安全密码键盘的删除键
        if (keyCode == 67) { //del
            isDelListen = false;
        }



        if (interceptKey(keyCode)) {//是否拦截事件
            return false;
        }


        int key = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
        if (key != 0) {
            sendKeyboardEvent("keyDown", key);
        } else {
            String content = KeyEvent.keyCodeToString(event.getKeyCode());
            sendKeyboardEvent("1", content);
        }

        return false;
    }

    /**
     * 监听按键抬起事件
     *
     * @param keyCode 按键
     * @param event   按键事件
     * @return 是否拦截事件
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKeyUp -----------: " + keyCode);

        if (mCurrentInputMode == 4) {
            if (KeyEvent.isGamepadButton(keyCode)) {
                if (!gamepadEventDetected) {
                    boolean sendStartGamePadResult = sendMessageToInstance("startGamePad:");
                    if (sendStartGamePadResult) {
                        gamepadEventDetected = true;
                    }
                }
                LogUtils.e(TAG, "onKeyup -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
                mappingProcessKey(event, 2);
                return false;
            }

            return false;
        }


        //处理安全密码键盘的删除键
        if (keyCode == 67) { //del
            isDelListen = true;
        }



        if (interceptKey(keyCode)) {//是否拦截事件
            return false;
        }


        int key = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
        if (key != 0) {
            sendKeyboardEvent("keyUp", key);
        } else {
            String content = KeyEvent.keyCodeToString(event.getKeyCode());
            sendKeyboardEvent("0", content);
        }

        return false;
    }

    private boolean isRtmpValidate(PlayStreamPayload payload) {
        if (payload == null) {
            return false;
        }
        PlayStreamPayloadData data = payload.data;
        if (data == null) {
            return false;
        }
        return !TextUtils.isEmpty(data.videoUrl) && !TextUtils.isEmpty(data.audioUrl)
                && !TextUtils.isEmpty(data.inputUrl);
    }

    protected void startDpadTimer(int action, PointCoord point) {
        LogUtils.e(TAG, "===startTimer ====");
        if (dpadtimer == null) {
            dpadtimer = new DpadTimer(80, 20, action, point);
            dpadtimer.start();
        }
    }

    /*
     * 清除定时器
     */
    protected void cleanDpadTimer() {
        if (dpadtimer != null) {
            LogUtils.e("mTimeOutTask", "cleanTimer");
            dpadtimer.cancel();
            dpadtimer = null;
        }
    }

    /**
     * 倒计时
     */
    protected DpadTimer dpadtimer;

    protected boolean sendMessageToInstance(String pressKey) {
        if ("startGamePad:".equals(pressKey)) {
            CountlyUtil.recordEvent("13001", "1");
        } else {
            CountlyUtil.recordEvent("13001", "0");
        }
        if (mWebSocketManager != null) {
            mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, pressKey);
            return true;
        }
        return false;
    }

    protected void mappingProcessKey(KeyEvent event, int action) {
        LogUtils.e(TAG, "onKeyDown -----------:mappingProcessKey  mappingVersion" + mappingVersion);
        if (TextUtils.isEmpty(mappingVersion)) {
            processKey(event, action);
        } else {
            processKey2(event, action);
        }
    }

    /**
     * 按手柄映射处理按键
     *
     * @param event  按键事件
     * @param action 1按下 2抬起
     */

    public boolean processKey(KeyEvent event, int action) {
        if (event.getRepeatCount() != 0) {
            return false;
        }

        if (mCurrentButtonMappings == null) {
            return false;
        }
        int keyCode = event.getKeyCode();

        if (mCurrentButtonMappings.buttonFn == keyCode) {
            if (action == 1) {
                mFnDown = true;
            } else {
                mFnDown = false;
            }
            return true;
        }
        PointCoord point = getMapPointCoord(keyCode);


        if (point == null) {
            return false;
        }

        if (point != null && mTrackBallR == null) {
            if (action == 1) {
                if (mTrackBallRZ.keyCode == 0) {
                    mTrackBallRZ.oX = point.x;
                    mTrackBallRZ.oY = point.y;
                    mTrackBallRZ.x = point.x;
                    mTrackBallRZ.y = point.y;
                    mTrackBallRZ.keyCode = keyCode;
                }
            } else if (action == 2) {
                if (mTrackBallRZ.keyCode == keyCode) {
                    mTrackBallRZ.keyCode = 0;

                    sendMotionEvent(action, new AbsIjkVideoView.FPoint(mTrackBallRZ.x, mTrackBallRZ.y));
                    cacheModeMapEvent(action, mTrackBallRZ.x, mTrackBallRZ.y, null);
                    return true;
                }
            }
        }


        boolean success = sendMotionEvent(action, point);

        if (success) {
            cacheModeMapEvent(action, point.x, point.y, null);
        }

        return success;

    }

    protected PointCoord getMapPointCoord(int keyCode) {
        PointCoord point = null;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_B:
                point = mCurrentButtonMappings.buttonB;
                break;
            case KeyEvent.KEYCODE_BUTTON_A:
                point = mCurrentButtonMappings.buttonA;
                break;
            case KeyEvent.KEYCODE_BUTTON_X:
                point = mCurrentButtonMappings.buttonX;
                break;
            case KeyEvent.KEYCODE_BUTTON_Y:
                point = mCurrentButtonMappings.buttonY;
                break;
            case KeyEvent.KEYCODE_BUTTON_L1:
                point = mCurrentButtonMappings.buttonL1;
                break;
            case KeyEvent.KEYCODE_BUTTON_L2:
                point = mCurrentButtonMappings.buttonL2;
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                point = mCurrentButtonMappings.buttonR1;
                break;
            case KeyEvent.KEYCODE_BUTTON_R2:
                point = mCurrentButtonMappings.buttonR2;
                break;
            //十字键使用自定义键值
            case 997:
                point = mCurrentButtonMappings.buttonUp;
                break;
            case 996:
                point = mCurrentButtonMappings.buttonDown;
                break;
            case 995:
                point = mCurrentButtonMappings.buttonLeft;
                break;
            case 994:
                point = mCurrentButtonMappings.buttonRight;
                break;
        }
        return point;
    }


    protected boolean MappingEventMapIsEmpty() {
        if (mappingEventMap == null) {
            return true;
        }
        if (mappingEventMap.isEmpty()) {
            return true;
        }
        return false;
    }

    protected void cacheModeMapEvent(int action, float x, float y, PointCoord point) {
        String key = "" + x + y;
        String value = "";
        if (action == 1) {
            if (point == null) {
                value = String.format(Locale.US, "mouse:%d:%.4f,%.4f", 2, x, y);
                mapModeEventMap.put(key, value);
            } else if (point == buttonDirection) {
                mapModeEventMap.put("dpadDirection", key);
            } else if (point == mTrackBallL) {
                mapModeEventMap.put("trackBallL", key);
            } else if (point == mTrackBallR) {
                mapModeEventMap.put("trackBallR", key);
            }
        } else if (action == 2) {
            if (point == null) {
                mapModeEventMap.remove(key);
            } else if (point == buttonDirection) {
                mapModeEventMap.remove("dpadDirection");
            } else if (point == mTrackBallL) {
                mapModeEventMap.remove("trackBallL");
            } else if (point == mTrackBallR) {
                mapModeEventMap.remove("trackBallR");
            }
        }
    }

    protected void cacheModeMapEvent2(int action, float x, float y, int keycode) {
        if (action == 1) {
            String value = String.format(Locale.US, "mouse:%d:%.4f,%.4f", 2, x, y);
            mapFnModeEventMap.put(keycode, value);
        } else if (action == 2) {
            mapFnModeEventMap.remove(Integer.valueOf(keycode));
        }
    }

    public boolean processKey2(KeyEvent event, int action) {

        if (event.getRepeatCount() != 0) {
            return false;
        }

        if (MappingEventMapIsEmpty()) {
            return false;
        }

        int keyCode = event.getKeyCode();

        PointCoord point = mappingEventMap.get(keyCode);
        if (point == null) {
            return false;
        }


        if (point != null && point.isFn) {
            if (action == 1) {
                mFnDown = true;
                fnList.add(keyCode);
            } else {
                if (fnList.size() > 0 && fnList.get(0) == keyCode) {
                    fnList.remove(0);
                    cleanFnModeMapEvent(keyCode, true);
                }
                if (fnList.isEmpty()) {
                    mFnDown = false;
                }
            }

            return false;
        }


        int multiple = 1000;
        int i = fnList.size();
        boolean indexExeCut = false;
        if (action == 1) {
            if (mFnDown) {
                //组合键：fn键值 * 1000 + 按键键值
                for (; i > 0; i--) {
                    int indexTemp = fnList.get(i - 1);
                    int index = indexTemp * multiple + keyCode;
                    if (mappingEventMap.containsKey(index)) {
                        point = mappingEventMap.get(index);
                        if (point.pointList != null && point.pointList.size() > 0 && !morePointIsRun) {
                            sendMorePointEvent(point, action);
                        } else {
                            if (!morePointIsRun) {
                                sendMappingEvent(point, action, index);
                                indexExeCut = true;
                            }

                        }
                    }
                }
                if (!indexExeCut && !morePointIsRun) {
                    sendMappingEvent(point, action, keyCode);
                }
            } else {
                if (point.pointList != null && point.pointList.size() > 0 && !morePointIsRun) {
                    sendMorePointEvent(point, action);
                } else {
                    if (!morePointIsRun) {
                        sendMappingEvent(point, action, point.keyCode);
                    }
                }
            }

        } else {
            if (!morePointIsRun) {
                cleanFnModeMapEvent(keyCode, false);
            }

        }

        return false;
    }

    public void processKey2(int keyCode, int action) {
        KeyEvent event = new KeyEvent(action, keyCode);

        processKey2(event, action);
    }

    public boolean sendMorePointEvent(PointCoord pointCoord, int action) {
        boolean success = false;
        if (action == 1) {
            setMorePointIsRun(true);
            for (String key : mapModeEventMap.keySet()) {
                clearMapModeEvent(key);
            }
            mapModeEventMap.clear();

            for (int i : mapFnModeEventMap.keySet()) {
                clearMapModeEvent2(i);
            }
            mapFnModeEventMap.clear();

            MorePointThread morePointThread = new MorePointThread(pointCoord);
            morePointThread.start();
        }
        return success;
    }


}
