/*
 * Adds shared helpers to BaseIjkVideoView. It sends game info over the message channel when the
 * cloud id changes, connects and disconnects the transfer and instance sockets through
 * mWebSocketManager, and sorts key events into remote-control or mouse/keyboard input.
 * sendProtoDataGameInfo depends on state set elsewhere: isStreamAddOk must be true and
 * mRequestManager must be non-null. lastCloudId remembers the last cid sent so the same cid is not
 * sent again. mTransferHelper is created lazily by getTransferDelegate before the transfer
 * connection uses it.
 */
package com.privilin.hmcp.widgets.inner;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.beans.ProtoDataGameInfo;
import com.privilin.hmcp.business.BaseWebSocketManager;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.eldero.cas.utils.LogUtils;

import org.json.JSONException;

/**
 * @Description: IjkVideo SDK代码 for hmcp sdk
 */
public abstract class PlatformAbsIjkVideoView extends BaseIjkVideoView {
    private static final String TAG = PlatformAbsIjkVideoView.class.getSimpleName();
    protected TransferHelper mTransferHelper = null;
    /**
     * Only read in this class. sendProtoDataGameInfo sends nothing while it is false.
     */
    protected boolean isStreamAddOk = false;
    /**
     * Starts empty and changes only when a send is attempted, so a repeated cid is skipped.
     */
    public String lastCloudId = "";
    /**
     * Recomputed on every qualifying call and otherwise used only in log lines.
     */
    private boolean isCloudChange = false;

