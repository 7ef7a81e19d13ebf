package com.privilin.hmcp.rtc.widgets;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.WindowManager;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.GetSwitchStreamTypeResult;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.PlayStreamPayload;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.business.BaseWebSocketManager;
import com.privilin.hmcp.business.GamePadManager;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnGetSwitchStreamTypeResultListener;
import com.privilin.hmcp.listeners.OnStreamTypeChangeListener;
import com.privilin.hmcp.utils.CountlyUtil;
import com.privilin.hmcp.utils.InputMethodUtil;
import com.privilin.hmcp.utils.KeyMapUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.widgets.HmcpHideEditText;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import org.webrtc.haima.HmFrameDelayInfo;

public abstract class BaseRtcVideoView extends IjkVideoView {

    private static final String TAG;

    protected boolean gamepadEventDetected;
    protected int mCurrentInputDevice;
    private ELivingCapabilityStatus mLivingCapabilityStatus;
    protected String mCoTurnUrl;
    private boolean isDelListen;
    private Handler mHmcpHandler;
    private String mEventContent;
    private HmcpHideEditText mHideView;
    protected DpadTimer dpadtimer;
    private OnStreamTypeChangeListener mOnStreamTypeChangeListener;
    protected String mappingVersion;

    @Override
    public void getSwitchStreamTypeResult() {
        if (!isBackground && mRequestManager != null){
            mRequestManager.getSwitchStreamTypeRequest(new OnGetSwitchStreamTypeResultListener() {
                @Override
                public void getSwitchStremTypeResult(GetSwitchStreamTypeResult getSwitchStreamTypeResult) {
                    int apkType = 3;
                    if (getSwitchStreamTypeResult.apkType != null){
                        if (getSwitchStreamTypeResult.apkType.equals("PooledWithRestart")){
                            apkType = 1;
                        }else if (getSwitchStreamTypeResult.apkType.equals("PooledWithoutRestart")){
                            apkType = 2;
                        }else if (getSwitchStreamTypeResult.apkType.equals("NotPooled")){
                            apkType = 3;
                        }
                    }
                    if (mOnStreamTypeChangeListener != null){
                        SwitchStreamTypeData switchStreamTypeData = new SwitchStreamTypeData();
                        switchStreamTypeData.mCloudId = mRequestManager.getCloudId();
                        switchStreamTypeData.type = "RTMP";
                        switchStreamTypeData.apkType = apkType;
                        switchStreamTypeData.playData = getSwitchStreamTypeResult.addressInfo;
                        switchStreamTypeData.resolutionId = getSwitchStreamTypeResult.addressInfo.resolution;
                        switchStreamTypeData.switchCode = 2;
                        switchStreamTypeData.extParam = getExtParam();
                        mOnStreamTypeChangeListener.onChange(switchStreamTypeData);
                        isChangeStreamType = true;
                        releaseNotStop();
                        isChangeStreamType = false;
                    }
                }
            });
        }
    }

    @Override
    public ELivingCapabilityStatus getLivingCapabilityStatus() {
        HmFrameDelayInfo info = mHmRtcAdapter.getFrameDelayInfo();
        if (info == null){
            return ELivingCapabilityStatus.UNKNOWN;
        }else {
            String codecName = info.getCodecName();
            if (TextUtils.isEmpty(codecName)){
                return ELivingCapabilityStatus.UNKNOWN;
            }
            if (codecName.toLowerCase().equals("h265")){
                return ELivingCapabilityStatus.UNSUPPORTED;
            }
        }
        return mLivingCapabilityStatus;
    }

    @Override
    public boolean isTurnOffVideo() {
        return turnOffVideo;
    }

    @Override
    public HmcpPlayerListener getHmcpPlayerListener() {
        return mListener;
    }

    @Override
    public ScreenOrientation getScreenOrientation() {
        return mOrientation;
    }

    @Override
    public void setScreenOrientation(ScreenOrientation orientation) {
        mOrientation = orientation;
    }

    @Override
    public int getBitRate() {
        return mBitRate;
    }

    @Override
    public ResolutionInfo getCurResolution() {
        return mCurResolution;
    }

    @Override
    public ResolutionInfo getSetResolution() {
        return mSetResolution;
    }

    @Override
    public ResolutionInfo getResolutionInfo() {
        return resolutionInfo;
    }

    @Override
    public HashMap<String, String> getMetaInfos() {
        return mMetaInfos;
    }

    @Override
    public List<TipsInfo> getTipsInfo() {
        return mTipsInfo;
    }

