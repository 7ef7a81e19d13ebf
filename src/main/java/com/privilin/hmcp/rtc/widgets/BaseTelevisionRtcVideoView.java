/*
 * Turns TV-side input into text messages for the remote game session, sent through
 * mWebSocketManager. The input covers remote and keyboard keys, gamepad buttons and sticks, and a
 * USB mouse. Each event is routed by mCurrentInputMode (map, mouse, dpad or none) and by
 * mCurrentKeyboardMode (map or input). In map mode keys and sticks become normalized touch points
 * (press 1, move 3, release 2) from the mapping tables that onReceiveMetaInfos loads; in the other
 * modes keys pass through as key codes or gamepad axis strings. A Handler repeats cursor steps
 * while a stick is held, CountDownTimers ease WASD keys into a virtual joystick, and a USB mouse
 * can drag a held virtual touch (mMouseDown) while hover listening is on.
 */
package com.privilin.hmcp.rtc.widgets;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.hardware.usb.UsbDevice;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.business.BaseWebSocketManager;
import com.privilin.hmcp.business.GamePadManager;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.utils.ButtonMappingUtil;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.CountlyUtil;
import com.privilin.hmcp.utils.KeyMapUtil;
import com.eldero.cas.utils.LogUtils;
import com.privilin.hmcp.utils.StringUtils;
import com.privilin.hmcp.utils.TrackBallUtil;
import com.privilin.hmcp.widgets.TcMouseManager;
import com.privilin.hmcp.widgets.inner.AbsIjkVideoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电视版本与底层交互的接口
 */

public abstract class BaseTelevisionRtcVideoView extends BaseExtensionRtcVideoView {

    private static final String TAG = "BaseTelevisionRtcVideoView";
    /**
     * Static, so it is shared by every instance. switchOrientationInternal sets it and
     * returnToInitialState clears it. switchOrientation reads it to skip a rotate request that
     * arrives while the view is already turned.
     */
    public static boolean TV_ROTATE = false;
    /**
     * TVHandler has no case for this code, so a message carrying it falls through to
     * Handler.handleMessage.
     */
    public static final int MSG_INIT_BUTTON_MAPPING = 0;

    /**
     * Message codes for TVHandler. MSG_MOVE_MOUSE re-posts itself every 50 ms, so one send starts
     * a loop that runs until processJoystickInput calls removeMessages(MSG_MOVE_MOUSE).
     */
    public static final int MSG_SHOW_MOUSE = 1;
    public static final int MSG_HIDE_MOUSE = 2;
    public static final int MSG_MOVE_MOUSE = 3;
    /**
     * True while the MSG_MOVE_MOUSE loop is running, so further stick events do not post a second,
     * parallel loop.
     */
    private boolean mMouseMoving;

    /**
     * Returned by getMouseOperation and sent in the USB mouse scene message: unlocked while
     * isListenHover is true, locked otherwise.
     */
    public static final int MOUSE_OPERATION_LOCKED = 0;
    public static final int MOUSE_OPERATION_UNLOCKED = 1;

    /**
     * Values of mCurrentKeyboardMode. onInputMessage switches to input on "startIM" and back to
     * map on "stopIM". In input mode keys are sent as raw key codes instead of mapped touches.
     */
    public static final int KEYBOARDPAD_MODE_MAP = 0;
    public static final int KEYBOARDPAD_MODE_INPUT = 1;

    private Handler mTVHandler;
    private TcMouseManager mMouseManager;
    private float mLastMouseX;
    private float mLastMouseY;
    /**
     * Last stick values in mouse mode, read by moveMouse on every handler tick.
     * processJoystickInput stores the AXIS_X and AXIS_Y readings here.
     */
    private float mZ, mRZ;
    /**
     * Screen size in pixels from ConfigUtil. processMouseMove uses it to detect the pointer at an
     * edge and to scale pixel deltas into the 0..1 game range.
     */
    private Point screenDisplay;

    /**
     * Keyboard key code to touch coordinate, taken from ButtonMappingUtil. processKeyboard looks
     * up Fn combinations under fnCode * 1000 + keyCode, and the WASD stick centre is read from key
     * 888.
     */
    private ConcurrentHashMap<Integer, PointCoord> keyboardEventMap;
    private int mCurrentKeyboardMode = KEYBOARDPAD_MODE_MAP;
    /**
     * Centre of the virtual joystick driven by W, A, S and D. Its rx and ry are set to
     * Constants.KEYBOARD_RX/RY on first use when they are zero.
     */
    private PointCoord keyboardDirection = null;
    /**
     * Pass-through key codes pressed through sendDpadKey and not yet released.
     * clearDpadMapDownEvent sends their key-ups when input mode takes over.
     */
    private HashSet<Integer> dpadKeyDown = new HashSet<>();
    /**
     * Running sum of held WASD directions. With keys pressed and released in pairs, each axis
     * stays at -1, 0 or 1, and both at 0 means the virtual stick is released.
     */
    private int keyboardX = 0;
    private int keyboardY = 0;
    /**
     * Set to false on the first press of each key. While still true, a release of that key is
     * ignored, so a key-up whose key-down was never counted cannot shift keyboardX or keyboardY.
     */
    private boolean wIsDefault = true;
    private boolean aIsDefault = true;
    private boolean sIsDefault = true;
    private boolean dIsDefault = true;
    /**
     * Virtual touch point driven by the USB mouse in hover mode, in 0..1 game coordinates. It
     * starts at (mMouseDownX, mMouseDownY) and upAndResetMouse puts it back there.
     */
    protected PointCoord mMouseDown = new PointCoord();
    protected float mMouseDownX = 0.6f;
    protected float mMouseDownY = 0.4f;
    /**
     * Half-widths of the box around the home point that withinScope allows. With the defaults, x
     * must stay in (0.3, 0.9) and y in (0.2, 0.6).
     */
    private float mMouseDownRX = 0.3f;
    private float mMouseDownRY = 0.2f;
    /**
     * 1 while a press at mMouseDown has been sent and not yet released, 0 otherwise;
     * upAndResetMouse sets it back to 0.
     */
    protected int mAxisStatusMouse = 0;
    /**
     * Drift added per event while the real pointer sits still at a screen edge, scaled by
     * sensitivityMouseResult.
     */
    private float edgeSpeed = 0.001f;
    /**
     * Last point sent by KeyboardDirectionTimer. A new timer starts from here, so a direction
     * change does not jump back to the centre; the values are zeroed when all WASD keys are up.
     */
    private float fX = 0;
    private float fY = 0;

    /**
     * Each constructor runs initTelevision after the parent is built, so the handler, mouse
     * manager and screen size exist before any input arrives.
     */
    public BaseTelevisionRtcVideoView(Context context) {
        super(context);
        initTelevision(context);
    }

