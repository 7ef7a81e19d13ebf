package com.privilin.hmcp.rtc.widgets;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.GamePadId;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.business.BaseWebSocketManager;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.widgets.inner.AbsIjkVideoView;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseRtcVideoView extends IjkVideoView {

    private static final String TAG;

    protected static final GamePadId[] __GAME_PAD_LIST;

    protected FPoint dpadPoint;
    protected PointCoord buttonDirection;
    protected PointCoord mTrackBallL;

    protected ButtonMappings mCurrentButtonMappings;
    protected boolean mFnDown;

    protected boolean gamepadEventDetected;
    protected ConcurrentHashMap<Integer, PointCoord> mappingEventMap;
    protected PointCoord mTrackBallR;
    protected PointCoord mTrackBallRZ;


    public boolean processKey(KeyEvent event, int what) {
        if (event.getRepeatCount() == 0 && mCurrentButtonMappings != null) {
            int keyCode = event.getKeyCode();
            if (mCurrentButtonMappings.buttonFn == keyCode) {
                if (what == 1) {
                    mFnDown = true;
                } else {
                    mFnDown = false;
                }
                return true;
            }

            PointCoord map = getMapPointCoord(keyCode);
            if (map == null) {
                return false;
            }

            if (map != null && mTrackBallR == null) {
                if (what == 1) {
                    if (mTrackBallRZ.keyCode == 0) {
                        mTrackBallRZ.oX = map.x;
                        mTrackBallRZ.oY = map.y;
                        mTrackBallRZ.x = map.x;
                        mTrackBallRZ.y = map.y;
                        mTrackBallRZ.keyCode = keyCode;
                    }
                } else if (what == 2) {
                    if (mTrackBallRZ.keyCode == keyCode) {
                        mTrackBallRZ.keyCode = 0;
                        sendMotionEvent(what, new FPoint(mTrackBallRZ.x, mTrackBallRZ.y));
                        cacheModeMapEvent(what, mTrackBallRZ.x, mTrackBallRZ.y, null);
                        return true;
                    }
                }
            }

            boolean eff = sendMotionEvent(what, map);
            if (eff) {
                cacheModeMapEvent(what, map.x, map.y, null);
            }
            return eff;
        }
        return false;
    }

    protected PointCoord getMapPointCoord(int keyCode) {
        PointCoord map = null;
        switch (keyCode) {
            // d-pad directions use the program's own key codes
            case 994:
                map = mCurrentButtonMappings.buttonRight;
                break;
            case 995:
                map = mCurrentButtonMappings.buttonLeft;
                break;
            case 996:
                map = mCurrentButtonMappings.buttonDown;
                break;
            case 997:
                map = mCurrentButtonMappings.buttonUp;
                break;
            case KeyEvent.KEYCODE_BUTTON_A:
                map = mCurrentButtonMappings.buttonA;
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                map = mCurrentButtonMappings.buttonB;
                break;
            case KeyEvent.KEYCODE_BUTTON_X:
                map = mCurrentButtonMappings.buttonX;
                break;
            case KeyEvent.KEYCODE_BUTTON_Y:
                map = mCurrentButtonMappings.buttonY;
                break;

            case KeyEvent.KEYCODE_BUTTON_L1:
                map = mCurrentButtonMappings.buttonL1;
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                map = mCurrentButtonMappings.buttonR1;
                break;

            case KeyEvent.KEYCODE_BUTTON_L2:
                map = mCurrentButtonMappings.buttonL2;
                break;
            case KeyEvent.KEYCODE_BUTTON_R2:
                map = mCurrentButtonMappings.buttonR2;
                break;
            default:

        }
        return map;
    }

    protected boolean MappingEventMapIsEmpty() {
        return mappingEventMap == null || mappingEventMap.isEmpty();
    }

    protected void cacheModeMapEvent(int actionType, float screenX, float screenY, PointCoord coord) {
        String key = "" + screenX + screenY;

        if (actionType == 1) {
            if (coord == null) {
                String value = String.format(Locale.US, "mouse:%d:%.4f,%.4f", 2, screenX, screenY);
                mapModeEventMap.put(key, value);
            } else if (coord == buttonDirection) {
                mapModeEventMap.put("dpadDirection", key);
            } else if (coord == mTrackBallL) {
                mapModeEventMap.put("trackBallL", key);
            } else if (coord == mTrackBallR) {
                mapModeEventMap.put("trackBallR", key);
            }
        } else if (actionType == 2) {
            if (coord == null) {
                mapModeEventMap.remove(key);
            } else if (coord == buttonDirection) {
                mapModeEventMap.remove("dpadDirection");
            } else if (coord == mTrackBallL) {
                mapModeEventMap.remove("trackBallL");
            } else if (coord == mTrackBallR) {
                mapModeEventMap.remove("trackBallR");
            }
        }
    }

    protected void cacheModeMapEvent2(int actionType, float screenX, float screenY, int keycode) {
        String value;
        if (actionType == 1) {
            value = String.format(Locale.US, "mouse:%d:%.4f,%.4f", 2, screenX, screenY);
            mapFnModeEventMap.put(keycode, value);
        } else if (actionType == 2) {
            mapFnModeEventMap.remove(keycode);
        }

    }

    /**
     * 数据包括
     * 一个key的单击事件
     * 一个key的摇杆事件，摇杆拖动，在触发摇杆时按下移动事件，松开后触发结束事件
     * 一个key的长按拖动事件，在长按时触发按下事件，直到松开后触发结束事件
     * 一个key的多个点按事件 生成点序列
     */
    public boolean processKey2(KeyEvent event, int what) {
        if (event.getRepeatCount() == 0 && !MappingEventMapIsEmpty()) {
            int keyCode = event.getKeyCode();
            PointCoord map = mappingEventMap.get(keyCode);

            if (map == null) {
                return false;
            }

            if (map.isFn) {
                if (what == 1) {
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

            if (what == 1) {

                boolean sendMapping = false;

                if (mFnDown) {
                    int length = fnList.size();
                    while (length > 0) {
                        int fnKeyCode = fnList.get(length - 1);
                        int fnKeyCode2 = fnKeyCode * 1000 + keyCode;

                        if (mappingEventMap.containsKey(fnKeyCode2)) {
                            map = mappingEventMap.get(fnKeyCode2);

                            //多点事件
                            if (map.pointList != null && map.pointList.size() > 0 && !morePointIsRun) {
                                sendMorePointEvent(map, what);
                            } else if (!morePointIsRun) {
                                sendMappingEvent(map, what, fnKeyCode2);
                                sendMapping = true;
                            }
                        }

                        length--;
                    }

                    if (!sendMapping && !morePointIsRun) {
                        sendMappingEvent(map, what, keyCode);
                    }

                } else {
                    //多点事件
                    if (map.pointList != null && map.pointList.size() > 0 && !morePointIsRun) {
                        sendMorePointEvent(map, what);
                    } else if (!morePointIsRun) {
                        sendMappingEvent(map, what, map.keyCode);
                    }
                }

            } else {
                if (!morePointIsRun) {
                    cleanFnModeMapEvent(keyCode, false);
                }
            }

            return false;
        }

        return false;
    }

    public void processKey2(int keyCode, int action) {
        processKey2(new KeyEvent(action, keyCode), action);
    }

    public boolean sendMorePointEvent(PointCoord coord, int what) {
        if (what == 1) {
            setMorePointIsRun(true);
            for (String value : mapModeEventMap.keySet()) {
                clearMapModeEvent(value);
            }
            mapModeEventMap.clear();

            for (Integer value : mapFnModeEventMap.keySet()) {
                clearMapModeEvent2(value);
            }
            mapFnModeEventMap.clear();
            BaseRtcVideoView.MorePointThread morePointThread = new BaseRtcVideoView.MorePointThread(coord);
            morePointThread.start();
        }
        return false;
    }

    protected void clearMapModeEvent(String key) {
        if ("dpadDirection".equals(key)) {
            sendMotionEvent(MotionEvent.ACTION_CANCEL, dpadPoint);
            sendMotionEvent(2, dpadPoint);
        } else if ("trackBallL".equals(key)) {
            sendMotionEvent(MotionEvent.ACTION_CANCEL, mTrackBallL);
            sendMotionEvent(2, mTrackBallL);
        } else if ("trackBallR".equals(key)) {
            sendMotionEvent(MotionEvent.ACTION_CANCEL, mTrackBallR);
            sendMotionEvent(2, mTrackBallR);
        } else if ("trackBallRMove".equals(key)) {
            sendMotionEvent(MotionEvent.ACTION_CANCEL, mTrackBallR);
            sendMotionEvent(2, mTrackBallR);
        } else if ("morePointMove".equals(key)) {
            String value = String.format(Locale.US, "mouse:%d:%s", MotionEvent.ACTION_CANCEL, mapModeEventMap.get(key));
            mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, value);

            value = String.format(Locale.US, "mouse:%d:%s", 2, mapModeEventMap.get(key));
            mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, value);
        } else {
            mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, mapModeEventMap.get(key));
        }
    }

    protected void setMorePointIsRun(boolean morePointIsRun) {
        this.morePointIsRun = morePointIsRun;
    }


    protected void cleanFnModeMapEvent(int keycode, boolean isFnKey) {
        LogUtils.d(TAG, "cleanFnModeMapEvent keycode:" + keycode + " isfn" + isFnKey);

        ArrayList<Integer> clearList = new ArrayList<>();
        for (Integer mKeyCode : mapFnModeEventMap.keySet()) {
            if (isFnKey) {
                if (keycode == mKeyCode / 1000 && !isFnKey) {
                    clearList.add(mKeyCode);
                }
            } else {
                if (keycode == mKeyCode % 1000 && !isFnKey) {
                    clearList.add(mKeyCode);
                }
            }

        }


        if (clearList.size() < 1) {
            return;
        }

        for (Integer mKeyCode : clearList) {
            sendMappingEvent(mappingEventMap.get(mKeyCode), 2, mKeyCode);
        }

    }

    protected boolean sendMappingEvent(PointCoord coord, int actionType, int keycode) {
        LogUtils.e("HmcpVideoView", "onKeyDown -----------:cleanFnModeMapEvent 0" + keycode + " coord: " + coord + " actionType" + actionType + " mTrackBallR==null：" + (mTrackBallR == null));
        boolean eff;

        if (coord != null && mTrackBallR == null) {
            if (actionType == 1) {
                if (mTrackBallRZ.keyCode == 0) {
                    mTrackBallRZ.oX = coord.x;
                    mTrackBallRZ.oY = coord.y;
                    mTrackBallRZ.x = coord.x;
                    mTrackBallRZ.y = coord.y;
                    mTrackBallRZ.keyCode = coord.keyCode;
                }
            } else if (actionType == 2) {
                if (mTrackBallRZ.keyCode == coord.keyCode) {
                    mTrackBallRZ.keyCode = 0;
                    sendMotionEvent(actionType, new FPoint(mTrackBallRZ.x, mTrackBallRZ.y));
                    cacheModeMapEvent(actionType, mTrackBallRZ.x, mTrackBallRZ.y, null);
                    cacheModeMapEvent2(actionType, coord.x, coord.y, keycode);
                    LogUtils.d(TAG, "cacheModeMapEvent cacheModeMapEvent2");
                    return true;
                }
            }
        }

        eff = sendMotionEvent(actionType, coord);
        if (eff) {
            cacheModeMapEvent2(actionType, coord.x, coord.y, keycode);
            LogUtils.d(TAG, "cacheModeMapEvent2");
        }
        return eff;
    }

    protected boolean sendKeboardEvent(PointCoord coord, int actionType, int keycode) {
        LogUtils.e("HmcpVideoView", "sendKeboardEvent -----------:cleanFnModeMapEvent 0" + keycode + " coord: " + coord + " actionType" + actionType + " mTrackBallR==null：" + (mTrackBallR == null));
        boolean eff;

        eff = sendMotionEvent(actionType, coord);
        if (eff) {
            cacheModeMapEvent2(actionType, coord.x, coord.y, keycode);
            LogUtils.d(TAG, "cacheModeMapEvent2");
        }
        return eff;
    }

    protected void clearMapModeEvent2(int keyCode) {
        mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, mapFnModeEventMap.get(keyCode));
    }

    protected boolean sendMotionEvent(int action, PointCoord trackBallL) {
        if (trackBallL != null) {
            sendMotionEvent(action, new FPoint(trackBallL.x, trackBallL.y));
            return true;
        }
        return false;
    }

    protected boolean isGamePad(UsbDevice device) {

        for (GamePadId gamePadID : __GAME_PAD_LIST) {
            if (gamePadID.vendorId == device.getVendorId()) {
                if (gamePadID.productId == device.getProductId())
                    return true;
            }
        }

        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_HID) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
            sendInputDevice(2, 1);
        }

        if (morePointIsRun) {
            return false;
        }

        if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {

                //gamepad event detected
                if (!gamepadEventDetected) {
                    if (sendMessageToInstance("startGamePad:")) {
                        gamepadEventDetected = true;
                    }
                }
                sendInputDevice(3, 1);

                int historySize = event.getHistorySize();
                for (int i = 0; i < historySize; i++) {
                    processJoystickInput(event, i);
                }

                processJoystickInput(event, -1);
                return true;
            }
        }
        return super.onGenericMotionEvent(event);
    }

}