    @Override
    public IntroImageInfo getIntroImageInfo() {
        return mIntroImageInfo;
    }

    @Override
    public List<ResolutionInfo> getResolutionList() {
        return mResolutionList;
    }

    @Override
    public String getAppName() {
        return mAppName;
    }

    @Override
    public boolean isLoadingShow() {
        return mLodingShow;
    }

    @Override
    public void setLoadingShow(boolean loadingShow) {
        mLodingShow = loadingShow;
    }

    @Override
    public void setPlayerState(int playerState) {
        mPlayerState = playerState;
    }

    @Override
    public int getVideoLatency() {
        if (!isPlaying()) {
            return 0;
        }

        int delay = (videoViewDelayReportManager != null && videoViewDelayReportManager.getReportDelayInfo() != null) ? videoViewDelayReportManager.getReportDelayInfo().getNetDelay() : 0;
        return Math.max(0, delay);
    }

    @Override
    public void reportFinishInfo(int finishCode, String cid, String pkgName, String appChannel, String appVersion, String imei, String deviceId, String gameId) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("finishCode", finishCode);
        jsonObject.put("cid", cid);
        jsonObject.put("pkgName", pkgName);
        jsonObject.put("appChannel", appChannel);
        jsonObject.put("appVersion", appVersion);
        jsonObject.put("imei", imei);
        jsonObject.put("deviceId", deviceId);
        jsonObject.put("gameId", gameId);
        if (finishCode != 0 && cloudPlayInfo != null) {
            jsonObject.put("statusCode", cloudPlayInfo.toStatusCode());
        }
        CountlyUtil.recordEvent("15000", jsonObject.toJSONString());
    }

    @Override
    public String getCloudPlayStatusCode() {
        return cloudPlayInfo.toStatusCode();
    }

    private void setScreenBrightness(float screenBrightness) {
        try {
            WindowManager.LayoutParams lp = ((Activity) (getContext())).getWindow().getAttributes();
            lp.screenBrightness = screenBrightness;
            ((Activity) (getContext())).getWindow().setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendScreenBrightness() {
        if (Constants.SCREEN_BRIGHTNESS > 0.0F && Constants.SCREEN_BRIGHTNESS <= 1) {
            Message message = Message.obtain();
            message.what = 8;
            message.obj = Constants.SCREEN_BRIGHTNESS;
            mHmcpHandler.sendMessage(message);
        }

    }

    public float getScreenBrightness(Activity activity) {
        ContentResolver contentResolver = activity.getContentResolver();
        int defVal = 0;
        try {
            defVal = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
            LogUtils.i(TAG, "setLight.screenBrightness = " + defVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (float) defVal * (0 + 1) / 255.0F;
    }

    protected void onInputMessage(String msg) {
        LogUtils.i(TAG, "====onInputMessage=====" + msg);
        if (TextUtils.isEmpty(msg)) {
            LogUtils.e(TAG, "onInputMessage: no Message");
            return;
        }
        // 解析开启键盘指令
        if (msg.startsWith("IME:StartIM")) {
            if (!isStartIM) {
                initKeyboardListener();
                isStartIM = true;
            }
            try {
                String[] split = msg.split(":");
                if (split.length > 4) {
                    String keyboardTypeStr = split[3];
                    String keyboardOrientation = split[4];
                    if (!TextUtils.isEmpty(keyboardTypeStr)) {
                        LogUtils.i(TAG, "原 键盘类型:" + keyboardTypeStr);
                        LogUtils.i(TAG, "键盘方向:" + keyboardOrientation);

                        int keyboardType = Integer.parseInt(keyboardTypeStr);
                        // 去掉密码类的输入类型标志位
                        if ((keyboardType & 0x80) == 128) {
                            keyboardType = keyboardType ^ 0x80;
                        } else if ((keyboardType & 0x10) == 16) {
                            keyboardType = keyboardType ^ 0x10;
                        } else if ((keyboardType & 0x90) == 144) {
                            keyboardType = keyboardType ^ 0x90;
                        } else if ((keyboardType & 0xe0) == 224) {
                            keyboardType = keyboardType ^ 0xe0;
                        }
                        if (keyboardType == 0){
                            keyboardType = 1;
                        }
                        LogUtils.i(TAG, "去掉安全密码键盘后 键盘类型:" + keyboardType);
                        mHideView.setInputType(keyboardType);
                    }
                    if (!TextUtils.isEmpty(keyboardOrientation)) {
                        if (TextUtils.equals(keyboardOrientation, "0")) {
                            setScreenOrientationForKeyboard(ScreenOrientation.LANDSCAPE);
                        } else if (TextUtils.equals(keyboardOrientation, "3")) {
                            setScreenOrientationForKeyboard(ScreenOrientation.PORTRAIT);
                        }
                    }
                } else {
                    LogUtils.e(TAG, "键盘指令错误 StartIM command Error");
                }
                if (InputMethodUtil.isShowInput()) {
                    LogUtils.i(TAG, "保持键盘-键盘高度覆盖视频 百分比:" + mEventContent);
                    //如果键盘是出现的状态，重发高度
                    mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, mEventContent);
                }
                InputMethodUtil.showInput(mHideView);
                callbackLocalKeyboardShow();
            } catch (NumberFormatException e) {
                e.printStackTrace();
                LogUtils.e(TAG, "开启键盘命令异常:" + msg);
            }
        } else if (msg.startsWith("stopIM")) {
            InputMethodUtil.hideInput();
        }
    }

    protected void sendInputDevice(int inputDevice, int source) {
        LogUtils.d(TAG, "sendInputDevice: " + inputDevice + " mCurrentInputDevice:" + mCurrentInputDevice + " mListener != null:" + (mListener != null));
        if ((mCurrentInputDevice != inputDevice) && mListener != null) {
            mListener.onInputDevice(inputDevice, source);
            mCurrentInputDevice = inputDevice;
        }
    }

    @Override
    public void disconnectWSTest() {
        if (mWebSocketManager != null) {
            mWebSocketManager.disconnect2Instance();
            mVInputUrl += "abc";
            if (!SASS_SERVER_MAINTENANCE && mPlayerState != 5) {
                resetState();
                refreshStoken(0, "InstanceSocket connect lost", false);
                LogUtils.d(TAG, "refresh token");
            }
        }
    }

    @Override
    public String getStreamingDomain() {
        if (!TextUtils.isEmpty(mCoTurnUrl)) {
            String[] items = mCoTurnUrl.split(":");
            if (items.length == 3) {
                return items[1];
            } else if (items.length > 1) {
                return mCoTurnUrl.replace(items[0] + ":", "").replace(":" + items[items.length - 1], "");
            }
        }
        return null;
    }

    @Override
    public void setStreamTypeChangeListener(OnStreamTypeChangeListener listener) {
        mOnStreamTypeChangeListener = listener;
    }

    @Override
    public void changeStreamType(int type, PlayStreamPayloadData mData) {
        if (mRequestManager != null){
            SwitchStreamTypeData switchStreamTypeData = new SwitchStreamTypeData();
            switchStreamTypeData.mCloudId = mRequestManager.getCloudId();
            switchStreamTypeData.type = "RTMP";
            switchStreamTypeData.apkType = type;
            switchStreamTypeData.playData = mData;
            switchStreamTypeData.resolutionId = mData.resolution;
            switchStreamTypeData.cloudPlayInfo = new CloudPlayInfo();
            switchStreamTypeData.cloudPlayInfo.syncStatus(cloudPlayInfo);
            switchStreamTypeData.extParam = getExtParam();
            mOnStreamTypeChangeListener.onChange(switchStreamTypeData);
            isChangeStreamType = true;
            releaseNotStop();
            isChangeStreamType = false;
        }
    }

    @Override
    public void loadSwitchStreamTypeData(SwitchStreamTypeData switchStreamTypeData) {
        curCloudServiceState = 2;
        this.switchStreamTypeData = switchStreamTypeData;
        if (switchStreamTypeData != null && switchStreamTypeData.cloudPlayInfo != null && cloudPlayInfo != null) {
            cloudPlayInfo.syncStatus(switchStreamTypeData.cloudPlayInfo);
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
        mFrameDataProxy.setHmFrameCallback(null);
        mFrameDataProxy.reset();
    }

    /**
     * 发送录制数据到连接游戏区服服务器
     *
     * @param msg data
     */
    @Override
    protected void sendWsMessageRecord(byte[] msg) {
        BaseWebSocketManager.WebSocketType type = BaseWebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER;
        if (mWebSocketManager != null && mWebSocketManager.isConnect(type)) {
            mWebSocketManager.sendBinaryMessage(type, msg);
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
        if (Build.VERSION.SDK_INT >= 16) {
            InputManager inputManager = (InputManager) getContext().getSystemService(Context.INPUT_SERVICE);
            int[] ids = inputManager.getInputDeviceIds();
            for (int i = 0, length = ids.length; i < length; i++) {
                InputDevice device = inputManager.getInputDevice(ids[i]);
                if (isJoystick(device)) {
                    return true;
                }
            }
            return false;
        } else {
            return hidDeviceInsert();
        }
    }


    protected boolean isJoystick(InputDevice device) {
        if (device == null) {
            LogUtils.d(TAG, "isJoystick: InputDevice is null");
            return false;
        }
        LogUtils.d(TAG, "isJoystick: " + device.getName() + ", source: " + device.getSources());
        boolean is = (device.getSources() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
        return is;
    }


    protected boolean hidDeviceInsert() {
        UsbManager manager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : manager.getDeviceList().values()) {
            LogUtils.i(TAG, String.format(Locale.US, "hidDeviceInser inserted device: %s", device.toString()));
            if (isGamePad(device)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKeyDown -----------: " + keyCode + ", " + event.getKeyCode() + "\n event: " + event.getKeyCharacterMap() + "\n characters: " + event.getCharacters() + "\n unicode: " + event.getUnicodeChar()+"\n source: "+event.getSource()+"\n string: "+event.toString()+"\n scan: "+event.getScanCode()+"\n number: "+event.getNumber());
        if (mCurrentInputMode == 4) {
            if (!KeyEvent.isGamepadButton(keyCode)) {
                return false;
            }
            if (!gamepadEventDetected) {
                gamepadEventDetected = sendMessageToInstance("startGamePad:");
            }
            LogUtils.e(TAG, "onKeyDown -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
            mappingProcessKey(event, 1);
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            isDelListen = false;
        }
        if (interceptKey(keyCode)) {
            return false;
        }
        int funCode = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
        if (funCode != 0) {
            sendKeyboardEvent("keyDown", funCode);
        } else {
            sendKeyboardEvent("1", KeyEvent.keyCodeToString(event.getKeyCode()));
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKeyUp -----------: " + keyCode);
        if (mCurrentInputMode == 4) {
            if (!KeyEvent.isGamepadButton(keyCode)) {
                return false;
            }
            if (!gamepadEventDetected) {
                if (sendMessageToInstance("startGamePad:")) {
                    gamepadEventDetected = true;
                }
            }
            LogUtils.e(TAG, "onKeyup -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
            mappingProcessKey(event, 2);
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            isDelListen = true;
        }
        if (interceptKey(keyCode)) {
            return false;
        }
        int funCode = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
        if (funCode != 0) {
            sendKeyboardEvent("keyUp", funCode);
        } else {
            sendKeyboardEvent("0", KeyEvent.keyCodeToString(event.getKeyCode()));
        }
        return false;
    }

    private boolean isRtcValidate(PlayStreamPayload playStreamPayload) {
        if (playStreamPayload == null){
            return false;
        }
        PlayStreamPayloadData data = playStreamPayload.data;
        if (data == null || data.webRtcInfo == null){
            return false;
        }
        String signalUrl = data.webRtcInfo.signalUrl;
        String coTurnUrl = data.webRtcInfo.coTurnUrl;
        String roomId = data.webRtcInfo.roomId;
        if (TextUtils.isEmpty(signalUrl) || TextUtils.isEmpty(coTurnUrl) || TextUtils.isEmpty(roomId)) {
            return false;
        }
        return true;
    }

    protected void startDpadTimer(int action, PointCoord coord) {
        LogUtils.e(TAG, "===startTimer ====");
        if (dpadtimer == null) {
            dpadtimer = new DpadTimer(80L, 20L, action, coord);
            dpadtimer.start();
        }
    }

    protected void cleanDpadTimer() {
        if (dpadtimer != null) {
            LogUtils.e("mTimeOutTask", "cleanTimer");
            dpadtimer.cancel();
            dpadtimer = null;
        }
    }


    /**
     * 发送消息给实例
     *
     * @param message 发送的文本消息
     * @return 是否已发送
     */
    protected boolean sendMessageToInstance(String message) {
        if ("startGamePad:".equals(message)) {
            CountlyUtil.recordEvent("13001", "1");
        } else {
            CountlyUtil.recordEvent("13001", "0");
        }
        if (mWebSocketManager != null) {
            mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, message);
            return true;
        }
        return false;
    }

    protected void mappingProcessKey(KeyEvent event,int keyCode){
        LogUtils.e(TAG, "onKeyDown -----------:mappingProcessKey  mappingVersion"+mappingVersion);
        if (TextUtils.isEmpty(mappingVersion)){
            processKey(event,keyCode);
        }else {
            processKey2(event,keyCode);
        }

    }
}