    public PlatformAbsIjkVideoView(@NonNull Context context) {
        super(context);
    }
    public PlatformAbsIjkVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    public PlatformAbsIjkVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlatformAbsIjkVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    protected void sendProtoDataGameInfo(){
        // Returns before the log below, because that log reads from mRequestManager.
        if(null == mRequestManager) {
            LogUtils.d(TAG,"----sendProtoDataGameInfo fail, mRequestManager is null");
            return;
        }
        LogUtils.d(TAG,"----sendProtoDataGameInfo---"
                + "isStreamAddOk:" + isStreamAddOk
                + ",lastCloudId:" + lastCloudId
                + ",mRequestManager.isCloudIdChange():" + mRequestManager.isCloudIdChange()
                + ",isCloudChange:" + isCloudChange);
        if("tv".equals("tv") && (mRequestManager != null)
                && isStreamAddOk) {
            // A null game info ends the call without touching lastCloudId, so a later call can
            // still send.
            ProtoDataGameInfo protoDataGameInfo = mRequestManager.getProtoDataGameInfo();
            if(null == protoDataGameInfo) {
                LogUtils.d(TAG,"----sendProtoDataGameInfo---failed, cause ProtoDataGameInfo is null");
                return;
            }
            // Only the access-type socket is checked. Other socket types do not matter for this
            // send.
            boolean isWebConnected = (mWebSocketManager != null) && (mWebSocketManager.isConnect(BaseWebSocketManager.WebSocketType.TYPE_ACCESS));
            //如果这次的cloudId不等上次且云端有差异化，则发送消息
            isCloudChange = !TextUtils.isEmpty(protoDataGameInfo.cid)
                            && !protoDataGameInfo.cid.equals(lastCloudId)
                            && mRequestManager.isCloudIdChange();
            // isCloudChange needs a non-empty cid that differs from lastCloudId and a request
            // manager reporting a change. For example, lastCloudId "" with cid "c1" gives true; a
            // second call with cid "c1" gives false; an empty cid always gives false.
            LogUtils.d(TAG, "----sendProtoDataGameInfo---"
                    + "isStreamAddOk:" + isStreamAddOk
                    + ",lastCloudId:" + lastCloudId
                    + ",mRequestManager.isCloudIdChange():" + mRequestManager.isCloudIdChange()
                    + ",isCloudChange:" + isCloudChange
                    + ",mCloudId:" + protoDataGameInfo.cid);
            // If the socket is down, lastCloudId stays unchanged, so the same cid is tried again
            // on the next call.
            if (isCloudChange && isWebConnected
                    && isStreamAddOk) {
                // Set before the result arrives. If the send fails, the same cid is still not sent
                // again.
                lastCloudId = protoDataGameInfo.cid;
                // The game info is serialized with fastjson and sent as PAY_TYPE, and the result
                // comes back through the listener.
                sendMessage(JSONObject.toJSONString(protoDataGameInfo), MessageType.PAY_TYPE, new OnSendMessageListener() {
                    @Override
                    public void result(boolean isSendSuccess, String mid) {
                        LogUtils.d(TAG,"----sendProtoDataGameInfo---success:" + isSendSuccess + ",mid:" + mid + ",cId:" + lastCloudId);
                        // Uses org.json by full name because the fastjson JSONObject is imported.
                        // A success with mid "m1" builds {"status":true,"mid":"m1"}. A null mid
                        // removes that key.
                        org.json.JSONObject pay_obj = new org.json.JSONObject();
                        try {
                            pay_obj.put("status", isSendSuccess);
                            pay_obj.put("mid", mid);
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "----sendProtoDataGameInfo---" + Log.getStackTraceString(e));
                        }
                        // Code 200 is used even when isSendSuccess is false, so the "status" field
                        // is what carries the outcome.
                        UiMessageSend(getCallbackData(200, pay_obj.toString()));
                    }
                });
            }
        }
    }
    /**
     * 连接转发服务器
     *
     * @param transferToken
     */
    protected void connectTransferServer(String transferToken) {
        // Does nothing if there is no socket manager or the token is empty.
        LogUtils.i(TAG, "==== connect Transfer Server ====");
        if (mWebSocketManager != null) {
            if (!TextUtils.isEmpty(transferToken)) {
                if (null == mTransferHelper) {
                    // Creates the helper on first use so that the same mTransferHelper goes to
                    // connect2Transfer on every connection.
                    getTransferDelegate();
                }
                mWebSocketManager.connect2Transfer(transferToken, mTransferHelper);
            }
        }
    }

    /**
     * 转发服务器 前后台控制
     *
     * @param isBack
     */
    protected void setTransferBack(boolean isBack) {
        // Does nothing until a transfer helper exists, for example before the first
        // connectTransferServer call.
        if (mTransferHelper != null) {
            mTransferHelper.setBackground(isBack);
        }
    }

    /**
     * 通知断开websocket连接
     *
     * @param disconnectInstance
     * @param disconnectWsServer
     * @param disconnectTransfer
     */
    protected void disconnectSocketIo(boolean disconnectInstance, boolean disconnectWsServer, boolean disconnectTransfer) {
        // The three flags are independent, and the disconnects run in the order instance, instance
        // WsServer, transfer. With no socket manager nothing happens.
        if (mWebSocketManager != null) {
            if (disconnectInstance)
                mWebSocketManager.disconnect2Instance();
            if (disconnectWsServer)
                mWebSocketManager.disconnect2InstanceWsServer();
            if (disconnectTransfer)
                mWebSocketManager.disconnect2Transfer();
        }
    }

    /**
     * 判断是否为遥控器事件
     *
     * @param keyCode 按键输入内容枚举
     * @param event 事件输入设备
     * @return
     */
    protected boolean isRemoteControlDevice(int keyCode, KeyEvent event) {
        // Returns false for a missing device, a device without the full DPAD source bits, a null
        // name, or a name containing "mouse" or "keyboard" in any case.
        InputDevice dev = event.getDevice();
        boolean tryHandle = false;
        if (null == dev) {
            return tryHandle;
        }
        // Compares the whole SOURCE_DPAD mask, including its class bits, rather than testing for
        // any overlap.
        boolean isDpad = (dev.getSources() & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD;
        if (!isDpad) {
            return tryHandle;
        }

        String devName = dev.getName();
        if (devName == null) {
            return tryHandle;
        }
        if (devName.toLowerCase().contains("mouse")) {
            return tryHandle;
        }
        if (devName.toLowerCase().contains("keyboard")) {
            return tryHandle;
        }

        // Codes below KEYCODE_A (29), such as digits, DPAD keys and BACK, count as remote keys,
        // and so do MENU and F5. DPAD_UP (19) returns true. The B key (30) returns true only when
        // the device name contains 遥控器.
        boolean isRemoteKey = keyCode < KeyEvent.KEYCODE_A
                || (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_F5);
        // This check is case-sensitive and does not lowercase the name, unlike the checks above.
        boolean isControlDevice = devName.contains("遥控器");

        tryHandle = isRemoteKey || isControlDevice;
        return tryHandle;
    }

    /**
     * 判断是否为鼠标和键盘事件
     *
     * @param keyCode 按键输入内容枚举
     * @param event 事件输入设备
     * @return
     */
    protected boolean isMouseOrKeyboardDevice(int keyCode, KeyEvent event) {
        boolean isEvent = false;
        // Compares the source for equality rather than testing bits, so an event whose source
        // combines several classes goes on to the key-code check.
        if (event.getSource() == InputDevice.SOURCE_MOUSE) {
            return true;
        }
        if (event.getSource() == InputDevice.SOURCE_KEYBOARD) {
            return true;
        }
        // The ranges are KEYCODE_A (29) to SWITCH_CHARSET (95) and ESCAPE (111) to
        // NUMPAD_RIGHT_PAREN (163), matched whatever the device. B (30) returns true here. MENU
        // (82) and F5 (135) also fall in these ranges, so they count as remote keys as well.
        if ((keyCode <= KeyEvent.KEYCODE_SWITCH_CHARSET && keyCode >= KeyEvent.KEYCODE_A)
                || (keyCode <= KeyEvent.KEYCODE_NUMPAD_RIGHT_PAREN && keyCode >= KeyEvent.KEYCODE_ESCAPE)) {
            return true;
        }
        InputDevice dev = event.getDevice();
        if (null == dev) {
            return isEvent;
        }
        String devName = dev.getName();
        if (devName == null) {
            return isEvent;
        }
        // A name containing "mouse" is enough, with no check of the source bits.
        if (devName.toLowerCase().contains("mouse")) {
            return true;
        }
        // Keyboard status needs both the name and the full KEYBOARD source mask. A device named
        // "keyboard" without that source returns false.
        boolean inputIsMouseOrKeyboard = devName.toLowerCase().contains("keyboard")
                && (dev.getSources() & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD;
        isEvent = inputIsMouseOrKeyboard;
        return isEvent;
    }

}