    public BaseTelevisionRtcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTelevision(context);
    }

    public BaseTelevisionRtcVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTelevision(context);
    }

    /**
     * Holds the view only weakly, so queued messages, including the self-repeating move message,
     * do not keep a detached view in memory.
     */
    private static class TVHandler extends Handler {
        private final WeakReference<BaseTelevisionRtcVideoView> mVideoView;

        public TVHandler(BaseTelevisionRtcVideoView videoView) {
            mVideoView = new WeakReference<>(videoView);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the view is gone every message is dropped; this also ends the move loop,
            // because the re-post below is never reached.
            if (mVideoView.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SHOW_MOUSE:
                    mVideoView.get().showMouse();
                    break;
                case MSG_HIDE_MOUSE:
                    mVideoView.get().hideMouse();
                    break;
                case MSG_MOVE_MOUSE:
                    // Posts the next step 50 ms later, so the cursor keeps moving while the stick
                    // is held.
                    mVideoView.get().moveMouse();
                    sendEmptyMessageDelayed(MSG_MOVE_MOUSE, 50);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    @Override
    public void moveMouse() {
        int step_z = (int) (Math.abs(mZ) * 3);
        int step_rz = (int) (Math.abs(mRZ) * 3);
        if (mZ > 0.1) {
            mMouseManager.dispatchKeyCodeToMouse(KeyEvent.KEYCODE_DPAD_RIGHT, step_z);
        } else if (mZ < -0.1) {
            mMouseManager.dispatchKeyCodeToMouse(KeyEvent.KEYCODE_DPAD_LEFT, step_z);
        }
        if (mRZ > 0.1) {
            mMouseManager.dispatchKeyCodeToMouse(KeyEvent.KEYCODE_DPAD_DOWN, step_rz);
        } else if (mRZ < -0.1) {
            mMouseManager.dispatchKeyCodeToMouse(KeyEvent.KEYCODE_DPAD_UP, step_rz);
        }
    }

    /**
     * Creates the handler before the mouse manager. The screen size is read once here and is not
     * refreshed later.
     */
    private void initTelevision(Context context) {
        mTVHandler = new TVHandler(this);
        buttonMappingUtil = new ButtonMappingUtil();

        initMouse();
        screenDisplay = new Point();
        ConfigUtil.getScreenSize(getContext(), screenDisplay);
    }

    private void showMouse() {
        if (mMouseManager != null) {
            mMouseManager.setShowMouse(true);
        }
    }

    private void hideMouse() {
        if (mMouseManager != null) {
            mMouseManager.setShowMouse(false);
        }
    }

    @Override
    public void initMouse() {
        initMouseMrg();
    }

    @Override
    public void initMouseMrg() {
        // Creates the cursor view in locked mode, shows it, then hides the cursor at once. The
        // cursor only appears when setButtonMappingMode enters mouse mode.
        mMouseManager = new TcMouseManager();
        mMouseManager.init(this, MOUSE_OPERATION_LOCKED);
        mMouseManager.showMouseView();
        hideMouse();
    }

    @Override
    protected void onAttachedToWindow() {
        // Registers the device listener on every attach. Each gamepad added or removed is reported
        // through whatever mWebSocketManager holds when the callback fires.
        super.onAttachedToWindow();
        LogUtils.i(TAG, "=====onAttachedToWindow===========");
        GamePadManager.getInstance().registerDeviceChangeListener(getContext(), new GamePadManager
                .InputChangeListener() {
            @Override
            public void onDeviceAdded(InputDevice device) {
                GamePadManager.getInstance().sendStartGamepad(mWebSocketManager, device);
            }

            @Override
            public void onDeviceRemoved(InputDevice device) {
                GamePadManager.getInstance().sendStopGamePad(mWebSocketManager, device);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.i(TAG, "=====onDetachedFromWindow===========");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Switches the input mode and shows the cursor only in mouse mode. A request is refused while
     * the game has not started and a multi-point gesture is running. clearAllKeyDown runs after
     * the mode is stored, so it works from the new mode.
     */
    @Override
    public boolean setButtonMappingMode(int mode) {
        if (!isGameStart && morePointIsRun) {
            return false;
        }

        LogUtils.d(TAG, "set button mapping mode: " + mode);
        // Map mode needs at least one of the legacy gamepad mapping, the mapping event map or the
        // keyboard map; with none of them it is refused.
        if (mode == GAMEPAD_MODE_MAP && mCurrentButtonMappings == null && MappingEventMapIsEmpty() && KeyboardEventMapIsEmpty()) {
            LogUtils.i("setButtonMappingMode", "set button mapping mode: " + mode + "fail");
            return false;
        }

        // Dpad mode reads only mappingEventMap, so it is refused when that map is empty.
        if (mode == GAMEPAD_MODE_DPAD && MappingEventMapIsEmpty()) {
            LogUtils.i("setButtonMappingMode", "set button mapping mode: " + mode + "fail");
            return false;
        }

        mCurrentInputMode = mode;
        if (mCurrentInputMode == GAMEPAD_MODE_MOUSE) {
            // Places the cursor at the position set by setInitMousePoint before showing it.
            mMouseManager.setMousePoint(mouseX, mouseY);
            mTVHandler.sendEmptyMessage(MSG_SHOW_MOUSE);
        } else {
            mTVHandler.sendEmptyMessage(MSG_HIDE_MOUSE);
        }
        clearAllKeyDown();
        LogUtils.i("setButtonMappingMode", "set button mapping mode: " + mCurrentInputMode + "success");
        return true;
    }

    /**
     * Releases whatever was left pressed so nothing stays held across a mode change. In mouse mode
     * without any mapping it replays the release messages saved in downEventMap. The hat entry
     * stores an empty string, so it gets explicit zero ABS_HAT0X and ABS_HAT0Y messages instead.
     */
    private void clearAllKeyDown() {
        if (mWebSocketManager == null) return;
        if (mCurrentInputMode == GAMEPAD_MODE_MOUSE && mCurrentButtonMappings == null && MappingEventMapIsEmpty() && KeyboardEventMapIsEmpty()) {
            for (String mapKey : downEventMap.keySet()) {
                if ("gamePadABS".equals(mapKey)) {
                    String sendEventContent = String.format("gamePad:ABS_HAT0X:%.4f", 0f);
                    mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, sendEventContent);
                    sendEventContent = String.format("gamePad:ABS_HAT0Y:%.4f", 0f);
                    mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, sendEventContent);
                } else {
                    mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, downEventMap.get(mapKey));
                }
            }
            downEventMap.clear();
        } else if (mCurrentInputMode == GAMEPAD_MODE_MOUSE && (mCurrentButtonMappings != null || !MappingEventMapIsEmpty() || !KeyboardEventMapIsEmpty())) {

            for (String mapKey : mapModeEventMap.keySet()) {

                LogUtils.e(TAG, "clearAllKeyDown: " + mapKey);
                clearMapModeEvent(mapKey);
            }

            mapModeEventMap.clear();

            for (Integer mapKey : mapFnModeEventMap.keySet()) {
                clearMapModeEvent2(mapKey);
            }

            // Fn state is cleared with the map events; otherwise a later key would still be read
            // as part of an Fn combination.
            mapFnModeEventMap.clear();
            fnList.clear();
            mFnDown = false;

        } else {
            if (mMouseManager != null) {
                mMouseManager.clearFPoint();
            }
        }
    }

    @Override
    public void onReceiveMetaInfos(int gameId, HashMap<String, String> configMap, List<TipsInfo> tipsInfoList, Map<String, List<ResolutionInfo>> resolutionMap, List<IntroImageInfo> introImageInfoList) {
        // The parent stores the meta info first; getMetaInfoByKey below reads from it.
        super.onReceiveMetaInfos(gameId, configMap, tipsInfoList, resolutionMap, introImageInfoList);

        // A non-empty "key_map_content" is parsed into keyboard mappings, and the view switches to
        // map mode. Both event maps and the WASD centre are then taken from ButtonMappingUtil.
        String keyConfigMapStr = getMetaInfoByKey("key_map_content");
        if (!TextUtils.isEmpty(keyConfigMapStr)) {
            buttonMappingUtil.initKeyboardMappings(keyConfigMapStr);
            LogUtils.d(TAG, "initKeyboardMappings: " + keyConfigMapStr);
            setmCurrentInputMode(GAMEPAD_MODE_MAP);
            keyboardEventMap = buttonMappingUtil.getKeyboardEventMap();
            mappingEventMap = buttonMappingUtil.getMappingEventMap();
            keyboardDirection = keyboardEventMap.get(888);
        }
    }


    private void usbDeviceInserted(UsbDevice device) {
        if (null == device) {
            LogUtils.e(TAG, "_usbDeviceInserted got device is null");
            return;
        }
        LogUtils.i(TAG, String.format("_usbDeviceInserted got inserted device: %s", device.toString()));
        isGamePad(device);
    }

    private void usbDeviceRemoved(UsbDevice device) {
        if (null == device) {
            LogUtils.e(TAG, "_usbDeviceRemoved got device is null");
            return;
        }
        LogUtils.i(TAG, String.format("_usbDeviceRemoved got removed device: %s", device.toString()));
        if (isGamePad(device)) {
            hidDeviceInsert();
        }
    }

    /**
     * Reports which kind of device produced the key, handles back and D-pad specials, then
     * dispatches by input mode. It returns false for nearly every key, so Android still passes the
     * key on; only the mouse back-press paths return true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKeyDown -----------: " + keyCode + ", " + event.getKeyCode()
                + "\n event: " + event.getKeyCharacterMap()
                + "\n characters: " + event.getCharacters()
                + "\n unicode: " + event.getUnicodeChar()
                + "\n source: " + event.getSource()
                + "\n string: " + event.toString()
                + "\n scan: " + event.getScanCode()
                + "\n number: " + event.getNumber()
        );
        LogUtils.d(TAG, "onKeyDown -----------: " + keyCode + " mCurrentInputMode, " + mCurrentInputMode);
        // The back key is sorted by its source bits: mouse gives 2, joystick gives 3 and anything
        // else gives 1 for sendInputDevice. Other keys are checked as gamepad button, then remote
        // control, then mouse or keyboard.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
                sendInputDevice(2, 1);
            } else if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
                sendInputDevice(3, 1);
            } else {

                sendInputDevice(1, 1);

            }

        } else {
            LogUtils.d(TAG, "onkeydown inputdevice1 " + event.getDevice() + " name:" + (event.getDevice() != null ? event.getDevice().getName() : ""));
            LogUtils.d(TAG, "onkeydown inputdevice2 " + event.getSource());
            if (KeyEvent.isGamepadButton(keyCode)) {
                sendInputDevice(3, 1);
            } else if (isRemoteControlDevice(keyCode, event)) {

                sendInputDevice(1, 1);


            } else if (isMouseOrKeyboardDevice(keyCode, event)) {
                sendInputDevice(2, 1);
            }
        }
        switch (keyCode) {
            // Escape is never forwarded to the game.
            case KeyEvent.KEYCODE_ESCAPE:
                return false;
            case KeyEvent.KEYCODE_BACK:
                // In a native D-pad game, a back press from the mouse is sent as the key mapped
                // under 991; action 0 means key down in sendDpadKey.
                if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE && isNativeDpadGame() && mappingEventMap != null && mappingEventMap.get(991) != null) {
                    PointCoord coord = mappingEventMap.get(991);
                    sendDpadKey(coord.toKeyCode, 0, KeyEvent.keyCodeToString(KeyEvent.KEYCODE_DPAD_CENTER));
                    LogUtils.d(TAG, "hmcprequest ==sendEventContent = 鼠标右键映射---down " + coord.toKeyCode);
                    return true;
                }

                // Any other back press from the mouse toggles hover listening, unless a dedicated
                // sight-bead key is configured. When playback is not in the playing state, it also
                // stops listening and releases the virtual touch.
                if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
                    if (buttonMappingUtil != null && buttonMappingUtil.mSightbBeadCoord == null) {
                        clickSightbeadButton();
                    }

                    if (mPlayerState != STATE_PLAYING) {
                        isListenHover = false;
                        upAndResetMouse();
                    }

                    return true;
                }
                // fall through
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Only the first press counts, so a held, repeating key does not restart the
                // direction timer on every repeat.
                if (mCurrentInputMode == GAMEPAD_MODE_MAP && event.getRepeatCount() <= 0) {
                    if (KeyMapUtil.isDirectionKey(keyCode)) {
                        processDpadInput(keyCode, 1);
                    }
                }
                break;
            default:
                break;
        }

        // A result of 0 means the key has no pass-through code; the branches below then send the
        // key's name or skip it.
        int keyCodeToSend = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
        LogUtils.d(TAG, "keyCodeToSend:" + keyCodeToSend + " mCurrentInputMode: " + mCurrentInputMode);
        // In map mode gamepad buttons go to the gamepad mapping. Digits and centre use the
        // keyboard mapping when they come from a keyboard and the gamepad mapping otherwise. Every
        // other key follows mCurrentKeyboardMode: keyboard mapping or raw input.
        if (mCurrentInputMode == GAMEPAD_MODE_MAP) {
            // 映射模式游戏手柄任意键
            if (KeyEvent.isGamepadButton(keyCode)) {
                GamePadManager.getInstance().sendStartGamepad(mWebSocketManager, event.getDevice());
                LogUtils.e(TAG, "onKeyDown -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
                mappingProcessKey(event, 1);
            } else if (KeyMapUtil.isDpadNumKey(event) || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (KeyMapUtil.isKeyboardEvent(event)) {
                    if (mCurrentKeyboardMode == KEYBOARDPAD_MODE_MAP) {
                        processKeyboard(event, 1);
                    } else if (mCurrentKeyboardMode == KEYBOARDPAD_MODE_INPUT) {
                        if (keyCodeToSend != 0) {
                            sendKeyboardEvent("keyDown", keyCodeToSend);
                        }
                    }
                } else {
                    mappingProcessKey(event, 1);
                }
            } else {
                if (mCurrentKeyboardMode == KEYBOARDPAD_MODE_MAP) {
                    processKeyboard(event, 1);
                } else if (mCurrentKeyboardMode == KEYBOARDPAD_MODE_INPUT) {
                    if (keyCodeToSend != 0) {
                        sendKeyboardEvent("keyDown", keyCodeToSend);
                    }
                }
            }
        } else if (mCurrentInputMode == GAMEPAD_MODE_MOUSE) {
            // In mouse mode only A, the arrows and centre reach the mouse manager. A and centre
            // act on their first press only, so holding them does not click repeatedly; arrows
            // repeat to keep the cursor moving.
            if (KeyEvent.isGamepadButton(keyCode)) {
                LogUtils.e(TAG, "onKeyDown -----------:KeyEvent.GAMEPAD_MODE_MOUSE(keyCode) " + keyCode);
                if (keyCode == KeyEvent.KEYCODE_BUTTON_A) {
                    if (event.getRepeatCount() == 0) {
                        processMouseMove(event);
                    }

                }
            } else if (KeyMapUtil.isDirectionKey(keyCode)) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    if (event.getRepeatCount() == 0) {
                        processMouseMove(event);
                    }
                } else {
                    processMouseMove(event);
                }
            }
        } else if (mCurrentInputMode == GAMEPAD_MODE_DPAD) {
            // In dpad mode, raw input first releases every mapped key still held, so the switch to
            // text entry leaves nothing stuck.
            if (KeyEvent.isGamepadButton(keyCode)) {
                GamePadManager.getInstance().sendStartGamepad(mWebSocketManager, event.getDevice());
            }
            if (mCurrentKeyboardMode == KEYBOARDPAD_MODE_MAP) {
                processDpadKey(event);
            } else if (mCurrentKeyboardMode == KEYBOARDPAD_MODE_INPUT) {
                clearDpadMapDownEvent();
                if (keyCodeToSend != 0) {
                    sendKeyboardEvent("keyDown", keyCodeToSend);
                }
            }
        } else {
            // With no mode set, a key with a pass-through code is sent as keyDown unless
            // interceptKey claims it. A key without one is sent by its Android name with the
            // gamepad number.
            if (keyCodeToSend != 0) {
                if (interceptKey(keyCode)) {
                    return false;
                }
                sendKeyboardEvent("keyDown", keyCodeToSend);
            } else {
                String gamePadNum = GamePadManager.getInstance().getGamePadNum(event.getDevice());
                sendKeyboardEvent("1", KeyEvent.keyCodeToString(event.getKeyCode()), gamePadNum);
            }
        }


        return false;
    }

    /**
     * Removes entries through the iterator so the set can shrink while it is walked, sending one
     * keyUp for each key still held.
     */
    private void clearDpadMapDownEvent() {
        Iterator<Integer> iterator = dpadKeyDown.iterator();
        while (iterator.hasNext()) {
            int keyCodeToSend = iterator.next();
            sendKeyboardEvent("keyUp", keyCodeToSend);
            iterator.remove();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKeyUp -----------: " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_ESCAPE:
                return false;
            case KeyEvent.KEYCODE_BACK: {
                if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE && isNativeDpadGame() && mappingEventMap != null && mappingEventMap.get(991) != null) {
                    PointCoord coord = mappingEventMap.get(991);
                    sendDpadKey(coord.toKeyCode, 1, KeyEvent.keyCodeToString(KeyEvent.KEYCODE_DPAD_CENTER));
                    LogUtils.d(TAG, "hmcprequest ==sendEventContent = 鼠标右键映射---up " + coord.toKeyCode);
                    return true;
                }
            }
            // fall through
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (mCurrentInputMode == GAMEPAD_MODE_MAP) {
                    processDpadInput(keyCode, 2);
                }
                break;
            default:
                break;
        }

        int keyCodeToSend = KeyMapUtil.androidKeyCode2PASSKey(keyCode);

        // Map, mouse, dpad and none branches match the press side, with "keyUp" and "0" in place
        // of "keyDown" and "1".
        if (mCurrentInputMode == GAMEPAD_MODE_MAP) {
            if (KeyEvent.isGamepadButton(keyCode)) {
                GamePadManager.getInstance().sendStartGamepad(mWebSocketManager, event.getDevice());
                LogUtils.e(TAG, "onKeyup -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
                // 映射模式游戏手柄任意键，
                mappingProcessKey(event, 2);
            } else if (KeyMapUtil.isDpadNumKey(event) || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                LogUtils.e(TAG, "onKeyup  isNumKey(keyCode) -----------: mCurrentInputMode == GAMEPAD_MODE_MAP");
                if (KeyMapUtil.isKeyboardEvent(event)) {
                    if (mCurrentKeyboardMode == KEYBOARDPAD_MODE_MAP) {
                        processKeyboard(event, 2);
                    } else if (mCurrentKeyboardMode == KEYBOARDPAD_MODE_INPUT) {
                        if (keyCodeToSend != 0) {
                            sendKeyboardEvent("keyUp", keyCodeToSend);
                        }
                    }
                } else {
                    mappingProcessKey(event, 2);
                }

            } else {
                if (mCurrentKeyboardMode == KEYBOARDPAD_MODE_MAP) {
                    processKeyboard(event, 2);
                } else if (mCurrentKeyboardMode == KEYBOARDPAD_MODE_INPUT) {
                    if (keyCodeToSend != 0) {
                        sendKeyboardEvent("keyUp", keyCodeToSend);
                    }
                }
            }
        } else if (mCurrentInputMode == GAMEPAD_MODE_MOUSE) {
            if (KeyEvent.isGamepadButton(keyCode)) {
                LogUtils.e(TAG, "onKeyup -----------:KeyEvent.GAMEPAD_MODE_MOUSE(keyCode) " + keyCode);
                if (keyCode == KeyEvent.KEYCODE_BUTTON_A) {
                    processMouseMove(event);
                }
            } else if (KeyMapUtil.isDirectionKey(keyCode)) {
                processMouseMove(event);
            }
        } else if (mCurrentInputMode == GAMEPAD_MODE_DPAD) {
            if (KeyEvent.isGamepadButton(keyCode)) {
                GamePadManager.getInstance().sendStartGamepad(mWebSocketManager, event.getDevice());
            }

            if (mCurrentKeyboardMode == KEYBOARDPAD_MODE_MAP) {
                processDpadKey(event);
            } else if (mCurrentKeyboardMode == KEYBOARDPAD_MODE_INPUT) {
                clearDpadMapDownEvent();
                if (keyCodeToSend != 0) {
                    sendKeyboardEvent("keyUp", keyCodeToSend);
                }
            }
        } else {
            if (keyCodeToSend != 0) {
                if (interceptKey(keyCode)) {
                    return false;
                }
                sendKeyboardEvent("keyUp", keyCodeToSend);
            } else {
                String gamePadNum = GamePadManager.getInstance().getGamePadNum(event.getDevice());
                sendKeyboardEvent("0", KeyEvent.keyCodeToString(event.getKeyCode()), gamePadNum);
            }

        }
        return false;
    }

    /**
     * Records which hat direction is held in dpad mode, so a hat returning to 0 releases the key
     * that was pressed. Each axis releases at most one of its two keys per event.
     */
    boolean rightIsDown = false;
    boolean leftIsDown = false;
    boolean upIsDown = false;
    boolean downIsDown = false;


    @Override
    public boolean processMouseMove(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                mMouseManager.onclick(BaseTelevisionRtcVideoView.this, event);
                break;

            default:
                break;
        }

        return true;
    }

    @Override
    protected void processDpadInput(int keyCode, int actionType) {
        if (buttonDirection == null) {
            return;
        }


        if (actionType == 1) {

            sendMotionEvent(actionType, buttonDirection);
            cacheModeMapEvent(actionType, 0, 0, buttonDirection);
            cleanDpadTimer();
            startDpadTimer(keyCode, buttonDirection);
        } else if (actionType == 2) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    cleanDpadTimer();
                    // A release stops the timer first, so no further moves arrive after the lift.
                    // It then moves to dpadPoint and lifts there.
                    sendMotionEvent(3, dpadPoint);
                    sendMotionEvent(actionType, dpadPoint);
                    cacheModeMapEvent(actionType, 0, 0, buttonDirection);
                    break;

                default:
                    break;
            }
        }


    }

    @Override
    protected void processJoystickInput(MotionEvent event, int historyPos) {
        InputDevice mInputDevice = event.getDevice();
        if (mInputDevice == null) return;
        // Axes
        float x = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_X, historyPos);
        float xHat = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_HAT_X, historyPos);
        float z = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_Z, historyPos);
        float y = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_Y, historyPos);
        float yHat = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_HAT_Y, historyPos);
        float rz = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_RZ, historyPos);


        LogUtils.d(TAG, "sendtext processJoystickInput xHat:" + xHat + " yHat:" + yHat);

        processJoystickInput(mInputDevice, x, xHat, z, y, yHat, rz);
    }

    private void processJoystickInput(InputDevice mInputDevice, float x, float xHat, float z, float y, float yHat, float rz) {
        // In mouse mode the left stick only drives the cursor loop. The loop starts on the first
        // non-zero reading and stops only when both axes read exactly 0.
        if (mCurrentInputMode == GAMEPAD_MODE_MOUSE) {
            mZ = x;
            mRZ = y;
            LogUtils.d(TAG, "processJoystickInput mRZ ---" + mZ + ", " + mRZ);
            // 鼠标移动操作
            if (mZ == 0 && mRZ == 0) {
                mMouseMoving = false;
                mTVHandler.removeMessages(MSG_MOVE_MOUSE);
            } else if (!mMouseMoving) {
                mMouseMoving = true;
                mTVHandler.sendEmptyMessage(MSG_MOVE_MOUSE);
            }
        } else if (mCurrentInputMode == GAMEPAD_MODE_MAP) {
            String msg = String.format("mode map:%.4f:%.4f:%.4f:%.4f", x, y, xHat, yHat);

            LogUtils.d("ButtonMapp", "processJoystickInput: " + msg);
            // Left stick as a touch. State 0 sends a press at the centre, and in state 1 the touch
            // moves to the centre plus rx or ry times the axis. A return to 0 moves back to the
            // centre, sets state 2 and starts TrackBallTask.
            if (mTrackBallL != null) {
                if (x == 0 && y == 0) {

                    if (mAxisStatus == 1) {
                        mAxisStatus = 2;
                        sendMotionEvent(3, mTrackBallL);
                        cancelTimer(mTrackBallTask);
                        mTrackBallTask = new TrackBallTask(Constants.TRACK_BALL_TASK_TIMER, Constants.TRACK_BALL_TASK_TIMER);
                        mTrackBallTask.start();
                    }
                } else {

                    // In state 2 a new deflection resumes at state 1 without a fresh press; only
                    // state 0 sends the press.
                    if (mAxisStatus != 1) {
                        if (mAxisStatus == 0) {
                            sendMotionEvent(1, mTrackBallL);
                            cacheModeMapEvent(1, 0, 0, mTrackBallL);
                        }
                        mAxisStatus = 1;
                    } else {
                        LogUtils.d("ButtonMapp", "mAxisStatus == ACTION_DOWN_TYPE: " + msg);
                        if (mAxisStatus == 1) {
                            if (TrackBallUtil.distencePC(x, y)) {
                                // Example: centre x 0.2, rx 0.1 and axis 0.5 put the touch at
                                // 0.25. When distencePC rejects the raw pair, the pair returned by
                                // getPCdistence is used instead.
                                sendMotionEvent(3, new AbsIjkVideoView.FPoint(mTrackBallL.x + mTrackBallL.rx * x, mTrackBallL.y + mTrackBallL.ry * y));
                            } else {
                                String[] xy = TrackBallUtil.getPCdistence(x, y);
                                float sendX = Float.parseFloat(xy[0]);
                                float sendY = Float.parseFloat(xy[1]);
                                sendMotionEvent(3, new AbsIjkVideoView.FPoint(mTrackBallL.x + mTrackBallL.rx * sendX, mTrackBallL.y + mTrackBallL.ry * sendY));
                            }
                        }
                    }
                }
            }

            // Right stick as a touch, or as a move stream through sendTrackBallRMove when
            // mTrackBallRMove is set. On release the plain form moves back to the centre before
            // lifting and clears the cache.
            if (mTrackBallR != null) {
                if (z == 0 && rz == 0) {
                    if (mAxisStatusR == 1) {
                        mAxisStatusR = 2;

                        if (mTrackBallRMove) {
                            sendTrackBallRMove(false, z, rz);
                        } else {
                            sendMotionEvent(3, mTrackBallR);
                            sendMotionEvent(2, mTrackBallR);
                            cacheModeMapEvent(2, 0, 0, mTrackBallR);
                        }
                    }
                } else {
                    if (mAxisStatusR != 1) {
                        mAxisStatusR = 1;
                        if (!mTrackBallRMove) {
                            sendMotionEvent(1, mTrackBallR);
                            cacheModeMapEvent(1, 0, 0, mTrackBallR);
                        } else {
                            sendMotionEvent(1, mTrackBallR);
                            sendTrackBallRMove(true, z, rz);
                            cacheModeMapEvent(1, 0, 0, mTrackBallR);
                        }
                    } else {
                        // Radii of 0 would keep the touch pinned at the centre, so 0.18 is filled
                        // in when the mapping left them unset.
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
                            sendMotionEvent(3, new AbsIjkVideoView.FPoint(mTrackBallR.x + mTrackBallR.rx * z, mTrackBallR.y + mTrackBallR.ry
                                    * rz));
                        }
                    }
                }
            }

            // A separate right-stick mapping that moves a point around (oX, oY) with fixed
            // factors: full right deflection adds 0.06 to x and full down adds 0.11 to y. It only
            // runs while the stick is off centre.
            if (mTrackBallRZ != null && mTrackBallRZ.keyCode != 0 && (rz != 0 || z != 0)) {
                float sendX = z;
                float sendY = rz;
                if (!TrackBallUtil.distencePC(z, rz)) {
                    String[] xy = TrackBallUtil.getPCdistence(z, rz);
                    sendX = Float.parseFloat(xy[0]);
                    sendY = Float.parseFloat(xy[1]);
                }

                mTrackBallRZ.x = mTrackBallRZ.oX + sendX * 0.06f;
                mTrackBallRZ.y = mTrackBallRZ.oY + sendY * 0.11f;
                sendMotionEvent(3, new AbsIjkVideoView.FPoint(mTrackBallRZ.x, mTrackBallRZ.y));
            }
            // The hat is handled last by mappingProcessDpad, after both sticks.
            mappingProcessDpad(xHat, yHat);
        } else if (mCurrentInputMode == GAMEPAD_MODE_NONE) {
            // In none mode the sticks and hat go to the server as raw gamepad values. Hat values
            // are sent only when one of them changed.
            if (null != mWebSocketManager) {

                String gamePadNum = processTrackball(mInputDevice, x, z, y, rz);

                boolean changed = false;
                if (mLastHatX != xHat) {
                    mLastHatX = xHat;
                    changed = true;
                }
                if (mLastHatY != yHat) {
                    mLastHatY = yHat;
                    changed = true;
                }
                if (changed) {
                    String sendEventContent = String.format("gamePad%s:ABS_HAT0X:%.4f", gamePadNum, mLastHatX);
                    LogUtils.d(TAG, "processJoystickInput sendKeyboardEvent---" + sendEventContent);
                    mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, sendEventContent);
                    sendEventContent = String.format("gamePad%s:ABS_HAT0Y:%.4f", gamePadNum, mLastHatY);
                    LogUtils.d(TAG, "processJoystickInput sendKeyboardEvent---" + sendEventContent);
                    mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, sendEventContent);

                    // The hat is marked held in downEventMap while off centre, so clearAllKeyDown
                    // can zero it later.
                    if (mLastHatY == 0 && mLastHatX == 0) {
                        downEventMap.remove("gamePadABS");
                    } else {
                        downEventMap.put("gamePadABS", "");
                    }
                }
            }
        } else if (mCurrentInputMode == GAMEPAD_MODE_DPAD) {
            // In dpad mode the sticks are still sent raw, while the hat becomes synthetic key
            // events 994 to 997 for processDpadKey.
            processTrackball(mInputDevice, x, z, y, rz);

            boolean changed = false;
            if (mLastHatX != xHat) {
                mLastHatX = xHat;
                changed = true;
            }
            if (mLastHatY != yHat) {
                mLastHatY = yHat;
                changed = true;
            }
            if (changed) {
                LogUtils.d(TAG, " mCurrentInputMode == GAMEPAD_MODE_DPAD---" + xHat + "   " + yHat);
                int keyCode = 0;
                int actionDown = 0;

                // 994~997：十字键 右、左、下、上
                if (xHat > 0.5) {
                    rightIsDown = true;
                    actionDown = KeyEvent.ACTION_DOWN;
                    keyCode = 994;
                } else if (xHat < -0.5) {
                    leftIsDown = true;
                    actionDown = KeyEvent.ACTION_DOWN;
                    keyCode = 995;
                } else if (xHat == 0) {
                    if (rightIsDown) {
                        rightIsDown = false;
                        actionDown = KeyEvent.ACTION_UP;
                        keyCode = 994;
                    } else if (leftIsDown) {
                        leftIsDown = false;
                        actionDown = KeyEvent.ACTION_UP;
                        keyCode = 995;
                    }
                }

                if (keyCode != 0) {
                    processDpadKey(new KeyEvent(actionDown, keyCode));
                }

                // The vertical hat axis is handled the same way, independently of the horizontal
                // one, so a diagonal produces two key events.
                keyCode = 0;
                if (yHat > 0.5) {
                    downIsDown = true;
                    actionDown = KeyEvent.ACTION_DOWN;
                    keyCode = 996;
                } else if (yHat < -0.5) {
                    upIsDown = true;
                    actionDown = KeyEvent.ACTION_DOWN;
                    keyCode = 997;
                } else if (yHat == 0) {
                    if (downIsDown) {
                        downIsDown = false;
                        actionDown = KeyEvent.ACTION_UP;
                        keyCode = 996;
                    } else if (upIsDown) {
                        upIsDown = false;
                        actionDown = KeyEvent.ACTION_UP;
                        keyCode = 997;
                    }
                }

                if (keyCode != 0) {
                    processDpadKey(new KeyEvent(actionDown, keyCode));
                }
            }

        }
    }

    /**
     * Sends one MOVE_EVENT with all four axes whenever any of them changed, and returns the
     * gamepad number for the caller's own messages. For each stick it also stores in downEventMap
     * a message that centres that stick and keeps the other stick's last values. The entry is
     * removed once that stick is centred.
     */
    private String processTrackball(InputDevice mInputDevice, float x, float z, float y, float rz) {
        boolean changedXY = false;
        boolean changedZRZ = false;
        String gamePadNum = GamePadManager.getInstance().getGamePadNum(mInputDevice);
        if (mLastX != x) {
            mLastX = x;
            changedXY = true;
        }

        if (mLastY != y) {
            mLastY = y;
            changedXY = true;
        }
        if (mLastZ != z) {
            mLastZ = z;
            changedZRZ = true;
        }

        if (mLastRZ != rz) {
            mLastRZ = rz;
            changedZRZ = true;
        }

        LogUtils.d(TAG, "sendtext processJoystickInput:" + changedXY + changedZRZ);

        if (changedXY || changedZRZ) {
            String sendEventContent = String.format("gamePad%s:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", gamePadNum, x, y, z, rz);
            if (mWebSocketManager != null) {
                mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, sendEventContent);
            }

            if (changedXY && mLastX == 0 && mLastY == 0) {
                downEventMap.remove("gamePadTrackBallL");
            } else if (changedXY) {
                // Example: with the right stick at (0.5, -0.2), the stored left-stick release ends
                // in MOVE_EVENT:0.0000:0.0000:0.5000:-0.2000.
                sendEventContent = String.format("gamePad%s:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", gamePadNum, 0f, 0f, mLastZ, mLastRZ);
                downEventMap.put("gamePadTrackBallL", sendEventContent);
            }

            if (changedZRZ && mLastZ == 0 && mLastRZ == 0) {
                downEventMap.remove("gamePadTrackBallR");
            } else if (changedZRZ) {
                sendEventContent = String.format("gamePad%s:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", gamePadNum, mLastX, mLastY, 0f, 0f);
                downEventMap.put("gamePadTrackBallR", sendEventContent);
            }
        }
        return gamePadNum;
    }


    private float sensitivityMouse = 0.6f;
    private float sensitivityMouseResult = 1f;


    @Override
    public void setSensitivityMouse(float sensitivity) {
        if (sensitivity < 0 || sensitivity > 1) return;
        sensitivityMouse = sensitivity;
        //最终映射范围 0.16-1.56
        sensitivityMouseResult = (float) (sensitivityMouse * 1.4 + 0.16);
        LogUtils.d(TAG, "sensitivityMouseResult:" + sensitivityMouseResult);
    }

    public float getSensitivityMouse() {
        return sensitivityMouse;
    }

    @Override
    public int getMouseOperation() {
        return isListenHover ? MOUSE_OPERATION_UNLOCKED : MOUSE_OPERATION_LOCKED;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        LogUtils.d(TAG, " onGenericMotionEvent");
        if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
            sendInputDevice(2, 1);
        }

        if (morePointIsRun) return false;
        // Hover moves while listening feed processMouseMove, and joystick moves feed
        // processJoystickInput. Both walk the batched history samples before the current one, so
        // no intermediate movement is lost.
        if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE && isListenHover) {
            LogUtils.d(TAG, "=============onGenericMotionEvent--------processMouseMove");
            final int historySize = event.getHistorySize();
            for (int i = 0; i < historySize; i++) {
                processMouseMove(event, i);
            }
            processMouseMove(event, -1);
            return true;
        } else if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
                && event.getAction() == MotionEvent.ACTION_MOVE) {
            GamePadManager.getInstance().sendStartGamepad(mWebSocketManager, event.getDevice());
            sendInputDevice(3, 1);
            final int historySize = event.getHistorySize();
            for (int i = 0; i < historySize; i++) {
                processJoystickInput(event, i);
            }
            processJoystickInput(event, -1);
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE && isNativeDpadGame() && mappingEventMap != null && mappingEventMap.get(990) != null) {
            PointCoord coord = mappingEventMap.get(990);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (coord != null) {
                    sendDpadKey(coord.toKeyCode, 0, KeyEvent.keyCodeToString(KeyEvent.KEYCODE_DPAD_CENTER));
                    LogUtils.d(TAG, "hmcprequest ==sendEventContent = 鼠标左键映射---down " + coord.toKeyCode);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (coord != null) {
                    sendDpadKey(coord.toKeyCode, 1, KeyEvent.keyCodeToString(KeyEvent.KEYCODE_DPAD_CENTER));
                    LogUtils.d(TAG, "hmcprequest ==sendEventContent = 鼠标左键映射---up " + coord.toKeyCode);
                }

            }

            return true;
        }

        // While hover listening, a primary-button press and any release drive the fire button, and
        // a drag keeps moving the virtual touch. clickFireButton does nothing for a null
        // coordinate, so a fire touch is sent only when mFireCoord exists with keyCode -2.
        if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE && isListenHover) {
            if (event.getButtonState() == MotionEvent.BUTTON_PRIMARY && MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                if ((buttonMappingUtil != null && buttonMappingUtil.mFireCoord == null) || buttonMappingUtil.mFireCoord.keyCode == -2) {
                    LogUtils.d(TAG, "==sendEventContent = 鼠标左键映射开火键---down");
                    sendInputDevice(2, 1);
                    clickFireButton(1, buttonMappingUtil.mFireCoord);
                } else {
                    LogUtils.d(TAG, "==sendEventContent = 自定义开火键 down");
                }

                return true;
            } else if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP) {
                if (buttonMappingUtil.mFireCoord == null || buttonMappingUtil.mFireCoord.keyCode == -2) {
                    LogUtils.d(TAG, "==sendEventContent = 鼠标左键映射开火键----up");
                    clickFireButton(2, buttonMappingUtil.mFireCoord);
                } else {
                    LogUtils.d(TAG, "==sendEventContent = 自定义开火键 up");
                }

                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                sendInputDevice(2, 1);
                LogUtils.d(TAG, "==processMouseMove = left mouse----down move");
                processMouseMove(event, -1);
                return true;
            }

        }
        return super.onTouchEvent(event);
    }

    @Override
    public void processMouseMove(MotionEvent event, int historyPos) {
        InputDevice mInputDevice = event.getDevice();
        if (mInputDevice == null) return;

        if (mAxisStatusMouse != 1) {
            if (mMouseDown != null) {
                sendMotionEvent(1, mMouseDown);
                mAxisStatusMouse = 1;
                mLastMouseX = event.getX();
                mLastMouseY = event.getY();
            }
            return;
        }

        // These readings are compared with screen pixels below, so they are used as pixel
        // positions.
        float axisX = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_X, historyPos);
        float axisY = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_Y, historyPos);
        LogUtils.d(TAG, "processMouseMove event" + " AXIS_X:" + axisX + " AXIS_Y:" + axisY + " last x: " + mLastMouseX + " last y: " + mLastMouseY + " mAxisStatusMouse:" + mAxisStatusMouse);
        //边缘判断
        float edge_x = 0, edge_y = 0;
        float distance_x = axisX - mLastMouseX;
        float distance_y = axisY - mLastMouseY;

        // Edge drift applies only while the pointer did not move on that axis and sits within one
        // pixel of a border. Example: pointer at x 0 with no change gives edge_x = -0.001; at
        // sensitivity 0.86 the touch x drops by 0.00086 per event.
        if (distance_x == 0) {
            if (axisX <= 1) {
                LogUtils.d(TAG, "left" + "----------- axisX:" + axisX + " axisY:" + axisY);
                LogUtils.d(TAG, "left" + "----------- speed to left:");
                edge_x = -edgeSpeed;

            }
            if (axisX >= screenDisplay.x - 1) {
                LogUtils.d(TAG, "right" + "----------- axisX:" + axisX + " axisY:" + axisY);
                LogUtils.d(TAG, "right" + "----------- speed to right:");
                edge_x = edgeSpeed;
            }
        }
        if (distance_y == 0) {
            if (axisY <= 1) {
                LogUtils.d(TAG, "top" + "----------- axisX:" + axisX + " axisY:" + axisY);
                LogUtils.d(TAG, "top" + "----------- speed to  top:");
                edge_y = -edgeSpeed;
            }
            if (axisY >= screenDisplay.y - 1) {
                LogUtils.d(TAG, "bottom" + "----------- axisX:" + axisX + " axisY:" + axisY);
                LogUtils.d(TAG, "bottom" + "----------- speed to  bottom:");
                edge_y = edgeSpeed;
            }
        }
        if (Math.abs(edge_x) > 0 || Math.abs(edge_y) > 0) {
            // Leaving the allowed box lifts the touch, returns it to the home point and presses
            // again. The drag restarts from the middle instead of running off the control area.
            if (!withinScope(axisX, axisY)) {
                upAndResetMouse();
                sendMotionEvent(1, mMouseDown);
                mAxisStatusMouse = 1;
            }
            LogUtils.d(TAG, "processMouseMove event" + " format edge:" + String.format("mode map:%.4f:%.4f", edge_x, edge_y));
            mMouseDown.x += edge_x * sensitivityMouseResult;
            mMouseDown.y += edge_y * sensitivityMouseResult;
            sendMouseMotionEvent(3, new AbsIjkVideoView.FPoint(mMouseDown.x, mMouseDown.y));
            //如果光标在边缘处则记录重复
            mLastMouseX = axisX;
            mLastMouseY = axisY;
            return;
        }

        if (!withinScope(axisX, axisY)) {
            upAndResetMouse();
            sendMotionEvent(1, mMouseDown);
            mAxisStatusMouse = 1;
        }
        //通过手指距离映射为游戏坐标
        float distance_gm_x = (float) (distance_x / screenDisplay.x * sensitivityMouseResult);
        float distance_gm_y = (float) (distance_y / screenDisplay.y * sensitivityMouseResult);

        LogUtils.d(TAG, "processMouseMove event" + " distance x:" + distance_x + " distance y:" + distance_y);

        LogUtils.d(TAG, "processMouseMove event" + " format:" + String.format("mode map:%.4f:%.4f", distance_gm_x, distance_gm_y));
        mMouseDown.x += distance_gm_x;
        mMouseDown.y += distance_gm_y;
        sendMouseMotionEvent(3, new AbsIjkVideoView.FPoint(mMouseDown.x, mMouseDown.y));
        //如果光标在边缘处则记录重复
        mLastMouseX = axisX;
        mLastMouseY = axisY;
    }

    /**
     * Tests the current virtual touch, not its arguments, against the open box around the home
     * point.
     */
    private boolean withinScope(float x, float y) {
        return mMouseDown.x > (mMouseDownX - mMouseDownRX) && mMouseDown.x < (mMouseDownX + mMouseDownRX)
                && mMouseDown.y > (mMouseDownY - mMouseDownRY) && mMouseDown.y < (mMouseDownY + mMouseDownRY);
    }


    /**
     * Lifts the touch at its last sent position and only then moves mMouseDown home, so the
     * release matches what the game saw.
     */
    private void upAndResetMouse() {
        sendMotionEvent(2, mMouseDown);
        //此处还原鼠标位置
        mMouseDown.x = mMouseDownX;
        mMouseDown.y = mMouseDownY;
        mAxisStatusMouse = 0;
    }

    /**
     * Reports sensitivity and lock state as a JSON scene message, with keys taken from string
     * resources. A JSON error only prints its stack trace.
     */
    private void sendSceneUSBMouseMessage() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_usb_mouse_sensitivity), sensitivityMouse);
            jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_usb_mouse_operation_mode), isListenHover ? MOUSE_OPERATION_UNLOCKED : MOUSE_OPERATION_LOCKED);
            sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_usb_mouse_change), jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void clickFireButton(int action, PointCoord fireCoord) {
        LogUtils.d(TAG, "clickFireButton actionType" + action + " coord==null? " + (fireCoord == null));
        if (fireCoord == null)
            return;
        sendMotionEvent(action, fireCoord);
    }

    public boolean isListenHover = false;

    /**
     * Toggles hover listening. When turning off, a held virtual touch is lifted first, and every
     * toggle is reported through the scene message.
     */
    private void clickSightbeadButton() {
        if (isListenHover && mAxisStatusMouse == 1) {
            upAndResetMouse();
        }
        isListenHover = !isListenHover;
        sendSceneUSBMouseMessage();
        LogUtils.d(TAG, "clickSightbeadButton isListenHover " + isListenHover);
    }

    /**
     * Reports the mouse state, ends hover listening and lifts the virtual touch before the parent
     * stops playback.
     */
    @Override
    protected void stopPlay() {
        sendSceneUSBMouseMessage();
        isListenHover = false;
        upAndResetMouse();
        super.stopPlay();
    }

    @Override
    public void onFirstFrameArrival() {
        if (isListenHover) {
            sendMotionEvent(1, mMouseDown);
            mAxisStatusMouse = 1;
        }
        super.onFirstFrameArrival();
    }


    /**
     * Sends "mouse:<action>:<x>,<y>" with four decimals, for example mouse:3:0.6000,0.4000 for a
     * move at the home point. Without a socket manager it records an error with the current status
     * and a stack trace instead.
     */
    protected void sendMouseMotionEvent(int actionType, AbsIjkVideoView.FPoint point) {

        if (null != mWebSocketManager) {

            String action = String.format("mouse:%d:%.4f,%.4f", actionType, point.x, point.y);
            LogUtils.d(TAG, "==sendEventContent = " + action);
            mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, action);

        } else {
            CountlyUtil.recordErrorEvent("sendMotionEvent() mWebSocketManager == null; " +
                    currentStatusInfo() + Log.getStackTraceString(new Throwable()));
        }
    }

    @Override
    public boolean setMouseMoveStep(int step) {
        if (mMouseManager == null) {
            return false;
        }
        mMouseManager.setMouseMoveStep(step);
        LogUtils.d(TAG, "progress step:" + step);
        // 设置灵敏度
        setSensitivityMouse((float) (1.0 * step / 10));
        return true;
    }

    @Override
    public List getButtonMappings() {
        String mouseConfigContent = getMetaInfoByKey("key_map_content_tv");
        String keyboardConfigContent = getMetaInfoByKey("key_map_content");

        if (TextUtils.isEmpty(mouseConfigContent) && TextUtils.isEmpty(keyboardConfigContent)) {
            LogUtils.e(TAG, "getButtonMappings:mButtonMappingsList数据为空");
            return null;
        }

        List buttonMappings = new ArrayList();
        LogUtils.e(TAG, "getButtonMappings:" + mouseConfigContent);
        JSONObject jsonObj = new JSONObject();
        try {
            if (!TextUtils.isEmpty(mouseConfigContent)) {
                // The content goes through StringUtils.replaceSpecialStr before parsing. Only the
                // first entry of buttonMappingsList is used.
                mouseConfigContent = StringUtils.replaceSpecialStr(mouseConfigContent);

                JSONObject tempJsonObj = new JSONObject(mouseConfigContent);
                JSONArray buttonMappingsList = tempJsonObj.getJSONArray("buttonMappingsList");
                JSONObject specifyButtonMappingsObj = buttonMappingsList.getJSONObject(0);
                jsonObj.put("mappingName", specifyButtonMappingsObj.getString("mappingName"));

                // Without a mappingVersion, the joystick and D-pad lists are built by
                // ButtonMappingUtil with types 0 and 1. Otherwise the raw "mapping" array is
                // passed on as the joystick list.
                if (TextUtils.isEmpty(mappingVersion)) {
                    jsonObj.put("joyKeymappingList", buttonMappingUtil.getKeymappingList(specifyButtonMappingsObj, 0));

                    jsonObj.put("dpadKeymappingList", buttonMappingUtil.getKeymappingList(specifyButtonMappingsObj, 1));
                } else {
                    jsonObj.put("joyKeymappingList", specifyButtonMappingsObj.getJSONArray("mapping"));
                }


            }

            if (!TextUtils.isEmpty(keyboardConfigContent)) {
                jsonObj.put("keyboardKeymappingList", buttonMappingUtil.getKeymappingList(null, 2));
            }

            buttonMappings.add(jsonObj);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.toString());
        }

        return buttonMappings;
    }

    private boolean KeyboardEventMapIsEmpty() {
        return keyboardEventMap == null || keyboardEventMap.isEmpty();
    }

    /**
     * Maps one keyboard key to touches. Only first presses and releases are handled (repeats are
     * skipped), and only when a keyboard map exists. WASD keys drive a virtual joystick, the
     * sight-bead key toggles hover listening, Fn keys build combinations, and other keys send a
     * plain mapped touch.
     */
    private boolean processKeyboard(KeyEvent event, int actionType) {

        int repeatCount = event.getRepeatCount();

        if (repeatCount == 0 && !KeyboardEventMapIsEmpty()) {
            int keyCode = event.getKeyCode();
            LogUtils.e("processKeyboard", keyCode + " : " + actionType);
            if (KeyMapUtil.isJoyPadKey(event.getKeyCode())) {
                // Joypad keys move a stick around keyboardDirection; without that entry the key is
                // not handled.
                if (keyboardDirection == null) {
                    return false;
                }
                // These locals hold only this key's change; the fields of the same name keep the
                // running sum.
                int keyboardX = 0;
                int keyboardY = 0;
                if (keyboardDirection.rx == 0) {
                    keyboardDirection.rx = Constants.KEYBOARD_RX;
                }
                if (keyboardDirection.ry == 0) {
                    keyboardDirection.ry = Constants.KEYBOARD_RY;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_W: {
                        if (wIsDefault && actionType == 2) {
                            return false;
                        }

                        // Press (1) gives -1 and release (2) gives +1, so W pushes y up while held
                        // and its release cancels it. S and D use the opposite sign, giving +1 on
                        // press.
                        keyboardY += actionType * 2 - 3;
                        wIsDefault = false;
                        break;
                    }
                    case KeyEvent.KEYCODE_A: {
                        if (aIsDefault && actionType == 2) {
                            return false;
                        }
                        keyboardX += actionType * 2 - 3;
                        aIsDefault = false;
                        break;
                    }
                    case KeyEvent.KEYCODE_S: {
                        if (sIsDefault && actionType == 2) {
                            return false;
                        }

                        keyboardY += 3 - actionType * 2;
                        sIsDefault = false;
                        break;
                    }
                    case KeyEvent.KEYCODE_D: {
                        if (dIsDefault && actionType == 2) {
                            return false;
                        }
                        keyboardX += 3 - actionType * 2;
                        dIsDefault = false;
                        break;
                    }
                    default:
                        break;
                }
                // When no direction was held before this key, the stick is first pressed at its
                // centre.
                if (this.keyboardX == 0 && this.keyboardY == 0) {
                    sendMotionEvent(1, keyboardDirection);
                    cacheModeMapEvent(1, 0, 0, keyboardDirection);
                }
                this.keyboardX += keyboardX;
                this.keyboardY += keyboardY;
                // Example: W down makes the sum (0, -1) and starts a timer that eases the touch
                // upward. W up brings it back to (0, 0): the timer is cancelled and not replaced,
                // and the touch moves to the centre and lifts.
                startKeyboardDirectionTimer(keyboardDirection, this.keyboardX, this.keyboardY);
                if (this.keyboardX == 0 && this.keyboardY == 0) {
                    fX = 0;
                    fY = 0;
                    sendMotionEvent(3, keyboardDirection);
                    sendMotionEvent(2, keyboardDirection);
                    cacheModeMapEvent(2, 0, 0, keyboardDirection);
                }

                return true;


            } else {
                // The sight-bead key only toggles hover listening on its press and sends nothing
                // to the game.
                if (buttonMappingUtil != null && buttonMappingUtil.mSightbBeadCoord != null && keyCode == buttonMappingUtil.mSightbBeadCoord.keyCode && actionType == 1) {
                    clickSightbeadButton();
                    return false;
                }

                PointCoord coord = keyboardEventMap.get(keyCode);

                // A key without its own mapping is still handled while an Fn key is held, because
                // it may have a combined mapping.
                if (coord == null && !mFnDown) {
                    LogUtils.d(TAG, "processKeyboard coord is null");

                } else {

                    if (coord != null && coord.isFn) {
                        if (actionType == 1) {
                            mFnDown = true;
                            fnList.add(keyCode);
                            LogUtils.e(TAG, "onKeyDown -----------add fn " + keyCode);

                        } else {
                            // On key-up, only the first Fn key pressed releases its combinations.
                            // When the list empties, Fn mode ends.
                            if (fnList.size() > 0 && fnList.get(0) == keyCode) {
                                fnList.remove(0);
                                cleanFnModeMapEvent(keyCode, true);
                            }

                            if (fnList.isEmpty()) {

                                mFnDown = false;
                            }
                            LogUtils.e(TAG, "onKeyDown -----------remove fn " + keyCode);
                        }
                    } else {
                        LogUtils.e(TAG, "onKeyDown -----------actionType " + actionType + " keyCode" + keyCode + " mFnDown" + mFnDown);
                        if (actionType == 1) {
                            if (!mFnDown) {
                                return sendKeyboardEvent(actionType, coord);
                            } else {
                                boolean isFnMode = false;
                                int fnCodeCoord;


                                // Walks the held Fn keys from the most recent. Example: Fn code 59
                                // with key 29 looks up 59029. Entries with a point list play as a
                                // multi-point gesture, others as a single mapped key, and each is
                                // skipped while a gesture is already running.
                                for (int i = fnList.size(); i > 0; i--) {
                                    int fnCode = fnList.get(i - 1);
                                    fnCodeCoord = fnCode * 1000 + keyCode;

                                    if (keyboardEventMap.containsKey(fnCodeCoord)) {
                                        coord = keyboardEventMap.get(fnCodeCoord);

                                        if (null != coord.pointList && coord.pointList.size() > 0 && !morePointIsRun) {
                                            sendMorePointEvent(coord, actionType);
                                        } else if (!morePointIsRun) {
                                            LogUtils.e(TAG, "onKeyDown -----------sendKeboardEvent actionType:" + actionType + " code :" + fnCodeCoord);
                                            sendKeboardEvent(coord, actionType, fnCodeCoord);
                                            isFnMode = true;
                                        }
                                    }
                                }

                                // When no combination was sent, the key's own mapping is used.
                                if (!isFnMode && !morePointIsRun) {
                                    return sendKeyboardEvent(actionType, coord);
                                }
                            }
                        } else {
                            LogUtils.d(TAG, "up action type" + actionType);
                            // While Fn is held, a release clears this key's combination entries
                            // instead of sending a plain release.
                            if (!mFnDown) {
                                return sendKeyboardEvent(actionType, coord);
                            } else if (!morePointIsRun) {
                                cleanFnModeMapEvent(keyCode, false);
                            }
                        }
                    }
                }
            }
        }


        return false;
    }


    /**
     * Sends one touch at the mapped point and caches it by coordinates only when the send
     * succeeded, so the cache matches what the game received.
     */
    private boolean sendKeyboardEvent(int actionType, PointCoord coord) {
        boolean result = sendMotionEvent(actionType, coord);
        if (result) cacheModeMapEvent(actionType, coord.x, coord.y, null);
        return result;
    }

    /**
     * Puts the WASD stick back at rest: every key counts as never pressed, and the running sums
     * and last point are zeroed.
     */
    private void setKeyboardDirectionDefault() {
        wIsDefault = true;
        aIsDefault = true;
        sIsDefault = true;
        dIsDefault = true;
        keyboardX = 0;
        keyboardY = 0;
        fX = 0;
        fY = 0;
    }

    @Override
    public void release() {
        setKeyboardDirectionDefault();
        super.release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onInputMessage(String msg) {
        if (msg.startsWith("startIM")) {
            LogUtils.d(TAG, "onkeydown onInputMessage startIM");
            mCurrentKeyboardMode = KEYBOARDPAD_MODE_INPUT;
            LogUtils.d(TAG, "onkeydown onInputMessage startIM");
        } else if (msg.startsWith("stopIM")) {
            LogUtils.d(TAG, "onkeydown onInputMessage stopIM");
            setKeyboardDirectionDefault();
            mCurrentKeyboardMode = KEYBOARDPAD_MODE_MAP;
            LogUtils.d(TAG, "onkeydown onInputMessage stopIM");
        }
    }

    @Override
    protected void onInputMessageWsServer(String msg) {
        LogUtils.i(TAG, "====onInputMessageWsServer=====" + msg);
        try {
            if (!TextUtils.isEmpty(msg) && msg.contains("orientation")) {
                JSONObject jsonObj = new JSONObject(msg);
                switchOrientation(jsonObj.getInt("orientation"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        parseRecordMessage(msg);
    }

    /**
     * In landscape, ROTATION_270 turns the view and the mouse view and ROTATION_0 restores them.
     * In portrait, ROTATION_0 turns the view and ROTATION_270 restores it. Other values change
     * nothing, and a second turn while TV_ROTATE is set is skipped.
     */
    protected void switchOrientation(int orientation) {
        LogUtils.i(TAG, "====switchOrientation=====");
        if (mOrientation == ScreenOrientation.LANDSCAPE) {
            if (orientation == Surface.ROTATION_270) {
                if (TV_ROTATE) {
                    return;
                }
                mMouseManager.getmMouseView().rotateMouseView(true);
                switchOrientationInternal();
            } else if (orientation == Surface.ROTATION_0) {
                mMouseManager.getmMouseView().rotateMouseView(false);
                returnToInitialState();
            }
        } else {
            if (orientation == Surface.ROTATION_0) {
                if (TV_ROTATE) {
                    return;
                }
                switchOrientationInternal();
            } else if (orientation == Surface.ROTATION_270) {
                returnToInitialState();
            }
        }


    }

    /**
     * Rotates the whole view a quarter turn and scales it by height over width so the turned image
     * fits. Example: 1920 by 1080 gives 0.5625.
     */
    private void switchOrientationInternal() {
        TV_ROTATE = true;
        float width = mRenderView.getView().getMeasuredWidth();
        float height = mRenderView.getView().getMeasuredHeight();

        float scale = height / width;
        // 创建旋转和缩放动画
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(this, "rotation", new float[]{mOrientation == ScreenOrientation.LANDSCAPE ? 90 : -90.0f});
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", new float[]{scale});
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", new float[]{scale});


        // 创建一个AnimatorSet并设置动画时长
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(rotateAnimator).with(scaleXAnimator).with(scaleYAnimator);
        animatorSet.setDuration(260);

        // 开始动画
        animatorSet.start();
    }

    private void returnToInitialState() {
        // Animates rotation back to 0 and scale back to 1 over the same 260 ms.
        TV_ROTATE = false;
        // 还原旋转角度和缩放
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(this, "rotation", new float[]{0f});
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", new float[]{1f});
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", new float[]{1f});

        // 创建一个AnimatorSet并设置动画时长
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(rotateAnimator).with(scaleXAnimator).with(scaleYAnimator);
        animatorSet.setDuration(260);

        // 开始动画
        animatorSet.start();
    }

    private KeyboardDirectionTimer keyboardTimer;

    /**
     * Replaces any running timer with one for the new direction sums. When both sums are 0 and a
     * timer existed, it is only cancelled. The last sent point fX, fY is passed as the start, so
     * motion continues from there.
     */
    protected void startKeyboardDirectionTimer(PointCoord coord, int keyboardX, int keyboardY) {
        if (keyboardTimer == null) {
            keyboardTimer = new KeyboardDirectionTimer(250, 50, coord, keyboardX, keyboardY, fX, fY);
            keyboardTimer.start();
        } else {
            keyboardTimer.cancel();
            keyboardTimer = null;
            if (keyboardX != 0 || keyboardY != 0) {
                keyboardTimer = new KeyboardDirectionTimer(250, 50, coord, keyboardX, keyboardY, fX, fY);
                keyboardTimer.start();
            }

        }
    }

    /**
     * Eases the WASD touch over 250 ms with a step every 50 ms. On tick t the offset is multiplied
     * by (0.03 t + 0.05) t, giving 0.08, 0.22, 0.42, 0.68 and exactly 1.0 at t = 5. onFinish runs
     * one more step with the next t.
     */
    class KeyboardDirectionTimer extends CountDownTimer {

        private int tickCount;

        private PointCoord coord;

        private int keyboardX;

        private int keyboardY;

        private float rx;

        private float ry;

        public KeyboardDirectionTimer(long millisInFuture, long countDownInterval, PointCoord coord, int keyboardX,
                                      int keyboardY, float rx, float ry) {
            super(millisInFuture, countDownInterval);
            tickCount = 0;
            this.coord = coord;
            this.keyboardX = keyboardX;
            this.keyboardY = keyboardY;
            this.rx = rx;
            this.ry = ry;
            LogUtils.d(TAG, "==WebSocketManager = " + rx + "   " + ry);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Nothing moves when no direction is held.
            if (keyboardX == 0 && keyboardY == 0)
                return;
            tickCount++;
            // From rest (start point 0, 0) the point moves out from the centre along the raw
            // direction. Example: x 0.2, radius 0.1 and D held give 0.2 + 0.1 * 0.08 = 0.208 on
            // the first tick.
            if (rx == 0 && ry == 0) {
                fX = coord.x + keyboardX * coord.rx * (tickCount * 0.03f + 0.05f) * tickCount;
                fY = coord.y + keyboardY * coord.ry * (tickCount * 0.03f + 0.05f) * tickCount;
            } else {
                String[] xy = TrackBallUtil.getPCdistence(keyboardX, keyboardY);
                // From a previous point, the touch moves from there toward the centre plus the
                // direction adjusted by getPCdistence, by the same growing factor.
                fX = rx + (coord.x + Float.parseFloat(xy[0]) * coord.rx - rx) * (tickCount * 0.03f + 0.05f) * tickCount;
                fY = ry + (coord.y + Float.parseFloat(xy[1]) * coord.ry - ry) * (tickCount * 0.03f + 0.05f) * tickCount;
            }

            sendMotionEvent(3, new AbsIjkVideoView.FPoint(fX, fY));
        }

        @Override
        public void onFinish() {
            onTick(0);
        }


    }

    @Override
    protected PointCoord getMapPointCoord(int keyCode) {
        if (mCurrentButtonMappings == null) {
            return null;
        }

        PointCoord handleCoordinate = null;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_A:
                handleCoordinate = mCurrentButtonMappings.buttonA;
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                handleCoordinate = mCurrentButtonMappings.buttonB;
                break;
            case KeyEvent.KEYCODE_BUTTON_X:
                handleCoordinate = mCurrentButtonMappings.buttonX;
                break;
            case KeyEvent.KEYCODE_BUTTON_Y:
                handleCoordinate = mCurrentButtonMappings.buttonY;
                break;
            case KeyEvent.KEYCODE_BUTTON_L1:
                handleCoordinate = mCurrentButtonMappings.buttonL1;
                break;
            case KeyEvent.KEYCODE_BUTTON_L2:
                handleCoordinate = mCurrentButtonMappings.buttonL2;
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                handleCoordinate = mCurrentButtonMappings.buttonR1;
                break;
            case KeyEvent.KEYCODE_BUTTON_R2:
                handleCoordinate = mCurrentButtonMappings.buttonR2;
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                handleCoordinate = mCurrentButtonMappings.buttonCenter;
                break;
            case 994:
                handleCoordinate = mCurrentButtonMappings.buttonRight;
                break;
            case 997:
                handleCoordinate = mCurrentButtonMappings.buttonUp;
                break;
            case 995:
                handleCoordinate = mCurrentButtonMappings.buttonLeft;
                break;
            case 996:
                handleCoordinate = mCurrentButtonMappings.buttonDown;
                break;
            case KeyEvent.KEYCODE_0:
                handleCoordinate = mCurrentButtonMappings.buttonNum0;
                break;
            case KeyEvent.KEYCODE_1:
                handleCoordinate = mCurrentButtonMappings.buttonNum1;
                break;
            case KeyEvent.KEYCODE_2:
                handleCoordinate = mCurrentButtonMappings.buttonNum2;
                break;
            case KeyEvent.KEYCODE_3:
                handleCoordinate = mCurrentButtonMappings.buttonNum3;
                break;
            case KeyEvent.KEYCODE_4:
                handleCoordinate = mCurrentButtonMappings.buttonNum4;
                break;
            case KeyEvent.KEYCODE_5:
                handleCoordinate = mCurrentButtonMappings.buttonNum5;
                break;
            case KeyEvent.KEYCODE_6:
                handleCoordinate = mCurrentButtonMappings.buttonNum6;
                break;
            case KeyEvent.KEYCODE_7:
                handleCoordinate = mCurrentButtonMappings.buttonNum7;
                break;
            case KeyEvent.KEYCODE_8:
                handleCoordinate = mCurrentButtonMappings.buttonNum8;
                break;
            case KeyEvent.KEYCODE_9:
                handleCoordinate = mCurrentButtonMappings.buttonNum9;
                break;
        }

        return handleCoordinate;
    }

    /**
     * 按键盘手柄映射处理按键
     */
    private void processDpadKey(KeyEvent event) {
        // The mapping comes from mCurrentButtonMappings when there is no mappingVersion and the
        // game is not a native D-pad game, and from mappingEventMap otherwise.
        int keyCode = event.getKeyCode();
        PointCoord point;
        if (TextUtils.isEmpty(mappingVersion) && !isNativeDpadGame()) {
            point = getMapPointCoord(keyCode);
        } else {
            point = mappingEventMap.get(keyCode);
        }

        if (point == null) {
            // An unmapped key is passed through as a key code, or by its Android name when it has
            // none.
            int keyCodeToSend = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCodeToSend != 0) {
                    sendKeyboardEvent("keyDown", keyCodeToSend);
                } else {
                    sendKeyboardEvent("1", KeyEvent.keyCodeToString(event.getKeyCode()));
                }
            } else {
                if (keyCodeToSend != 0) {
                    sendKeyboardEvent("keyUp", keyCodeToSend);
                } else {
                    sendKeyboardEvent("0", KeyEvent.keyCodeToString(event.getKeyCode()));
                }
            }
            return;
        }

        int action = event.getAction();
        // A mapped key is sent as its toKeyCode. The action is the KeyEvent action, so 0
        // (ACTION_DOWN) is a press and anything else a release.
        sendDpadKey(point.toKeyCode, action, KeyEvent.keyCodeToString(event.getKeyCode()));

    }

    /**
     * Codes of 0 or less mean there is no target key and are ignored. Keys with a pass-through
     * code are tracked in dpadKeyDown between press and release; keys without one are sent by the
     * given name.
     */
    private void sendDpadKey(int keyCode, int action, String name) {
        if (keyCode <= 0) return;
        int keyCodeToSend = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
        if (action == KeyEvent.ACTION_DOWN) {
            if (keyCodeToSend != 0) {
                sendKeyboardEvent("keyDown", keyCodeToSend);
                dpadKeyDown.add(keyCodeToSend);
            } else {
                sendKeyboardEvent("1", name);
            }
        } else {
            if (keyCodeToSend != 0) {
                sendKeyboardEvent("keyUp", keyCodeToSend);
                dpadKeyDown.remove(keyCodeToSend);
            } else {
                sendKeyboardEvent("0", name);
            }

        }
    }

    @Override
    public boolean setInitMousePoint(float x, float y) {
        if (x < 0 || y < 0 || x > 1 || y > 1) return false;
        this.mouseX = x;
        this.mouseY = y;
        return true;
    }

    @Override
    public void setMouseIcon(String filePath, int mode) {
        if (TextUtils.isEmpty(filePath) || (mode != 0 && mode != 1)) {
            LogUtils.d("MouseIcon", "param invalid");
            return;
        }
        if (mMouseManager != null) {
            mMouseManager.setMouseIcon(filePath, mode);
        }
    }

    @Override
    public void sendGamepadKeyEvent(int keyCode, int action, float x1,
                                    float y1, float x2, float y2) {
        LogUtils.d(TAG,
                "sendGamepadKeyEvent keyCode:" + keyCode + " actionType:"
                        + action + " touchX_1P:" + x1 + " touchY_1P:"
                        + " touchX_2P:" + x2 + " touchY_2P:" + y2);

        if (keyCode < 0) {
            LogUtils.d(TAG, "sendGamepadKeyEvent keyCode is invalid!");
        }

        // The 2P values become the AXIS_X and AXIS_Y pair and the 1P values the Z and RZ pair,
        // each clamped to -1..1, with the hat held at 0.
        if (keyCode == 0) {
            x1 = checkRange(x1);
            y1 = checkRange(y1);
            x2 = checkRange(x2);
            y2 = checkRange(y2);
            InputDevice inputDevice = GamePadManager.getInstance().getmExternalDevice();
            processJoystickInput(inputDevice, x2, 0, x1, y2, 0, y1);
            return;
        }

        // For keys, action 0 is a press and 1 a release; any other action is refused.
        if (action != 0 && action != 1) {
            LogUtils.d(TAG, "sendGamepadKeyEvent actionType is invalid!");
            return;
        }
        if (ButtonMappingUtil.isCrossKey(keyCode)) {
            float xHat = 0;
            float yHat = 0;
            // 994~997：十字键 右、左、下、上
            switch (keyCode) {
                case 994:
                    xHat = 1;
                    break;
                case 997:
                    yHat = -1;
                    break;
                case 995:
                    xHat = -1;
                    break;
                case 996:
                    yHat = 1;
                    break;
            }

            if (mCurrentInputMode == GAMEPAD_MODE_MAP) {
                // Without a mappingVersion, the legacy direction buttons are touched directly;
                // with one, the cross code goes through processKey2.
                if (TextUtils.isEmpty(mappingVersion)) {
                    if (mCurrentButtonMappings == null) {
                        LogUtils.d(TAG, "mappingProcessDpad but mCurrentButtonMappings is null");
                        return;
                    }

                    if (xHat > 0.5) {
                        sendMotionEvent(getActionType(action), mCurrentButtonMappings.buttonRight);
                    } else if (xHat < -0.5) {
                        sendMotionEvent(getActionType(action), mCurrentButtonMappings.buttonLeft);
                    }


                    if (yHat > 0.5) {
                        sendMotionEvent(getActionType(action), mCurrentButtonMappings.buttonDown);
                    } else if (yHat < -0.5) {
                        sendMotionEvent(getActionType(action), mCurrentButtonMappings.buttonUp);
                    }
                } else {

                    processKey2(keyCode, getActionType(action));

                }

            } else if (mCurrentInputMode == GAMEPAD_MODE_NONE) {
                // In none mode a release sends a centred hat.
                if (action == KeyEvent.ACTION_DOWN) {
                    processNoneCrossKey(xHat, yHat,
							GamePadManager.getInstance().getGamePadNum(GamePadManager.getInstance().getmExternalDevice()));
                } else {
                    processNoneCrossKey(0, 0,
							GamePadManager.getInstance().getGamePadNum(GamePadManager.getInstance().getmExternalDevice()));
                }

            } else if (mCurrentInputMode == GAMEPAD_MODE_DPAD) {
                processDpadKey(new KeyEvent(action, keyCode));
            }
            return;
        }

        int keyCodeToSend = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
        LogUtils.d(TAG,
                "sendGamepadKeyEvent keyCodeToSend:" + keyCodeToSend
                        + " mCurrentInputMode:" + mCurrentInputMode);
        if (mCurrentInputMode == GAMEPAD_MODE_MAP) {
            // In map mode only gamepad buttons and centre are handled; other keys are dropped.
            if (KeyEvent.isGamepadButton(keyCode)
                    || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                GamePadManager.getInstance().sendStartGamepad(mWebSocketManager,
                        GamePadManager.getInstance().getmExternalDevice());
                LogUtils.e(TAG,
                        " sendGamepadKeyEvent ACTION_DOWN -----------:KeyEvent.isGamepadButton(keyCode) "
                                + keyCode);
                mappingProcessKey(new KeyEvent(action, keyCode), getActionType(action));
            }

        } else if (mCurrentInputMode == GAMEPAD_MODE_MOUSE) {
            if (keyCode == KeyEvent.KEYCODE_BUTTON_A
                    || KeyMapUtil.isDirectionKey(keyCode)) {
                LogUtils.e(
                        TAG,
                        "sendGamepadKeyEvent ACTION_DOWN -----------:KeyEvent.GAMEPAD_MODE_MOUSE(keyCode) "
                                + keyCode);
                processMouseMove(new KeyEvent(action, keyCode));
            }
        } else if (mCurrentInputMode == GAMEPAD_MODE_DPAD) {
            // Dpad mode mirrors onKeyDown: mapped keys in map mode, or held mapped keys released
            // before raw input.
            GamePadManager.getInstance().sendStartGamepad(mWebSocketManager, GamePadManager.getInstance().getmExternalDevice());
            if (mCurrentKeyboardMode == KEYBOARDPAD_MODE_MAP) {
                processDpadKey(new KeyEvent(action, keyCode));
            } else if (mCurrentKeyboardMode == KEYBOARDPAD_MODE_INPUT) {
                clearDpadMapDownEvent();
                if (keyCodeToSend != 0) {
                    sendKeyboardEvent(action == 0 ? "keyDown" : "keyUp", keyCodeToSend);
                }
            }

        } else {
            if (keyCodeToSend != 0) {
                sendKeyboardEvent(action == 0 ? "keyDown" : "keyUp", keyCodeToSend);
            } else {
                String gamePadNum = GamePadManager.getInstance().getGamePadNum(GamePadManager.getInstance().getmExternalDevice());
                sendKeyboardEvent((action == 0 ? "1" : "0"), KeyEvent.keyCodeToString(keyCode), gamePadNum);
            }
        }
    }

    @Override
    public void turnDownSound() {
        LogUtils.i(TAG, "===turnDownSound====");
        currentSound = 0.2f;
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        maxVolume = maxVolume <= 0 ? 1 : maxVolume;

        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        currentVolume = (int) (currentVolume * currentVolume * 10.0f / (maxVolume * maxVolume));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
    }

    /**
     * 将值限制在 [-1, 1] 范围内
     */
    private float checkRange(float value) {
        // Example: 1.3 becomes 1, -2 becomes -1 and 0.4 is unchanged.
        LogUtils.d(TAG, "sendGamepadKeyEvent checkRange value:" + value);
        float a = -1;
        float b = 1;
        float result = Math.max(a, Math.min(b, value));
        LogUtils.d(TAG, "sendGamepadKeyEvent result value:" + result);
        return result;
    }

    /**
     * Sends only the hat axes whose value changed, then stores them, so repeating the same
     * direction sends nothing.
     */
    private void processNoneCrossKey(float xHat, float yHat, String gamePadNum) {
        LogUtils.d(TAG, "sendtext processNoneCrossKey2 xHat:" + xHat
                + " mLastHatXGamePad:" + mLastHatX + " yHat:" + yHat
                + " mLastHatYGamePad:" + mLastHatY);
        if (mLastHatX != xHat) {
            String sendEventContent = String.format("gamePad%s:ABS_HAT0X:%.4f", gamePadNum, xHat);

            LogUtils.d("TelevisionVideoView", "processJoystickInput sendKeyboardEvent---"
                    + sendEventContent);

            mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, sendEventContent);
            mLastHatX = xHat;
        }
        if (mLastHatY != yHat) {
            String sendEventContent = String.format("gamePad%s:ABS_HAT0Y:%.4f", gamePadNum, yHat);
            LogUtils.d("TelevisionVideoView", "processJoystickInput sendKeyboardEvent---"
                    + sendEventContent);
            mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, sendEventContent);
            mLastHatY = yHat;

        }
    }

    /**
     * Maps KeyEvent.ACTION_DOWN to touch action 1 and every other action to 2.
     */
    private int getActionType(int type) {
        if (type == KeyEvent.ACTION_DOWN) {
            return 1;
        } else {
            return 2;
        }
    }

}
