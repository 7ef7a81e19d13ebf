/*
 * Turns television-side input (remote and keyboard keys, gamepad buttons, hat and stick axes, USB
 * mouse motion) into commands for the remote stream, sent through mWebSocketManager either as text
 * or as touch-style motion events at mapped screen points. Each key and axis path branches first
 * on mCurrentInputMode (map, mouse, dpad, none), and keyboard paths then branch on
 * mCurrentKeyboardMode, which onInputMessage flips between mapped and raw input. Mapping data
 * arrives in onReceiveMetaInfos and is read back from buttonMappingUtil, keyboardEventMap and
 * mappingEventMap. Held state sits in fields such as mMouseDown, keyboardX/keyboardY, dpadKeyDown
 * and downEventMap, so that releases can be sent or cleared later. TVHandler messages and
 * KeyboardDirectionTimer ticks produce repeated moves, and orientation messages from the server
 * rotate and scale the whole view with animators.
 */
package com.privilin.hmcp.rtmp.widgets;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.hardware.usb.UsbDevice;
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

public abstract class BaseTelevisionRtmpVideoView extends BaseExtensionRtmpVideoView {
  public static final int MSG_INIT_BUTTON_MAPPING = 0;
  public static final int KEYBOARDPAD_MODE_MAP = 0;
  public static final int KEYBOARDPAD_MODE_INPUT = 1;
  private static final String TAG = "BaseTelevisionRtmpVideoView";
  /**
   * Chooses how keyboard keys are handled in the map and dpad paths: KEYBOARDPAD_MODE_MAP routes
   * them through the key mappings, KEYBOARDPAD_MODE_INPUT sends them as raw keyDown/keyUp codes;
   * onInputMessage switches it on "startIM" and "stopIM".
   */
  private int mCurrentKeyboardMode = KEYBOARDPAD_MODE_MAP;
  /**
   * Hat direction flags for dpad mode, set when a hat axis passes ±0.5 so that the return to 0
   * knows which synthetic key (994/995 horizontally, 996/997 vertically) must be released.
   */
  boolean rightIsDown = false;
  boolean leftIsDown = false;
  boolean upIsDown = false;
  boolean downIsDown = false;
  public static final int MOUSE_OPERATION_LOCKED = 0;
  public static final int MOUSE_OPERATION_UNLOCKED = 1;
  private Handler mTVHandler;
  public static final int MSG_SHOW_MOUSE = 1;
  public static final int MSG_HIDE_MOUSE = 2;
  private boolean mMouseMoving;
  /**
   * Last stick values used by moveMouse in mouse mode; processJoystickInput fills them from the
   * left stick's X and Y axes, despite the names.
   */
  private float mZ, mRZ;
  public static final int MSG_MOVE_MOUSE = 3;
  private TcMouseManager mMouseManager;
  /**
   * Static, so the rotated state is shared by every instance; switchOrientation uses it to skip a
   * second rotation, and returnToInitialState clears it.
   */
  public static boolean TV_ROTATE = false;
  /**
   * Mapping entry stored under key 888 in keyboardEventMap; processKeyboard moves a touch around
   * this point for W/A/S/D and does nothing when it is null.
   */
  private PointCoord keyboardDirection = null;
  /**
   * PASS key codes sent as keyDown by sendDpadKey and not yet released, so clearDpadMapDownEvent
   * can release them when keyboard input switches to raw mode.
   */
  private HashSet<Integer> dpadKeyDown = new HashSet<>();
  /**
   * Screen size in pixels, read once in initTelevision; processMouseMove divides pointer deltas by
   * it and uses it to detect the right and bottom edges.
   */
  private Point screenDisplay;
  /**
   * Net W/A/S/D offset from the base point, each step ±1 per press or release; (0,0) means no
   * direction is held, and processKeyboard sends the press and release of the touch on that
   * transition.
   */
  private int keyboardX = 0;
  private int keyboardY = 0;
  /**
   * True until the key has been pressed since the last reset, so a release with no matching press
   * cannot shift keyboardX or keyboardY.
   */
  private boolean wIsDefault = true;
  private boolean aIsDefault = true;
  private boolean sIsDefault = true;
  private boolean dIsDefault = true;

  /**
   * Current normalized position of the held mouse-driven touch; it starts at (mMouseDownX,
   * mMouseDownY) and upAndResetMouse puts it back there.
   */
  protected PointCoord mMouseDown = new PointCoord();
  /**
   * Home point of the mouse-driven touch, in the normalized screen fractions that sendMotionEvent
   * takes.
   */
  protected float mMouseDownX = 0.6F;
  protected float mMouseDownY = 0.4F;
  /**
   * Half-width and half-height of the box around the home point that withinScope allows: with the
   * defaults, x must stay within 0.3–0.9 and y within 0.2–0.6.
   */
  private float mMouseDownRX = 0.3F;
  private float mMouseDownRY = 0.2F;
  /**
   * 1 while the mouse-driven touch is pressed at mMouseDown, 0 after upAndResetMouse;
   * processMouseMove sends a press first whenever it is not 1.
   */
  protected int mAxisStatusMouse = 0;
  /**
   * Previous pointer position, so processMouseMove works from the change between events rather
   * than from absolute coordinates.
   */
  private float mLastMouseX, mLastMouseY;
  /**
   * Normalized step added per event while the pointer rests on a screen edge, so the touch keeps
   * moving although the pointer itself cannot.
   */
  private float edgeSpeed = 0.001F;
  /**
   * When true, mouse hover and move events drive the mapped touch (mouse "unlocked");
   * clickSightbeadButton toggles it, and stopPlay and some BACK presses clear it.
   */
  public boolean isListenHover = false;
  /**
   * User setting in [0,1]; sensitivityMouseResult is the multiplier derived from it in
   * setSensitivityMouse.
   */
  private float sensitivityMouse = 0.6F;
  private float sensitivityMouseResult = 1.0F;
  /**
   * Last position sent by KeyboardDirectionTimer; the next timer starts from here, so changing
   * direction glides from the current point instead of jumping back to the base.
   */
  private float fX = 0, fY = 0;
  /**
   * Keyboard key code to mapped touch point, filled from "key_map_content"; combination entries
   * use the key fnKey * 1000 + keyCode.
   */
  private ConcurrentHashMap<Integer, PointCoord> keyboardEventMap;
  /**
   * Only one keyboard direction timer runs at a time; startKeyboardDirectionTimer cancels the
   * previous one before starting another.
   */
  private KeyboardDirectionTimer keyboardTimer;

  public BaseTelevisionRtmpVideoView(Context context) {
    super(context);
    initTelevision(context);
  }

  public BaseTelevisionRtmpVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initTelevision(context);
  }

  public BaseTelevisionRtmpVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initTelevision(context);
  }

  /**
   * Called every 50 ms by TVHandler while the stick is off centre. A value beyond ±0.1 moves the
   * cursor one direction step, with speed three times its size cut to an int: mZ 0.5 gives speedZ
   * 1 to the right, mZ -0.9 gives 2 to the left, and 0.05 does nothing.
   */
  @Override
  public void moveMouse() {
    int speedZ = (int) (Math.abs(mZ) * 3);
    int speedRZ = (int) (Math.abs(mRZ) * 3);
    if (mZ > 0.1) {
      mMouseManager.dispatchKeyCodeToMouse(KeyEvent.KEYCODE_DPAD_RIGHT, speedZ);
    } else if (mZ < -0.1) {
      mMouseManager.dispatchKeyCodeToMouse(KeyEvent.KEYCODE_DPAD_LEFT, speedZ);
    }
    if (mRZ > 0.1) {
      mMouseManager.dispatchKeyCodeToMouse(KeyEvent.KEYCODE_DPAD_DOWN, speedRZ);
    } else if (mRZ < -0.1) {
      mMouseManager.dispatchKeyCodeToMouse(KeyEvent.KEYCODE_DPAD_UP, speedRZ);
    }
  }

  /**
   * The handler is created before initMouse, since setButtonMappingMode and the stick path post to
   * it later.
   */
  private void initTelevision(Context context) {
    mTVHandler = new TVHandler(this);
    buttonMappingUtil = new ButtonMappingUtil();
    initMouse();
    screenDisplay = new Point();
    // Read only here, so the size used by processMouseMove does not follow later rotation.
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

  /**
   * Creates the cursor manager bound to this view and shows its view, then hides it through
   * setShowMouse(false), so the cursor stays hidden until setButtonMappingMode posts
   * MSG_SHOW_MOUSE.
   */
  @Override
  public void initMouseMrg() {
    mMouseManager = new TcMouseManager();
    mMouseManager.init(this, 0);
    mMouseManager.showMouseView();
    hideMouse();
  }

  @Override
  protected void onAttachedToWindow() {
    // Registers a device listener on every attach; the anonymous class reads mWebSocketManager
    // when a device event arrives, so it uses whichever socket manager is current at that moment.
    super.onAttachedToWindow();
    LogUtils.i(TAG, "=====onAttachedToWindow===========");
    // 监听设备变化
    GamePadManager.getInstance().registerDeviceChangeListener(getContext(), new GamePadManager.InputChangeListener() {
      @Override
      public void onDeviceAdded(InputDevice device) {
        GamePadManager.getInstance().sendStartGamepad(mWebSocketManager, device);
      }

      @Override
      public void onDeviceRemoved(InputDevice device) {
        // 发送stopGamepad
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
   * Returns false and leaves the mode unchanged when the game has not started while a multi-point
   * event is running, or when the requested mode has no mapping data to use.
   */
  @Override
  public boolean setButtonMappingMode(int mode) {
    if (!isGameStart && morePointIsRun) {
      return false;
    }
    LogUtils.d(TAG, "set button mapping mode: " + mode);
    // Mode 4 needs at least one of the gamepad mappings, the mapping event map or the keyboard
    // map; mode 5 needs the mapping event map.
    if (mode == 4 && mCurrentButtonMappings == null && MappingEventMapIsEmpty()
        && KeyboardEventMapIsEmpty()) {
      LogUtils.i("setButtonMappingMode", "set button mapping mode: " + mode + "fail");
      return false;
    }
    if (mode == 5 && MappingEventMapIsEmpty()) {
      LogUtils.i("setButtonMappingMode", "set button mapping mode: " + mode + "fail");
      return false;
    }
    mCurrentInputMode = mode;
    // Entering mouse mode places the cursor at the point given to setInitMousePoint; showing and
    // hiding go through mTVHandler messages rather than direct calls.
    if (mCurrentInputMode == GAMEPAD_MODE_MOUSE) {
      mMouseManager.setMousePoint(mouseX, mouseY);
      mTVHandler.sendEmptyMessage(MSG_SHOW_MOUSE);
    } else {
      mTVHandler.sendEmptyMessage(MSG_HIDE_MOUSE);
    }
    // Runs after mCurrentInputMode has changed, so it inspects the new mode when deciding what to
    // release.
    clearAllKeyDown();
    LogUtils.i("setButtonMappingMode", "set button mapping mode: " + mCurrentInputMode + "success");
    return true;
  }

  /**
   * Releases held input when the mode switches. Its first two branches apply only in mouse mode:
   * with no mappings at all it replays the cached release commands in downEventMap; with any
   * mapping it clears the mapped and Fn-combination events. In any other mode it only clears the
   * cursor manager's point.
   */
  private void clearAllKeyDown() {
    if (mWebSocketManager == null) {
      return;
    }
    // The condition is the reverse of the else-if below, so in mouse mode exactly one of the two
    // branches runs.
    if (mCurrentInputMode == GAMEPAD_MODE_MOUSE && mCurrentButtonMappings == null && MappingEventMapIsEmpty()
        && KeyboardEventMapIsEmpty()) {
      for (String key : downEventMap.keySet()) {
        // "gamePadABS" is stored with an empty value, so instead of replaying it the hat is
        // released by sending 0 on both axes.
        if ("gamePadABS".equals(key)) {
          String xCommand = String.format("gamePad:ABS_HAT0X:%.4f", 0f);
          mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, xCommand);
          String yCommand = String.format("gamePad:ABS_HAT0Y:%.4f", 0f);
          mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, yCommand);
        } else {
          // Trackball entries hold a MOVE_EVENT with that stick zeroed, built in processTrackball,
          // so sending it releases the stick.
          mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, downEventMap.get(key));
        }
      }
      downEventMap.clear();
    } else if (mCurrentInputMode == GAMEPAD_MODE_MOUSE && (!(this.mCurrentButtonMappings == null) || !MappingEventMapIsEmpty()
        || !KeyboardEventMapIsEmpty())) {
      for (String key : mapModeEventMap.keySet()) {
        LogUtils.e(TAG, "clearAllKeyDown: " + key);
        // Each cached mapped event is cleared before the maps themselves are emptied; Fn state is
        // reset as well so the next key is not read as a combination.
        clearMapModeEvent(key);
      }
      mapModeEventMap.clear();

      for (Integer key : mapFnModeEventMap.keySet()) {
        clearMapModeEvent2(key);
      }
      mapFnModeEventMap.clear();
      fnList.clear();
      mFnDown = false;
    } else if (mMouseManager != null) {
      mMouseManager.clearFPoint();
    }
  }

  @Override
  public void onReceiveMetaInfos(int mode, HashMap<String, String> metaInfos, List<TipsInfo> tipsInfos,
                                 Map<String, List<ResolutionInfo>> resolutionInfos, List<IntroImageInfo> imagelist) {
    // A non-empty "key_map_content" both loads the keyboard mappings and forces map mode; without
    // it the current mode and maps are left as they were.
    super.onReceiveMetaInfos(mode, metaInfos, tipsInfos, resolutionInfos, imagelist);
    // 解析键盘映射
    String keyMapStr = getMetaInfoByKey("key_map_content");
    if (!TextUtils.isEmpty(keyMapStr)) {
      buttonMappingUtil.initKeyboardMappings(keyMapStr);
      LogUtils.d(TAG, "initKeyboardMappings: " + keyMapStr);
      setmCurrentInputMode(GAMEPAD_MODE_MAP);
      // Both maps are taken from buttonMappingUtil after initKeyboardMappings, so they reflect
      // this metadata.
      keyboardEventMap = buttonMappingUtil.getKeyboardEventMap();
      mappingEventMap = buttonMappingUtil.getMappingEventMap();
      // 888 为键盘方向键映射
      keyboardDirection = keyboardEventMap.get(888);
    }
  }

  // 插入USB设备
  private void usbDeviceInserted(UsbDevice device) {
    if (device == null) {
      LogUtils.e(TAG, "_usbDeviceInserted got device is null");
      return;
    }
    LogUtils.i(TAG, String.format("_usbDeviceInserted got inserted device: %s", device.toString()));
    isGamePad(device);
  }

  // 拔出USB设备
  private void usbDeviceRemoved(UsbDevice device) {
    if (device == null) {
      LogUtils.e(TAG, "_usbDeviceRemoved got device is null");
      return;
    }
    LogUtils.i(TAG, String.format("_usbDeviceRemoved got removed device: %s", device.toString()));
    // The device is checked with isGamePad, and only a gamepad removal calls hidDeviceInsert.
    boolean isGamePad = isGamePad(device);
    if (isGamePad) {
      hidDeviceInsert();
    }
  }

  @Override
  public boolean onKeyDown(final int keyCode, KeyEvent event) {
    LogUtils.d(TAG, "onKeyDown -----------: " + keyCode + ", " + event.getKeyCode()
        + "\n event: " + event.getKeyCharacterMap() +
        "\n characters: " + event.getCharacters()
        + "\n unicode: " + event.getUnicodeChar()
        + "\n source: " + event.getSource()
        + "\n string: " + event.toString()
        + "\n scan: " + event.getScanCode()
        + "\n number: " + event.getNumber()
    );
    // Before any handling, the sender is reported through sendInputDevice: for BACK by event
    // source (mouse 2, joystick 3, otherwise 1), for other keys by key type (gamepad button 3,
    // remote control 1, mouse or keyboard 2).
    LogUtils.d(TAG, "onKeyDown -----------: " + keyCode + " mCurrentInputMode, " + mCurrentInputMode);

    // 检测输入设备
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
      // 检测输入设备
      if (KeyEvent.isGamepadButton(keyCode)) {
        sendInputDevice(3, 1);
      } else if (isRemoteControlDevice(keyCode, event)) {
        sendInputDevice(1, 1);
      } else if (isMouseOrKeyboardDevice(keyCode, event)) {
        sendInputDevice(2, 1);
      }
    }

    // ESCAPE is consumed by nothing and returns false at once, so it reaches neither the mappings
    // nor the stream.
    switch (keyCode) {
      case KeyEvent.KEYCODE_ESCAPE:
        return false;
      case KeyEvent.KEYCODE_BACK:
        // In a native dpad game, a BACK from the mouse is sent as the key mapped under 991 instead
        // of as BACK, and is consumed.
        if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE && isNativeDpadGame() && mappingEventMap != null && mappingEventMap.get(991) != null) {
          PointCoord pointCoord = mappingEventMap.get(991);
          int androidKeyCode = pointCoord.toKeyCode;
          sendDpadKey(androidKeyCode, KeyEvent.ACTION_DOWN, KeyEvent.keyCodeToString(KeyEvent.KEYCODE_DPAD_CENTER));
          LogUtils.d(TAG, "hmcprequest ==sendEventContent = 鼠标右键映射---down " + androidKeyCode);
          return true;
        }
        if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
          // Without a sight-bead mapping, a mouse BACK toggles mouse listening itself; with one,
          // the mapped key toggles it in processKeyboard.
          if (buttonMappingUtil != null && buttonMappingUtil.mSightbBeadCoord == null) {
            clickSightbeadButton();
          }

          // While the player is not playing, listening is forced off and the held touch is
          // released, whatever the toggle above did.
          if (mPlayerState != STATE_PLAYING) {
            isListenHover = false;
            upAndResetMouse();
          }
          return true;
        }
        // 非鼠标的返回键按方向键继续处理
      case KeyEvent.KEYCODE_DPAD_UP:
      case KeyEvent.KEYCODE_DPAD_DOWN:
      case KeyEvent.KEYCODE_DPAD_LEFT:
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        // Only the first press of a direction key in map mode starts the mapped dpad touch;
        // auto-repeats are ignored so the dpad timer is not restarted on every repeat.
        if (mCurrentInputMode == GAMEPAD_MODE_MAP && event.getRepeatCount() <= 0 && KeyMapUtil.isDirectionKey(keyCode)) {
          processDpadInput(keyCode, 1);
        }
        break;
      default:
        break;
    }

    // PASS code for raw sending; 0 means the key has none and is sent by its Android key name
    // instead.
    int keyCodeToSend = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
    LogUtils.d(TAG, "keyCodeToSend:" + keyCodeToSend + " mCurrentInputMode: " + mCurrentInputMode);
    // Map mode: gamepad buttons go to the button mapping, keyboard keys to the keyboard mapping or
    // raw input depending on mCurrentKeyboardMode.
    if (mCurrentInputMode == GAMEPAD_MODE_MAP) {
      if (KeyEvent.isGamepadButton(keyCode)) {
        GamePadManager.getInstance().sendStartGamepad(mWebSocketManager, event.getDevice());
        LogUtils.e(TAG, "onKeyDown -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
        mappingProcessKey(event, 1);
      } else if (!KeyMapUtil.isDpadNumKey(event) && keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
        // Reached for keys that are neither dpad number keys nor DPAD_CENTER.
        if (mCurrentKeyboardMode == KEYBOARDPAD_MODE_MAP) {
          // 判断是否键盘按键
          processKeyboard(event, 1);
        } else if (mCurrentKeyboardMode == KEYBOARDPAD_MODE_INPUT) {
          if (keyCodeToSend != 0) {
            sendKeyboardEvent("keyDown", keyCodeToSend);
          }
        }
      } else {
        // Number and centre keys from a real keyboard still use the keyboard path; from other
        // devices they use the button mapping.
        if (KeyMapUtil.isKeyboardEvent(event)) {
          if (mCurrentKeyboardMode == KEYBOARDPAD_MODE_MAP) {
            // 判断是否键盘按键
            processKeyboard(event, 1);
          } else if (mCurrentKeyboardMode == KEYBOARDPAD_MODE_INPUT) {
            if (keyCodeToSend != 0) {
              sendKeyboardEvent("keyDown", keyCodeToSend);
            }
          }
        } else {
          // 其他按键的处理
          mappingProcessKey(event, 1);
        }
      }
    } else if (mCurrentInputMode == GAMEPAD_MODE_MOUSE) {
      if (KeyEvent.isGamepadButton(keyCode)) {
        LogUtils.e(TAG, "onKeyDown -----------:KeyEvent.GAMEPAD_MODE_MOUSE(keyCode) " + keyCode);
        // In mouse mode the A button acts only on its first press; direction keys may repeat, but
        // DPAD_CENTER also acts only on its first press.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_A && event.getRepeatCount() == 0) {
          processMouseMove(event);
        }
      } else if (KeyMapUtil.isDirectionKey(keyCode)) {
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER || event.getRepeatCount() == 0) {
          processMouseMove(event);
        }
      }
    } else if (mCurrentInputMode == GAMEPAD_MODE_DPAD) {
      // Dpad mode reports the gamepad first for gamepad buttons, then maps the key or, in raw
      // input mode, releases every mapped key still held before sending the raw code.
      if (KeyEvent.isGamepadButton(keyCode)) {
        GamePadManager.getInstance().sendStartGamepad(mWebSocketManager, event.getDevice());
      }
      // 有杆按键模式，有映射逻辑和非映射逻辑
      if (mCurrentKeyboardMode == KEYBOARDPAD_MODE_MAP) {
        processDpadKey(event);
      } else if (mCurrentKeyboardMode == KEYBOARDPAD_MODE_INPUT) {
        // 清除mapDownEvent
        clearDpadMapDownEvent();
        if (keyCodeToSend != 0) {
          sendKeyboardEvent("keyDown", keyCodeToSend);
        }
      }
    } else {
      if (keyCodeToSend != 0) {
        // No-mapping mode: keys that interceptKey accepts return before anything is sent; keys
        // without a PASS code go as "1" plus key name and gamepad number.
        if (interceptKey(keyCode)) {
          return false;
        }
        sendKeyboardEvent("keyDown", keyCodeToSend);
      } else {
        // ACTION_UP: 0, ACTION_DOWN: 1
        // 发送普通组合键值,需要增加GamePad number
        String gamePadNum = GamePadManager.getInstance().getGamePadNum(event.getDevice());
        sendKeyboardEvent("1", KeyEvent.keyCodeToString(event.getKeyCode()), gamePadNum);
      }
    }
    // Returning false leaves the key unhandled for Android, so it still propagates after being
    // sent; only the mouse BACK cases above return true.
    return false;
  }

  /**
   * Sends keyUp for each code in dpadKeyDown and empties it; removing through the iterator avoids
   * a concurrent-modification failure while looping.
   */
  private void clearDpadMapDownEvent() {
    Iterator<Integer> iterator = dpadKeyDown.iterator();
    while (iterator.hasNext()) {
      int keyCode = iterator.next();
      sendKeyboardEvent("keyUp", keyCode);
      iterator.remove();
    }
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Mirrors onKeyDown with action 2 and "keyUp"/"0", but sends no device report and applies no
    // repeat-count filter.
    LogUtils.d(TAG, "onKeyUp -----------: " + keyCode);

    switch (keyCode) {
      case KeyEvent.KEYCODE_ESCAPE:
        return false;
      case KeyEvent.KEYCODE_BACK:
        if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE && isNativeDpadGame() && mappingEventMap != null && mappingEventMap.get(991) != null) {
          PointCoord pointCoord = mappingEventMap.get(991);
          int androidKeyCode = pointCoord.toKeyCode;
          sendDpadKey(androidKeyCode, KeyEvent.ACTION_UP, KeyEvent.keyCodeToString(KeyEvent.KEYCODE_DPAD_CENTER));
          LogUtils.d(TAG, "hmcprequest ==sendEventContent = 鼠标右键映射---up " + androidKeyCode);
          return true;
        }
        // 非鼠标的返回键按方向键继续处理
      case KeyEvent.KEYCODE_DPAD_UP:
      case KeyEvent.KEYCODE_DPAD_DOWN:
      case KeyEvent.KEYCODE_DPAD_LEFT:
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        // Any release of a direction key (or a non-mouse BACK) in map mode ends the mapped dpad
        // touch.
        if (mCurrentInputMode == GAMEPAD_MODE_MAP) {
          processDpadInput(keyCode, 2);
        }
        break;
      default:
        break;
    }
    int keyCodeToSend = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
    if (mCurrentInputMode == GAMEPAD_MODE_MAP) {
      if (KeyEvent.isGamepadButton(keyCode)) {
        GamePadManager.getInstance().sendStartGamepad(mWebSocketManager, event.getDevice());
        LogUtils.e(TAG, "onKeyup -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
        mappingProcessKey(event, 2);
      } else if (!KeyMapUtil.isDpadNumKey(event) && keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
        if (mCurrentKeyboardMode == KEYBOARDPAD_MODE_MAP) {
          // 判断是否键盘按键
          processKeyboard(event, 2);
        } else if (mCurrentKeyboardMode == KEYBOARDPAD_MODE_INPUT) {
          if (keyCodeToSend != 0) {
            sendKeyboardEvent("keyUp", keyCodeToSend);
          }
        }
      } else {
        LogUtils.e(TAG, "onKeyup  isNumKey(keyCode) -----------: " + "mCurrentInputMode == GAMEPAD_MODE_MAP");
        if (KeyMapUtil.isKeyboardEvent(event)) {
          if (mCurrentKeyboardMode == KEYBOARDPAD_MODE_MAP) {
            // 判读是否键盘按键
            processKeyboard(event, 2);
          } else if (mCurrentKeyboardMode == KEYBOARDPAD_MODE_INPUT) {
            if (keyCodeToSend != 0) {
              sendKeyboardEvent("keyUp", keyCodeToSend);
            }
          }
        } else {
          // 其他按键的处理
          mappingProcessKey(event, 2);
        }
      }
    } else if (mCurrentInputMode == GAMEPAD_MODE_MOUSE) {
      if (KeyEvent.isGamepadButton(keyCode)) {
        LogUtils.e(TAG, "onKeyup -----------:KeyEvent.GAMEPAD_MODE_MOUSE(keyCode) " + keyCode);
        // Unlike the press, every release of A is passed to the cursor so a click is always
        // completed.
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
      // 有杆按键模式，有映射逻辑和非映射逻辑
      if (mCurrentKeyboardMode == KEYBOARDPAD_MODE_MAP) {
        processDpadKey(event);
      } else if (mCurrentKeyboardMode == KEYBOARDPAD_MODE_INPUT) {
        // 清除mapDownEvent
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
        // ACTION_UP: 0, ACTION_DOWN: 1
        // 发送普通组合键值,需要增加GamePad number
        String gamePadNum = GamePadManager.getInstance().getGamePadNum(event.getDevice());
        sendKeyboardEvent("0", KeyEvent.keyCodeToString(event.getKeyCode()), gamePadNum);
      }
    }
    return false;
  }

  /**
   * Passes the four directions, A and DPAD_CENTER to the cursor manager's onclick and ignores
   * other keys; it always reports the event as handled.
   */
  @Override
  public boolean processMouseMove(KeyEvent event) {
    int keyCode = event.getKeyCode();
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_UP:
      case KeyEvent.KEYCODE_DPAD_DOWN:
      case KeyEvent.KEYCODE_DPAD_LEFT:
      case KeyEvent.KEYCODE_DPAD_RIGHT:
      case KeyEvent.KEYCODE_BUTTON_A:
      case KeyEvent.KEYCODE_DPAD_CENTER:
        mMouseManager.onclick(this, event);
        break;
      default:
        break;
    }
    return true;
  }

  /**
   * Drives the mapped dpad touch point buttonDirection: action 1 presses it and starts the repeat
   * timer, action 2 stops the timer, moves to dpadPoint and then releases there. Nothing happens
   * while buttonDirection is null.
   */
  @Override
  protected void processDpadInput(int keyCode, int action) {
    if (buttonDirection == null) {
      return;
    }
    if (action == 1) {
      // Press order: send, cache for later clearing, cancel any old timer, then start a new one,
      // so a single timer is active.
      sendMotionEvent(action, this.buttonDirection);
      // 缓存
      cacheModeMapEvent(action, 0F, 0F, this.buttonDirection);
      cleanDpadTimer();
      // 执行定时器
      startDpadTimer(keyCode, this.buttonDirection);
    } else if (action == 2) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
          // The timer is cancelled before the final move so no tick can follow the release.
          cleanDpadTimer();
          sendMotionEvent(3, this.dpadPoint);
          sendMotionEvent(action, this.dpadPoint);
          cacheModeMapEvent(action, 0F, 0F, this.buttonDirection);
          break;
        default:
          break;
      }
    }
  }

  @Override
  protected void processJoystickInput(MotionEvent event, int historyPos) {
    // Events from an unknown device are ignored, since axis reading needs the InputDevice.
    InputDevice mInputDevice = event.getDevice();
    if (mInputDevice == null) {
      return;
    }
    // Left stick X/Y become xAxis/yAxis, hat X/Y become xHat/yHat, and AXIS_Z/AXIS_RZ become
    // xV/yV; the sample at historyPos is read, -1 meaning the current sample.
    float xAxis = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_X, historyPos);
    float xHat = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_HAT_X, historyPos);
    float xV = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_Z, historyPos);
    float yAxis = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_Y, historyPos);
    float yHat = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_HAT_Y, historyPos);
    float yV = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_RZ, historyPos);
    LogUtils.d(TAG, "sendtext processJoystickInput xHat:" + xHat + " yHat:" + yHat);
    processJoystickInput(mInputDevice, xAxis, xHat, xV, yAxis, yHat, yV);
  }

  private void processJoystickInput(InputDevice mInputDevice, float xAxis, float xHat, float xV, float yAxis, float yHat, float yV) {
    // Mouse mode: the left stick starts the 50 ms MSG_MOVE_MOUSE loop once (guarded by
    // mMouseMoving) and centring it removes the pending message, which stops the loop.
    if (mCurrentInputMode == GAMEPAD_MODE_MOUSE) {
      mZ = xAxis;
      mRZ = yAxis;
      LogUtils.d(TAG, "processJoystickInput mRZ ---" + mZ + ", " + mRZ);
      if (mZ == 0 && mRZ == 0) {
        mMouseMoving = false;
        mTVHandler.removeMessages(MSG_MOVE_MOUSE);
      } else {
        if (!mMouseMoving) {
          mMouseMoving = true;
          mTVHandler.sendEmptyMessage(MSG_MOVE_MOUSE);
        }
      }
    } else if (mCurrentInputMode == GAMEPAD_MODE_MAP) {
      // Map mode drives up to three touch points from the sticks (left ball, right ball, an
      // optional RZ point) and then the hat through mappingProcessDpad.
      String eventContent = String.format("mode map:%.4f:%.4f:%.4f:%.4f", xAxis, yAxis, xHat, yHat);
      LogUtils.d("ButtonMapp", "processJoystickInput: " + eventContent);
      // mAxisStatus: 0 idle, 1 stick held, 2 released and waiting for TrackBallTask. Returning
      // from 2 to 1 sends no new press, since the earlier touch was not released.
      if (mTrackBallL != null) {
        // 处理左轨迹球事件
        if (xAxis == 0 && yAxis == 0) {
          // On centring, the touch moves back to the ball's centre and TrackBallTask restarts;
          // cancelling first keeps only one task alive.
          if (mAxisStatus == 1) {
            mAxisStatus = 2;
            sendMotionEvent(3, this.mTrackBallL);
            cancelTimer(mTrackBallTask);
            mTrackBallTask = new TrackBallTask(Constants.TRACK_BALL_TASK_TIMER, Constants.TRACK_BALL_TASK_TIMER);
            mTrackBallTask.start();
          }
        } else {
          if (mAxisStatus != 1) {
            if (mAxisStatus == 0) {
              sendMotionEvent(1, this.mTrackBallL);
              cacheModeMapEvent(1, 0F, 0F, this.mTrackBallL);
            }
            mAxisStatus = 1;
          } else {
            if (mAxisStatus == 1) {
              LogUtils.d("ButtonMapp", "mAxisStatus == ACTION_DOWN_TYPE: " + eventContent);
              // Position is centre plus radius times axis: x 0.2, rx 0.1 and xAxis 0.5 give 0.25.
              // When distencePC rejects the raw values, the pair from getPCdistence is used
              // instead.
              if (TrackBallUtil.distencePC(xAxis, yAxis)) {
                sendMotionEvent(3, new AbsIjkVideoView.FPoint(this.mTrackBallL.x + this.mTrackBallL.rx * xAxis,
                    this.mTrackBallL.y + this.mTrackBallL.ry * yAxis));
              } else {
                String[] distence = TrackBallUtil.getPCdistence(xAxis, yAxis);
                float x = Float.parseFloat(distence[0]);
                float y = Float.parseFloat(distence[1]);
                sendMotionEvent(3, new AbsIjkVideoView.FPoint(this.mTrackBallL.x + this.mTrackBallL.rx * x,
                    this.mTrackBallL.y + this.mTrackBallL.ry * y));
              }
            }
          }
        }
      }
      // The right ball uses the right stick; with mTrackBallRMove set, movement goes through
      // sendTrackBallRMove, otherwise the touch is moved to centre and released on centring.
      if (mTrackBallR != null) {
        if (xV == 0 && yV == 0) {
          if (mAxisStatusR == 1) {
            mAxisStatusR = 2;
            if (mTrackBallRMove) {
              this.sendTrackBallRMove(false, xV, yV);
            } else {
              sendMotionEvent(3, this.mTrackBallR);
              sendMotionEvent(2, this.mTrackBallR);
              cacheModeMapEvent(2, 0F, 0F, this.mTrackBallR);
            }
          }
        } else {
          if (mAxisStatusR != 1) {
            mAxisStatusR = 1;
            if (mTrackBallRMove) {
              sendMotionEvent(1, this.mTrackBallR);
              this.sendTrackBallRMove(true, xV, yV);
              cacheModeMapEvent(1, 0F, 0F, this.mTrackBallR);
            } else {
              sendMotionEvent(1, this.mTrackBallR);
              cacheModeMapEvent(1, 0F, 0F, this.mTrackBallR);
            }
          } else {
            // A zero radius would pin the touch to the centre, so 0.18 is used instead: x 0.8 with
            // xV -1 gives 0.62.
            if (this.mTrackBallR.rx == 0) {
              LogUtils.d(TAG, "init mTrackBallR.rx");
              this.mTrackBallR.rx = 0.18F;
            }
            if (this.mTrackBallR.ry == 0) {
              LogUtils.d(TAG, "init mTrackBallR.ry");
              this.mTrackBallR.ry = 0.18F;
            }
            if (mTrackBallRMove) {
              this.sendTrackBallRMove(true, xV, yV);
            } else {
              sendMotionEvent(3, new AbsIjkVideoView.FPoint(this.mTrackBallR.x + this.mTrackBallR.rx * xV,
                  this.mTrackBallR.y + this.mTrackBallR.ry * yV));
            }
          }
        }
      }
      // The RZ point moves from its origin (oX, oY) by 0.06 horizontally and 0.11 vertically per
      // unit of right-stick value, after the same out-of-range correction; only moves are sent
      // here.
      if (mTrackBallRZ != null && mTrackBallRZ.keyCode != 0) {
        if (yV != 0 || xV != 0) {
          if (!TrackBallUtil.distencePC(xV, yV)) {
            // 处理超出圆的部分
            String[] result = TrackBallUtil.getPCdistence(xV, yV);
            xV = Float.parseFloat(result[0]);
            yV = Float.parseFloat(result[1]);
          }
          mTrackBallRZ.x = mTrackBallRZ.oX + xV * 0.06F;
          mTrackBallRZ.y = mTrackBallRZ.oY + yV * 0.11F;
          sendMotionEvent(3, new AbsIjkVideoView.FPoint(mTrackBallRZ.x, mTrackBallRZ.y));
        }
      }

      mappingProcessDpad(xHat, yHat);
    } else if (mCurrentInputMode == GAMEPAD_MODE_NONE) {
      // No-mapping mode forwards raw stick and hat values as gamePad text commands; nothing is
      // sent while mWebSocketManager is null.
      if (mWebSocketManager != null) {
        String gamePadNum = processTrackball(mInputDevice, xAxis, xV, yAxis, yV);
        boolean needSend = false;
        // Both hat axes are sent when either changes, so the remote side always receives a full
        // pair.
        if (mLastHatX != xHat) {
          mLastHatX = xHat;
          needSend = true;
        }
        if (mLastHatY != yHat) {
          mLastHatY = yHat;
          needSend = true;
        }
        // 发送方向键
        if (needSend) {
          String xCommand = String.format("gamePad%s:ABS_HAT0X:%.4f", gamePadNum, xHat);
          LogUtils.d(TAG, "processJoystickInput sendKeyboardEvent---" + xCommand);
          mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, xCommand);
          // 发送y
          String yCommand = String.format("gamePad%s:ABS_HAT0Y:%.4f", gamePadNum, yHat);
          LogUtils.d(TAG, "processJoystickInput sendKeyboardEvent---" + yCommand);
          mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, yCommand);
          // 缓存hat键的按下状态
          if (yHat == 0f && xHat == 0f) {
            // 移除缓存gamepad事件
            downEventMap.remove("gamePadABS");
          } else {
            // 缓存数据 ，松手gamepad 需要发送抬起事件
            downEventMap.put("gamePadABS", "");
          }
        }
      }
    } else if (mCurrentInputMode == GAMEPAD_MODE_DPAD) {
      // 模拟按键模式
      processTrackball(mInputDevice, xAxis, xV, yAxis, yV);
      // Dpad mode turns the hat into key events: past ±0.5 presses 994/995 horizontally and
      // 996/997 vertically, and returning to exactly 0 releases whichever flag was set.
      boolean needSend = false;
      if (mLastHatX != xHat) {
        mLastHatX = xHat;
        needSend = true;
      }
      if (mLastHatY != yHat) {
        mLastHatY = yHat;
        needSend = true;
      }
      // hat 键转换
      if (needSend) {
        LogUtils.d(TAG, " mCurrentInputMode == GAMEPAD_MODE_DPAD---" + xHat + "   " + yHat);
        int keyCode = 0;
        int action = 0;
        // KeyEvent actions here are Android's, 0 for press and 1 for release.
        if ((double) xHat > 0.5) {
          //右按下
          rightIsDown = true;
          keyCode = 994;
        } else if ((double) xHat < -0.5) {
          //左按下
          leftIsDown = true;
          keyCode = 995;
        } else if (xHat == 0) {
          if (rightIsDown) {
            rightIsDown = false;
            action = 1;
            keyCode = 994;
          } else if (leftIsDown) {
            leftIsDown = false;
            keyCode = 995;
            action = 1;
          }
        }
        // keyCode and action are reset between axes so the vertical pass never reuses the
        // horizontal result.
        if (keyCode != 0) {
          KeyEvent event = new KeyEvent(action, keyCode);
          processDpadKey(event);
        }
        keyCode = 0;
        action = 0;
        if ((double) yHat > 0.5) {
          //下按下
          downIsDown = true;
          keyCode = 996;
        } else if ((double) yHat < -0.5) {
          //上按下
          upIsDown = true;
          keyCode = 997;
        } else if (yHat == 0) {
          if (downIsDown) {
            downIsDown = false;
            action = 1;
            keyCode = 996;
          } else if (upIsDown) {
            upIsDown = false;
            keyCode = 997;
            action = 1;
          }
        }
        if (keyCode != 0) {
          KeyEvent event = new KeyEvent(action, keyCode);
          processDpadKey(event);
        }
      }
    }
  }

  /**
   * 处理轨迹球数据
   */
  private String processTrackball(InputDevice mInputDevice, float xAxis, float xV, float yAxis, float yV) {
    // Sends a MOVE_EVENT only when a stick value differs from the last one, and keeps downEventMap
    // up to date so clearAllKeyDown can release sticks still off centre. It returns the device's
    // gamepad number for the hat commands.
    String gamePadNum = GamePadManager.getInstance().getGamePadNum(mInputDevice);
    boolean leftChanged = false;
    if (mLastX != xAxis) {
      mLastX = xAxis;
      leftChanged = true;
    }
    if (mLastY != yAxis) {
      mLastY = yAxis;
      leftChanged = true;
    }
    boolean rightChanged = false;
    if (mLastZ != xV) {
      mLastZ = xV;
      rightChanged = true;
    }
    if (mLastRZ != yV) {
      mLastRZ = yV;
      rightChanged = true;
    }
    LogUtils.d(TAG, "sendtext processJoystickInput:" + leftChanged + rightChanged);
    // Both sticks are sent in one command even when only one moved.
    if (leftChanged || rightChanged) {
      String commandEvent = String.format("gamePad%s:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", gamePadNum, xAxis, yAxis,
          xV, yV);
      if (mWebSocketManager != null) {
        mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, commandEvent);
      }
      // Cache entry for the left stick: the same command with its axes zeroed. For example, left
      // at (0.5, 0) and right at (0.2, 0.3) store the left entry with 0.0000:0.0000 and the right
      // values.
      if (leftChanged && xAxis == 0 && yAxis == 0) {
        // 移除缓存轨道球L事件
        downEventMap.remove("gamePadTrackBallL");
      } else if (leftChanged) {
        // 缓存轨道球事件, 用于后续发送抬起
        String trackBallL = String.format("gamePad%s:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", gamePadNum, 0f, 0f, xV,
            yV);
        downEventMap.put("gamePadTrackBallL", trackBallL);
      }
      if (rightChanged && xV == 0 && yV == 0) {
        // 移除缓存轨道球R事件
        downEventMap.remove("gamePadTrackBallR");
      } else if (rightChanged) {
        // The right-stick entry keeps the left values and zeroes the right ones, mirroring the
        // left case.
        String trackBallR = String.format("gamePad%s:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", gamePadNum, xAxis, yAxis,
            0f, 0f);
        downEventMap.put("gamePadTrackBallR", trackBallR);
      }
    }
    return gamePadNum;
  }

  @Override
  public void setSensitivityMouse(float mouse) {
    // Values outside [0,1] are ignored. The multiplier is 0.16 + 1.4 × setting: 0 gives 0.16, 0.6
    // gives 1.0, 1 gives 1.56.
    if (mouse < 0 || mouse > 1) {
      return;
    }
    sensitivityMouse = mouse;
    sensitivityMouseResult = (float) (0.16 + (double) sensitivityMouse * 1.4d);
    LogUtils.d("BaseTelevisionRtmpVideoView", "sensitivityMouseResult:" + sensitivityMouseResult);
  }

  public float getSensitivityMouse() {
    return sensitivityMouse;
  }

  @Override
  public int getMouseOperation() {
    // Reports UNLOCKED while mouse movement drives the touch, LOCKED otherwise.
    return isListenHover ? MOUSE_OPERATION_UNLOCKED : MOUSE_OPERATION_LOCKED;
  }

  @Override
  public boolean onGenericMotionEvent(MotionEvent event) {
    LogUtils.d(TAG, " onGenericMotionEvent");
    // 检测usb设备
    if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
      // Any mouse-sourced motion is reported as device 2 before other checks, so the report is
      // sent even when the event is ignored below.
      sendInputDevice(2, 1);
    }

    // While a multi-point event is running, generic motion is left unhandled.
    if (morePointIsRun) {
      return false;
    }

    // Hover moves while listening, and joystick moves, are each processed over the whole batch,
    // oldest history sample first and the current sample (-1) last, and consumed.
    if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE && isListenHover) {
      LogUtils.d(TAG, "=============onGenericMotionEvent--------processMouseMove");
      int histSize = event.getHistorySize();
      for (int i = 0; i < histSize; i++) {
        processMouseMove(event, i);
      }
      processMouseMove(event, -1);
      return true;
    } else if ((event.getSource() & InputDevice.SOURCE_JOYSTICK)
        == InputDevice.SOURCE_JOYSTICK &&
        event.getAction() == MotionEvent.ACTION_MOVE) {
      // 处理摇杆的逻辑
      GamePadManager.getInstance().sendStartGamepad(mWebSocketManager, event.getDevice());
      // 上报gamePad
      sendInputDevice(3, 1);
      // Process all historical movement samples in the batch.
      final int historySize = event.getHistorySize();
      // Process the movements starting from the
      // earliest historical position in the batch.
      for (int i = 0; i < historySize; i++) {
        // Process the event at historical position i.
        processJoystickInput(event, i);
      }
      // Process the current movement sample in the batch (position -1).
      processJoystickInput(event, -1);
      return true;
    } else {
      // Any other generic motion, including hover while not listening, goes to the parent class.
      return super.onGenericMotionEvent(event);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Native dpad game with a 990 mapping: mouse presses and releases are sent as that key; all
    // mouse touches are consumed here, so the listening branch below is not reached.
    if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE && isNativeDpadGame() && mappingEventMap != null
        && mappingEventMap.get(990) != null) {
      PointCoord pointCoord = mappingEventMap.get(990);
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        if (pointCoord != null) {
          int androidKeyCode = pointCoord.toKeyCode;
          sendDpadKey(androidKeyCode, KeyEvent.ACTION_DOWN, KeyEvent.keyCodeToString(KeyEvent.KEYCODE_DPAD_CENTER));
          LogUtils.d(TAG, "hmcprequest ==sendEventContent = 鼠标左键映射---down " + androidKeyCode);
        }
      } else if (event.getAction() == MotionEvent.ACTION_UP) {
        if (pointCoord != null) {
          int androidKeyCode = pointCoord.toKeyCode;
          sendDpadKey(androidKeyCode, KeyEvent.ACTION_UP, KeyEvent.keyCodeToString(KeyEvent.KEYCODE_DPAD_CENTER));
          LogUtils.d(TAG, "hmcprequest ==sendEventContent = 鼠标左键映射---up " + androidKeyCode);
        }
      }
      // When listening, the primary button fires, a release ends the fire, and a move while
      // pressed steers the touch.
      return true;
    } else if ((event.getSource() & InputDevice.SOURCE_MOUSE)
        == InputDevice.SOURCE_MOUSE && isListenHover) {
      // 左键, 用来做开火按键
      if (event.getButtonState() == MotionEvent.BUTTON_PRIMARY && MotionEventCompat.getActionMasked(event) == android.view.MotionEvent.ACTION_DOWN) {
        // 鼠标左键处理，发送开火按键
        if ((buttonMappingUtil == null || buttonMappingUtil.mFireCoord == null) || buttonMappingUtil.mFireCoord.keyCode == -2) {
          // Fire only when there is no custom fire mapping (mFireCoord null or its keyCode -2); a
          // custom fire key is handled by the keyboard mapping.
          LogUtils.d(TAG, "==sendEventContent = 鼠标左键映射开火键---down");
          sendInputDevice(2, 1);
          clickFireButton(1, buttonMappingUtil.mFireCoord);
        } else {
          LogUtils.d(TAG, "==sendEventContent = 自定义开火键 down");

        }
        return true;
      } else if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP) {
        // The release does not check which button was let go, only whether a custom fire key
        // exists.
        if (buttonMappingUtil.mFireCoord != null && buttonMappingUtil.mFireCoord.keyCode != -2) {
          LogUtils.d(TAG, "==sendEventContent = 自定义开火键 up");

        } else {
          LogUtils.d(TAG, "==sendEventContent = 鼠标左键映射开火键---up");
          clickFireButton(2, buttonMappingUtil.mFireCoord);
        }
        return true;
      } else {
        // A move with a button held steers the touch like a hover, using only the current sample.
        if (event.getAction() == MotionEvent.ACTION_MOVE) { // down move 发送移动
          sendInputDevice(2, 1);
          LogUtils.d(TAG, "==processMouseMove = left mouse----down move");

          processMouseMove(event, -1);
          return true;
        }
      }
    }
    return super.onTouchEvent(event);
  }


  /**
   * 处理鼠标
   */
  @Override
  public void processMouseMove(MotionEvent event, int historyPos) {
    // Events without an InputDevice are ignored.
    InputDevice mInputDevice = event.getDevice();
    if (mInputDevice == null) {
      return;
    }
    // 尚未按下时先发送按下
    if (mAxisStatusMouse != 1) {
      // The first event after a reset only presses the touch at mMouseDown and records the
      // pointer, so the next event has a previous position to measure from.
      if (mMouseDown != null) {
        sendMotionEvent(1, this.mMouseDown);
        mAxisStatusMouse = 1;
        mLastMouseX = event.getX();
        mLastMouseY = event.getY();
      }
      return;
    }
    // The values read here are compared with screenDisplay, so they are taken as pixel positions.
    float xAxis = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_X, historyPos);
    float yAxis = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_Y, historyPos);
    LogUtils.d(TAG, "processMouseMove event AXIS_X:" + xAxis + " AXIS_Y:" + yAxis + " last x: " + mLastMouseX + " last y: " + mLastMouseY + " mAxisStatusMouse:" + mAxisStatusMouse);
    // 未移动的情况
    float xV = 0;
    float yV = 0;
    // A zero change with the pointer within one pixel of an edge means it is pinned, so edgeSpeed
    // gives movement toward that edge.
    float distanceX = xAxis - mLastMouseX;
    float distanceY = yAxis - mLastMouseY;
    if (distanceX == 0) {
      if (xAxis <= 1) {
        LogUtils.d(TAG, "left-----------" + " axisX:" + xAxis + " axisY:" + yAxis);
        LogUtils.d(TAG, "left-----------" + " speed to left:");
        xV = -edgeSpeed;
      }
      // With a 1920-pixel-wide screen, x ≥ 1919 counts as the right edge.
      if (xAxis >= screenDisplay.x - 1) {
        LogUtils.d(TAG, "right-----------" + " axisX:" + xAxis + " axisY:" + yAxis);
        LogUtils.d(TAG, "right-----------" + " speed to right:");
        xV = edgeSpeed;
      }
    }
    if (distanceY == 0) {
      if (yAxis <= 1) {
        LogUtils.d(TAG, "top-----------" + " axisX:" + xAxis + " axisY:" + yAxis);
        LogUtils.d(TAG, "top-----------" + " speed to  top:");
        yV = -edgeSpeed;
      }
      if (yAxis >= screenDisplay.y - 1) {
        LogUtils.d(TAG, "bottom-----------" + " axisX:" + xAxis + " axisY:" + yAxis);
        LogUtils.d(TAG, "bottom-----------" + " speed to  bottom:");
        yV = edgeSpeed;
      }
    }

    // 到达屏幕边界时按边缘速度移动
    if (Math.abs(xV) > 0 || Math.abs(yV) > 0) {
      // Before a move, a touch that has left the home box is released and pressed again at the
      // home point, so the next step is applied from there.
      if (!withinScope(xAxis, yAxis)) {
        upAndResetMouse();
        sendMotionEvent(1, this.mMouseDown);
        mAxisStatusMouse = 1;
      }
      LogUtils.d(TAG, "processMouseMove event format edge:" + String.format("mode map:%.4f:%.4f", xV, yV));
      // Edge nudges also scale with sensitivity: 0.001 × 1.56 adds 0.00156 per event at the
      // highest setting.
      this.mMouseDown.x = this.mMouseDown.x + xV * sensitivityMouseResult;
      this.mMouseDown.y = this.mMouseDown.y + yV * sensitivityMouseResult;
      sendMouseMotionEvent(3, new AbsIjkVideoView.FPoint(this.mMouseDown.x, this.mMouseDown.y));
    } else {
      // 移动主要区域的时候需要判断在范围内
      if (!withinScope(xAxis, yAxis)) {
        upAndResetMouse();
        sendMotionEvent(1, this.mMouseDown);
        mAxisStatusMouse = 1;
      }
      // The normal move is pixel change over screen size times sensitivity: 96 pixels on a
      // 1920-wide screen at 1.0 moves the touch by 0.05.
      LogUtils.d(TAG, "processMouseMove event distance x:" + distanceX + " distance y:" + distanceY);
      // 距离屏幕判断
      xV = (distanceX / screenDisplay.x) * sensitivityMouseResult;
      yV = (distanceY / screenDisplay.y) * sensitivityMouseResult;
      String eventContent = String.format("mode map:%.4f:%.4f", xV, yV);
      LogUtils.d(TAG, "processMouseMove event format:" + eventContent);

      this.mMouseDown.x = this.mMouseDown.x + xV;
      this.mMouseDown.y = this.mMouseDown.y + yV;
      sendMouseMotionEvent(3, new AbsIjkVideoView.FPoint(this.mMouseDown.x, this.mMouseDown.y));
    }
    // The pointer position is saved after both paths, so the next change is measured from this
    // event.
    mLastMouseX = xAxis;
    mLastMouseY = yAxis;
  }

  /**
   * Checks the stored mMouseDown against the home box, not the x and y arguments; the bounds are
   * open, so a point exactly on a border counts as outside.
   */
  private boolean withinScope(float x, float y) {
    return this.mMouseDown.x > this.mMouseDownX - this.mMouseDownRX
        && this.mMouseDown.x < this.mMouseDownX + this.mMouseDownRX
        && this.mMouseDown.y > this.mMouseDownY - this.mMouseDownRY
        && this.mMouseDown.y < this.mMouseDownY + this.mMouseDownRY;
  }

  /**
   * Releases the touch where it is before moving it home, so the stream never sees it jump while
   * pressed.
   */
  private void upAndResetMouse() {
    // 发送Up. 重置到初始坐标
    sendMotionEvent(2, this.mMouseDown);
    this.mMouseDown.x = mMouseDownX;
    this.mMouseDown.y = mMouseDownY;
    mAxisStatusMouse = 0;
  }

  /**
   * Reports the current sensitivity and lock state as a scene-change message; keys and scene name
   * come from string resources, and a JSON error only prints the stack trace.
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

  // 模拟点击开火模块
  private void clickFireButton(int action, PointCoord fireCoord) {
    // A null coordinate sends nothing.
    LogUtils.d(TAG, "clickFireButton actionType" + action + " coord==null? " + (fireCoord == null));
    if (fireCoord == null) {
      return;
    }
    sendMotionEvent(action, fireCoord);
  }

  // 切换准星监听状态
  private void clickSightbeadButton() {
    // Turning listening off while pressed releases the touch first, so no touch stays stuck on the
    // stream.
    if (isListenHover && mAxisStatusMouse == 1) {
      upAndResetMouse();
    }
    // Every toggle is reported to the server with the new state.
    isListenHover = !isListenHover;
    sendSceneUSBMouseMessage();
    LogUtils.d(TAG, "clickSightbeadButton isListenHover " + isListenHover);
  }

  @Override
  protected void stopPlay() {
    // 发送倍率&监听
    sendSceneUSBMouseMessage();

    // 开火点的状态处理
    isListenHover = false;
    // The state is reported before listening is cleared, then the touch is released and reset
    // before the parent stops playback.
    upAndResetMouse();

    super.stopPlay();
  }

  @Override
  public void onFirstFrameArrival() {

    // With listening already on, the touch is pressed as soon as video starts, so the first mouse
    // move steers a held touch.
    if (isListenHover) {
      sendMotionEvent(1, this.mMouseDown);
      mAxisStatusMouse = 1;
    }
    super.onFirstFrameArrival();
  }

  /**
   * Sends "mouse:<what>:<x>,<y>" with four decimals, for example "mouse:3:0.6500,0.4000"; without
   * a socket manager it records an error event with the view status and a stack trace instead.
   */
  protected void sendMouseMotionEvent(int what, AbsIjkVideoView.FPoint coord) {
    if (mWebSocketManager != null) {
      String eventContent = String.format("mouse:%d:%.4f,%.4f", what, coord.x, coord.y);
      LogUtils.d(TAG, "==sendEventContent = " + eventContent);
      mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, eventContent);
    } else {
      CountlyUtil.recordErrorEvent("sendMotionEvent() mWebSocketManager == null; " + currentStatusInfo() + Log.getStackTraceString(new Throwable()));
    }
  }

  @Override
  public boolean setMouseMoveStep(int step) {
    if (mMouseManager == null) {
      return false;
    }

    // The step goes to the cursor manager and also becomes the sensitivity as step / 10: step 6
    // gives 0.6, that is 1.0. A step above 10 is ignored by setSensitivityMouse, yet true is still
    // returned.
    mMouseManager.setMouseMoveStep(step);
    LogUtils.d(TAG, "progress step:" + step);

    setSensitivityMouse((float) ((double) step * 1.0d / 10d));

    return true;
  }

  @Override
  public List getButtonMappings() {
    // Returns null when neither mapping is present; otherwise a list holding a single JSON object.
    String dmeMapping = getMetaInfoByKey("key_map_content_tv");
    String kmMapping = getMetaInfoByKey("key_map_content");

    if (TextUtils.isEmpty(dmeMapping) && TextUtils.isEmpty(kmMapping)) {
      LogUtils.e(TAG, "getButtonMappings:mButtonMappingsList数据为空");
      return null;
    }

    List buttonMappingsList = new ArrayList();
    LogUtils.e(TAG, "getButtonMappings:" + dmeMapping);
    JSONObject buttonMappingsJSONObject = new JSONObject();
    try {
      if (!TextUtils.isEmpty(dmeMapping)) {
        // Special characters are removed before parsing; only the first entry of
        // "buttonMappingsList" is used.
        dmeMapping = StringUtils.replaceSpecialStr(dmeMapping);
        JSONObject dmeMappingJSONObject = new JSONObject(dmeMapping);
        JSONArray dmeMappingsListArray = dmeMappingJSONObject.getJSONArray("buttonMappingsList");
        JSONObject dmeMappingJSONObject0 = dmeMappingsListArray.getJSONObject(0);
        buttonMappingsJSONObject.put("mappingName", dmeMappingJSONObject0.getString("mappingName"));
        // Without mappingVersion the joystick and dpad lists come from buttonMappingUtil (types 0
        // and 1); with it, the raw "mapping" array is passed through.
        if (TextUtils.isEmpty(mappingVersion)) {
          buttonMappingsJSONObject.put("joyKeymappingList", buttonMappingUtil.getKeymappingList(dmeMappingJSONObject0, 0));
          buttonMappingsJSONObject.put("dpadKeymappingList", buttonMappingUtil.getKeymappingList(dmeMappingJSONObject0, 1));
        } else {
          JSONArray dmeMappingmappingArray = dmeMappingJSONObject0.getJSONArray("mapping");
          buttonMappingsJSONObject.put("joyKeymappingList", dmeMappingmappingArray);
        }
      }
      if (!TextUtils.isEmpty(kmMapping)) {
        buttonMappingsJSONObject.put("keyboardKeymappingList", buttonMappingUtil.getKeymappingList(null, 2));
      }
      // If parsing fails before this line the object is not added, so the caller gets an empty
      // list rather than null.
      buttonMappingsList.add(buttonMappingsJSONObject);
    } catch (JSONException e) {
      LogUtils.e(TAG, e.toString());
    }
    return buttonMappingsList;
  }

  private boolean KeyboardEventMapIsEmpty() {
    return keyboardEventMap == null || keyboardEventMap.isEmpty();
  }

  // 通过keyCode判断轨操作方向
  private boolean processKeyboard(KeyEvent event, int action) {
    // Repeats are ignored so a held key cannot shift the direction offset or re-press a mapping.
    if (event.getRepeatCount() != 0) {
      return false;
    }
    if (KeyboardEventMapIsEmpty()) {
      return false;
    }

    int keyCode = event.getKeyCode();
    LogUtils.e("processKeyboard", keyCode + " : " + action);
    // Joypad keys move the touch at keyboardDirection; missing radii are replaced by the Constants
    // defaults before use.
    if (KeyMapUtil.isJoyPadKey(event.getKeyCode())) {
      // 判定为wsad
      if (keyboardDirection == null) {
        return false;
      }
      if (keyboardDirection.rx == 0) {
        keyboardDirection.rx = Constants.KEYBOARD_RX;
      }
      if (keyboardDirection.ry == 0) {
        keyboardDirection.ry = Constants.KEYBOARD_RY;
      }

      int deltaX = 0;
      int deltaY = 0;
      switch (keyCode) {
        case KeyEvent.KEYCODE_W:
          // 为base点的时候忽略抬起
          if (wIsDefault && action == 2) {
            return false;
          }
          // Action 1 (press) gives -1 and action 2 (release) gives +1, so W moves up on press and
          // undoes it on release; S, A and D follow the same rule with their own sign and axis.
          deltaY = 1 * (action * 2 - 3);
          wIsDefault = false;
          break;
        case KeyEvent.KEYCODE_A:
          // 为base点的时候忽略抬起
          if (aIsDefault && action == 2) {
            return false;
          }
          deltaX = 1 * (action * 2 - 3);
          aIsDefault = false;
          break;
        case KeyEvent.KEYCODE_S:
          // 为base点的时候忽略抬起
          if (sIsDefault && action == 2) {
            return false;
          }
          deltaY = 1 * (3 - action * 2);
          sIsDefault = false;
          break;
        case KeyEvent.KEYCODE_D:
          // 为base点的时候忽略抬起
          if (dIsDefault && action == 2) {
            return false;
          }
          deltaX = 1 * (3 - action * 2);
          dIsDefault = false;
          break;
        default:
          break;
      }
      // 从base点开始时发送按下
      if (keyboardX == 0 && keyboardY == 0) {
        // Leaving (0,0) presses the touch before the offset is applied.
        sendMotionEvent(1, this.keyboardDirection);
        // 数据缓存
        cacheModeMapEvent(1, 0F, 0F, this.keyboardDirection);
      }
      this.keyboardX += deltaX;
      this.keyboardY += deltaY;
      // The timer gets the new net offset: holding W and D gives (1, -1).
      this.startKeyboardDirectionTimer(this.keyboardDirection, this.keyboardX, this.keyboardY);
      // 移动到base发up抬起
      if (keyboardX == 0 && keyboardY == 0) {
        // Returning to (0,0), for example by releasing the last held key or pressing opposite
        // keys, clears the glide start, moves the touch back to the base and releases it.
        fX = 0;
        fY = 0;
        sendMotionEvent(3, this.keyboardDirection);
        sendMotionEvent(2, this.keyboardDirection);
        // 数据缓存
        cacheModeMapEvent(2, 0F, 0F, this.keyboardDirection);
      }
      return true;
    }
    // 是否隐藏sightbead
    if (buttonMappingUtil != null && buttonMappingUtil.mSightbBeadCoord != null && keyCode == buttonMappingUtil.mSightbBeadCoord.keyCode
        && action == 1) {
      // The sight-bead key toggles mouse listening on press and is not sent further.
      clickSightbeadButton();
      return false;
    }

    // An unmapped key is dropped unless an Fn key is held, since it may still form a combination.
    PointCoord coord = this.keyboardEventMap.get(keyCode);
    if (coord == null && !mFnDown) {
      LogUtils.d(TAG, "processKeyboard coord is null");
      return false;
    } else if (coord != null && coord.isFn) {
      // 添加组合标记，记录最先点击组合键
      if (action == 1) {
        // Fn keys are remembered in press order; a release removes one only when it is the
        // earliest, and Fn state ends when the list is empty.
        mFnDown = true;
        fnList.add(keyCode);
        LogUtils.e(TAG, "onKeyDown -----------add fn " + keyCode);
      } else {
        if (!fnList.isEmpty() && fnList.get(0) == keyCode) {
          fnList.remove(0);
          cleanFnModeMapEvent(keyCode, true);
        }
        if (fnList.isEmpty()) {
          mFnDown = false;
        }
        LogUtils.e(TAG, "onKeyDown -----------remove fn " + keyCode);
      }
      // 快捷键直接返回
      return false;
    } else {
      boolean isSend = false;
      LogUtils.e(TAG,
          "onKeyDown -----------actionType " + action + " keyCode" + keyCode + " mFnDown" + mFnDown);
      if (action == 1) {
        if (!mFnDown) {
          // Without Fn the key's own mapping is pressed and cached.
          return sendKeyboardEvent(action, coord);
        } else {
          for (int i = fnList.size(); i > 0; i--) {
            // Combination key is fnKey × 1000 + keyCode, so Fn 59 with key 29 looks up 59029. Held
            // Fn keys are tried newest first, and multi-point entries run only when no multi-point
            // event is already in progress.
            int key = fnList.get(i - 1) * 1000 + keyCode;
            if (keyboardEventMap.containsKey(key)) {
              coord = keyboardEventMap.get(key);
              if (coord.pointList != null && coord.pointList.size() > 0 && !morePointIsRun) {
                sendMorePointEvent(coord, action);
              } else {
                if (!morePointIsRun) {
                  LogUtils.e(TAG, "onKeyDown -----------sendKeboardEvent actionType:" + action + " code :" + key);
                  sendKeboardEvent(coord, action, key);
                  isSend = true;
                }
              }
            }
          }
          // Without a matching combination the plain mapping is used, unless a multi-point event
          // is running.
          if (!isSend && !morePointIsRun) {
            return sendKeyboardEvent(action, coord);
          }
        }
      } else {
        LogUtils.d(TAG, "up action type" + action);
        if (!mFnDown) {
          return sendKeyboardEvent(action, coord);
        } else {
          // 缓存中清除组合键事件
          if (!morePointIsRun) {
            // With Fn held, a release only clears the combination from the cache.
            cleanFnModeMapEvent(keyCode, false);
          }
        }
      }
    }
    return false;
  }

  /**
   * Caches the event only when sendMotionEvent reports it sent, so the cache holds only what the
   * stream received.
   */
  private boolean sendKeyboardEvent(int action, PointCoord coord) {
    boolean send = sendMotionEvent(action, coord);
    if (send) {
      // 数据缓存
      cacheModeMapEvent(action, coord.x, coord.y, null);
    }
    return send;
  }

  /**
   * Puts the W/A/S/D state back to the base point; used on release and when raw input ends.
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

  // release 需要把方向键重置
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
  protected void onInputMessage(String message) {

    // "startIM" switches keys to raw sending; "stopIM" resets the keyboard direction and returns
    // to mapped keys.
    if (message.startsWith("startIM")) {
      LogUtils.d(TAG, "onkeydown onInputMessage startIM");
      mCurrentKeyboardMode = KEYBOARDPAD_MODE_INPUT;
      LogUtils.d(TAG, "onkeydown onInputMessage startIM");
    } else if (message.startsWith("stopIM")) {
      //关闭点按状态
      LogUtils.d(TAG, "onkeydown onInputMessage stopIM");
      setKeyboardDirectionDefault();
      mCurrentKeyboardMode = KEYBOARDPAD_MODE_MAP;
      LogUtils.d(TAG, "onkeydown onInputMessage stopIM");
    }
  }

  @Override
  protected void onInputMessageWsServer(String message) {
    LogUtils.i(TAG, "====onInputMessageWsServer=====" + message);
    //检测是否游戏横竖屏被切换,竖屏的时候旋转90°
    try {
      // Only messages containing "orientation" are parsed; a JSON error is printed and the
      // recording parse below still runs.
      if (!TextUtils.isEmpty(message) && message.contains("orientation")) {
        JSONObject jsonObject = new JSONObject(message);
        int orientation = jsonObject.getInt("orientation");
        switchOrientation(orientation);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    //解析录制消息
    parseRecordMessage(message);
  }

  /**
   * In landscape, orientation 3 rotates and orientation 0 restores, and the cursor view is rotated
   * with the video; otherwise 0 rotates and 3 restores. A second rotate request while TV_ROTATE is
   * set is ignored.
   */
  protected void switchOrientation(int orientation) {
    LogUtils.i(TAG, "====switchOrientation=====");
    if (mOrientation == ScreenOrientation.LANDSCAPE) {
      if (orientation == 3) {
        if (TV_ROTATE) {
          return;
        } else {
          mMouseManager.getmMouseView().rotateMouseView(true);
          switchOrientationInternal();
        }
      } else if (orientation == 0) {
        mMouseManager.getmMouseView().rotateMouseView(false);
        returnToInitialState();
      }
    } else {
      if (orientation == 0) {
        if (TV_ROTATE) {
          return;
        } else {
          switchOrientationInternal();
        }
      } else if (orientation == 3) {
        returnToInitialState();
      }
    }
  }

  private void switchOrientationInternal() {
    TV_ROTATE = true;
    float width = mRenderView.getView().getMeasuredWidth();
    float height = mRenderView.getView().getMeasuredHeight();
    // The scale is height over width, so a 1920×1080 view shrinks to 0.5625 and fits after the
    // quarter turn.
    float scaleRatio = height / width;
    if (mOrientation == ScreenOrientation.LANDSCAPE) {
      // Landscape turns +90°, portrait -90°, each with scaling over 260 ms.
      ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(this, "rotation", 90f);
      ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", scaleRatio);
      ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", scaleRatio);
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.play(rotateAnimator).with(scaleXAnimator).with(scaleYAnimator);
      animatorSet.setDuration(260);
      animatorSet.start();
    } else {
      ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(this, "rotation", -90f);
      ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", scaleRatio);
      ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", scaleRatio);
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.play(rotateAnimator).with(scaleXAnimator).with(scaleYAnimator);
      animatorSet.setDuration(260);
      animatorSet.start();
    }
  }

  /**
   * Clears TV_ROTATE and animates rotation and scale back to 0° and 1 over the same 260 ms.
   */
  private void returnToInitialState() {
    TV_ROTATE = false;
    ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f);
    ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", 1f);
    ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", 1f);
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.play(rotateAnimator).with(scaleXAnimator).with(scaleYAnimator);
    animatorSet.setDuration(260);
    animatorSet.start();
  }

  /**
   * 启动方向定时器。需要根据键盘的偏移进行动态计算
   */
  protected void startKeyboardDirectionTimer(PointCoord pointCoord, int deltaX, int deltaY) {
    // The first call always starts a timer; later calls cancel the running one and start another
    // only for a non-zero offset, so returning to base leaves no timer.
    if (this.keyboardTimer == null) {
      this.keyboardTimer = new KeyboardDirectionTimer(250L, 50L,
          pointCoord, deltaX, deltaY, this.fX, this.fY);
      this.keyboardTimer.start();
    } else {
      this.keyboardTimer.cancel();
      this.keyboardTimer = null;
      //base点到base点重置
      if (deltaX != 0 || deltaY != 0) {
        // 开启定时器, 每50ms 发送一次
        this.keyboardTimer = new KeyboardDirectionTimer(250L, 50L,
            pointCoord, deltaX, deltaY, this.fX, this.fY);
        this.keyboardTimer.start();
      }
    }
  }

  @Override
  protected PointCoord getMapPointCoord(int keyCode) {
    // Returns null without gamepad mappings or for any key not listed; 994–997 are the synthetic
    // codes produced by the hat conversion and by sendGamepadKeyEvent.
    if (mCurrentButtonMappings == null) {
      return null;
    }
    PointCoord coord = null;
    switch (keyCode) {
      case KeyEvent.KEYCODE_BUTTON_A:
        coord = this.mCurrentButtonMappings.buttonA;
        break;
      case KeyEvent.KEYCODE_BUTTON_B:
        coord = this.mCurrentButtonMappings.buttonB;
        break;
      case KeyEvent.KEYCODE_BUTTON_X:
        coord = this.mCurrentButtonMappings.buttonX;
        break;
      case KeyEvent.KEYCODE_BUTTON_Y:
        coord = this.mCurrentButtonMappings.buttonY;
        break;
      case KeyEvent.KEYCODE_BUTTON_L1:
        coord = this.mCurrentButtonMappings.buttonL1;
        break;
      case KeyEvent.KEYCODE_BUTTON_R1:
        coord = this.mCurrentButtonMappings.buttonR1;
        break;
      case KeyEvent.KEYCODE_BUTTON_L2:
        coord = this.mCurrentButtonMappings.buttonL2;
        break;
      case KeyEvent.KEYCODE_BUTTON_R2:
        coord = this.mCurrentButtonMappings.buttonR2;
        break;
      case KeyEvent.KEYCODE_0:
        coord = this.mCurrentButtonMappings.buttonNum0;
        break;
      case KeyEvent.KEYCODE_1:
        coord = this.mCurrentButtonMappings.buttonNum1;
        break;
      case KeyEvent.KEYCODE_2:
        coord = this.mCurrentButtonMappings.buttonNum2;
        break;
      case KeyEvent.KEYCODE_3:
        coord = this.mCurrentButtonMappings.buttonNum3;
        break;
      case KeyEvent.KEYCODE_4:
        coord = this.mCurrentButtonMappings.buttonNum4;
        break;
      case KeyEvent.KEYCODE_5:
        coord = this.mCurrentButtonMappings.buttonNum5;
        break;
      case KeyEvent.KEYCODE_6:
        coord = this.mCurrentButtonMappings.buttonNum6;
        break;
      case KeyEvent.KEYCODE_7:
        coord = this.mCurrentButtonMappings.buttonNum7;
        break;
      case KeyEvent.KEYCODE_8:
        coord = this.mCurrentButtonMappings.buttonNum8;
        break;
      case KeyEvent.KEYCODE_9:
        coord = this.mCurrentButtonMappings.buttonNum9;
        break;
      case 995:
        coord = this.mCurrentButtonMappings.buttonLeft;
        break;
      case 994:
        coord = this.mCurrentButtonMappings.buttonRight;
        break;
      case 997:
        coord = this.mCurrentButtonMappings.buttonUp;
        break;
      case 996:
        coord = this.mCurrentButtonMappings.buttonDown;
        break;
      case KeyEvent.KEYCODE_DPAD_CENTER:
        coord = this.mCurrentButtonMappings.buttonCenter;
        break;
    }
    return coord;
  }

  /**
   * Runs mouse show, hide and move on the handler's thread; the weak reference keeps queued
   * messages from holding the view in memory, and messages are dropped once it is collected.
   */
  private static class TVHandler extends Handler {
    private final WeakReference<BaseTelevisionRtmpVideoView> mVideoView;

    public TVHandler(BaseTelevisionRtmpVideoView videoView) {
      mVideoView = new WeakReference<BaseTelevisionRtmpVideoView>(videoView);
    }

    @Override
    public void handleMessage(Message msg) {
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
        // MSG_MOVE_MOUSE reposts itself every 50 ms until processJoystickInput removes it.
        case MSG_MOVE_MOUSE:
          mVideoView.get().moveMouse();
          // 鼠标移动间隔
          this.sendEmptyMessageDelayed(MSG_MOVE_MOUSE, 50);
          break;
        default:
          super.handleMessage(msg);
      }

    }
  }

  // 处理其他按键模拟的模式
  private void processDpadKey(KeyEvent event) {
    // Looks the key up in the gamepad mappings when there is no mapping version and the game is
    // not a native dpad game, otherwise in mappingEventMap; an unmapped key is sent raw by PASS
    // code or by name.
    int keyCode = event.getKeyCode();
    PointCoord coord;
    if (TextUtils.isEmpty(this.mappingVersion) && !isNativeDpadGame()) {
      coord = getMapPointCoord(keyCode);
    } else {
      // 判断原始映射
      coord = mappingEventMap.get(keyCode);
    }
    if (coord == null) {
      // 其他按键
      int keyCodeToSend = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        if (keyCodeToSend != 0) {
          sendKeyboardEvent("keyDown", keyCodeToSend);
        } else {
          // ACTION_UP: 0, ACTION_DOWN: 1
          sendKeyboardEvent("1", KeyEvent.keyCodeToString(event.getKeyCode()));
        }
      } else {
        if (keyCodeToSend != 0) {
          sendKeyboardEvent("keyUp", keyCodeToSend);
        } else {
          // ACTION_UP: 0, ACTION_DOWN: 1
          sendKeyboardEvent("0", KeyEvent.keyCodeToString(event.getKeyCode()));
        }
      }
      return;
    }
    // Sends the mapped target key, but with the source key's name for the fallback text form.
    sendDpadKey(coord.toKeyCode, event.getAction(), KeyEvent.keyCodeToString(event.getKeyCode()));
  }

  /**
   * Codes of 0 or below send nothing. A PASS-coded press is recorded in dpadKeyDown and its
   * release removes it, so clearDpadMapDownEvent can release anything still held.
   */
  private void sendDpadKey(int code, int action, String keyString) {
    if (code > 0) {
      int keyCodeToSend = KeyMapUtil.androidKeyCode2PASSKey(code);
      if (action == KeyEvent.ACTION_DOWN) {
        if (keyCodeToSend != 0) {
          sendKeyboardEvent("keyDown", keyCodeToSend);
          dpadKeyDown.add(keyCodeToSend);
        } else {
          // ACTION_UP: 0, ACTION_DOWN: 1
          sendKeyboardEvent("1", keyString);
        }
      } else {
        if (keyCodeToSend != 0) {
          sendKeyboardEvent("keyUp", keyCodeToSend);
          dpadKeyDown.remove(keyCodeToSend);
        } else {
          // ACTION_UP: 0, ACTION_DOWN: 1
          sendKeyboardEvent("0", keyString);
        }
      }
    }
  }

  @Override
  public boolean setInitMousePoint(float x, float y) {
    // Only normalized coordinates in [0,1] are accepted; the point is used the next time mouse
    // mode starts.
    if (x < 0 || y < 0 || x > 1 || y > 1) {
      return false;
    }
    mouseX = x;
    mouseY = y;
    return true;
  }

  @Override
  public void setMouseIcon(String iconPath, int type) {
    // Only a non-empty path and type 0 or 1 are passed on.
    if (TextUtils.isEmpty(iconPath) || !(type == 0 || type == 1)) {
      LogUtils.d("MouseIcon", "param invalid");
      return;
    }
    if (mMouseManager != null) {
      mMouseManager.setMouseIcon(iconPath, type);
    }
  }

  /**
   * Glides the keyboard direction touch over 250 ms in 50 ms steps; being an inner class it writes
   * the outer fX and fY, which the next timer starts from.
   */
  class KeyboardDirectionTimer extends CountDownTimer {
    /**
     * Counts ticks; the progress factor is (0.03 × tickCount + 0.05) × tickCount, giving 0.08,
     * 0.22, 0.42, 0.68, then 1.0 at the fifth tick.
     */
    private int tickCount = 0;
    /**
     * Starting position passed in from fX and fY; both zero means the glide starts from the base
     * point.
     */
    private float rx;
    private float ry;
    private PointCoord coord;
    /**
     * Net offset fixed at creation; a new timer is made whenever it changes.
     */
    private int keyboardX;
    private int keyboardY;

    public KeyboardDirectionTimer(long millisInFuture, long countDownInterval,
                                  PointCoord coord, int directionX, int directionY, float rx, float ry) {
      super(millisInFuture, countDownInterval);
      this.coord = coord;
      this.keyboardX = directionX;
      this.keyboardY = directionY;
      this.rx = rx;
      this.ry = ry;
      LogUtils.d(TAG, "==WebSocketManager = " + rx + "   " + ry);
    }

    @Override
    public void onTick(long millisUntilFinished) {
      // A zero offset sends nothing.
      if (keyboardX == 0 && keyboardY == 0) {
        return;
      }
      tickCount++;
      // From the base point the target is centre plus radius times offset, scaled by the factor: x
      // 0.2, rx 0.1 and offset 1 at tick 2 give 0.222.
      if (this.rx == 0 && this.ry == 0) {
        fX = coord.x + coord.rx * keyboardX * (tickCount * 0.03f + 0.05f) * tickCount;
        fY = coord.y + coord.ry * keyboardY * (tickCount * 0.03f + 0.05f) * tickCount;
      } else {
        // From a previous point the touch moves from it toward the target by the factor, with the
        // offset pair taken from getPCdistence.
        String[] info = TrackBallUtil.getPCdistence(keyboardX, keyboardY);
        fX = this.rx + (coord.x + Float.parseFloat(info[0]) * coord.rx - this.rx) * (tickCount * 0.03f + 0.05f) * tickCount;
        fY = this.ry + (coord.y + Float.parseFloat(info[1]) * coord.ry - this.ry) * (tickCount * 0.03f + 0.05f) * tickCount;
      }
      sendMotionEvent(3, new AbsIjkVideoView.FPoint(fX, fY));
    }

    /**
     * onFinish runs one more tick so the glide gets a final step.
     */
    @Override
    public void onFinish() {
      // 结束时再执行一次onTick
      onTick(0);
    }
  }

  /**
   * External key and stick input. Actions use 0 for press and 1 for release, and keyCode 0 means
   * stick values.
   */
  @Override
  public void sendGamepadKeyEvent(int keyCode, int action, float touchX_1P, float touchY_1P, float touchX_2P, float touchY_2P) {
    LogUtils.d(TAG, "sendGamepadKeyEvent keyCode:" + keyCode + " actionType:" + action + " touchX_1P:" + touchX_1P + " touchY_1P:" + " touchX_2P:" + touchX_2P + " touchY_2P:" + touchY_2P);
    // A negative keyCode is only logged; processing continues.
    if (keyCode < 0) {
      LogUtils.d(TAG, "sendGamepadKeyEvent keyCode is invalid!");
    }

    //keycode is zero, stand for trackball
    if (keyCode == 0) {
      // Values are clamped to [-1,1]. The 2P pair becomes the left stick and the 1P pair the right
      // stick, with hats 0.
      touchX_1P = checkRange(touchX_1P);
      touchY_1P = checkRange(touchY_1P);
      touchX_2P = checkRange(touchX_2P);
      touchY_2P = checkRange(touchY_2P);
      processJoystickInput(GamePadManager.getInstance().getmExternalDevice(), touchX_2P, 0, touchX_1P, touchY_2P, 0, touchY_1P);
      return;
    }

    // Any other action is rejected after the stick case, since that case does not use it.
    if (action != 0 && action != 1) {
      LogUtils.d(TAG, "sendGamepadKeyEvent actionType is invalid!");
      return;
    }

    // dpad part
    if (ButtonMappingUtil.isCrossKey(keyCode)) {
      // The four cross keys become unit hat values; 995 and 997 are negative, 994 and 996
      // positive.
      float dpadKeyValueX = 0.0F, dpadKeyValueY = 0.0F;
      switch (keyCode) {
        case 995:
          dpadKeyValueX = -1.0F;
          break;
        case 994:
          dpadKeyValueX = 1.0F;
          break;
        case 997:
          dpadKeyValueY = -1.0F;
          break;
        case 996:
          dpadKeyValueY = 1.0F;
          break;
      }
      // Map mode presses or releases the mapped direction; with a mapping version the key goes to
      // processKey2.
      if (mCurrentInputMode == GAMEPAD_MODE_MAP) {
        if (TextUtils.isEmpty(this.mappingVersion)) {
          if (mCurrentButtonMappings == null) {
            LogUtils.d(TAG, "mappingProcessDpad but mCurrentButtonMappings is null");
            return;
          }
          // 右滑摇杆
          if (dpadKeyValueX > 0.5) {
            sendMotionEvent(getActionType(action), mCurrentButtonMappings.buttonRight);
          } else if (dpadKeyValueX < -0.5) {
            // 左滑摇杆
            sendMotionEvent(getActionType(action), mCurrentButtonMappings.buttonLeft);
          }
          // 垂直方向
          if (dpadKeyValueY > 0.5) {
            // 下
            sendMotionEvent(getActionType(action), mCurrentButtonMappings.buttonDown);
          } else if (dpadKeyValueY < -0.5) {
            // 上
            sendMotionEvent(getActionType(action), mCurrentButtonMappings.buttonUp);
          }
        } else {
          processKey2(keyCode, getActionType(action));
        }
      } else if (mCurrentInputMode == GAMEPAD_MODE_NONE) {

        // No-mapping mode sends the unit hat values on press and zeros on release.
        if (action == 0) {
          processNoneCrossKey(dpadKeyValueX, dpadKeyValueY, GamePadManager.getInstance().getGamePadNum(GamePadManager.getInstance().getmExternalDevice()));
        } else {
          processNoneCrossKey(0.0F, 0.0F, GamePadManager.getInstance().getGamePadNum(GamePadManager.getInstance().getmExternalDevice()));
        }
      } else if (mCurrentInputMode == GAMEPAD_MODE_DPAD) {
        processDpadKey(new KeyEvent(action, keyCode));
      }
      return;
    }

    // Other keys follow the onKeyDown mode rules using the external device's gamepad number.
    int keyCodeToSend = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
    LogUtils.d(TAG, "sendGamepadKeyEvent keyCodeToSend:" + keyCodeToSend + " mCurrentInputMode:" + mCurrentInputMode);
    if (mCurrentInputMode == GAMEPAD_MODE_MAP) {

      // Map mode handles only gamepad buttons and DPAD_CENTER; other keys are dropped.
      if (KeyEvent.isGamepadButton(keyCode) || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
        GamePadManager.getInstance().sendStartGamepad(mWebSocketManager, GamePadManager.getInstance().getmExternalDevice());
        LogUtils.e(TAG, " sendGamepadKeyEvent ACTION_DOWN -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
        mappingProcessKey(new KeyEvent(action, keyCode), getActionType(action));
      }
    } else if (mCurrentInputMode == GAMEPAD_MODE_MOUSE) {
      if (keyCode == KeyEvent.KEYCODE_BUTTON_A || KeyMapUtil.isDirectionKey(keyCode)) {
        LogUtils.e(TAG, "sendGamepadKeyEvent ACTION_DOWN -----------:KeyEvent.GAMEPAD_MODE_MOUSE(keyCode) " + keyCode);
        processMouseMove(new KeyEvent(action, keyCode));
      }
    } else if (mCurrentInputMode == GAMEPAD_MODE_DPAD) {
      // In dpad mode the gamepad is reported for every key, not only gamepad buttons.
      GamePadManager.getInstance().sendStartGamepad(mWebSocketManager, GamePadManager.getInstance().getmExternalDevice());
      if (mCurrentKeyboardMode == KEYBOARDPAD_MODE_MAP) {
        processDpadKey(new KeyEvent(action, keyCode));
      } else if (mCurrentKeyboardMode == KEYBOARDPAD_MODE_INPUT) {
        // 清除mapDownEvent
        clearDpadMapDownEvent();
        if (keyCodeToSend != 0) {
          sendKeyboardEvent((action == 0 ? "keyDown" : "keyUp"), keyCodeToSend);
        }
      }
    } else {
      // Without a PASS code the key is sent by name with "1" for press and "0" for release.
      if (keyCodeToSend != 0) {
        sendKeyboardEvent((action == 0 ? "keyDown" : "keyUp"), keyCodeToSend);
      } else {
        String gamePadNum = GamePadManager.getInstance().getGamePadNum(GamePadManager.getInstance().getmExternalDevice());
        sendKeyboardEvent(action == 0 ? "1" : "0", KeyEvent.keyCodeToString(keyCode), gamePadNum);
      }
    }
  }

  /**
   * Clamps to [-1,1]: 1.7 gives 1, -3 gives -1.
   */
  private float checkRange(float touchX) {
    LogUtils.d(TAG, "sendGamepadKeyEvent checkRange value:" + touchX);
    float value = Math.max(-1, Math.min(1, touchX));
    LogUtils.d(TAG, "sendGamepadKeyEvent result value:" + value);
    return value;
  }

  /**
   * Sends only the hat axis that changed and records it; pressing 994 sends X 1.0000 only,
   * releasing it sends X 0.0000.
   */
  private void processNoneCrossKey(float dpadKeyValueX, float dpadKeyValueY, String gamePadNum) {
    LogUtils.d(TAG, "sendtext processNoneCrossKey2 xHat:" + dpadKeyValueX + " mLastHatXGamePad:" + mLastHatX + " yHat:" + dpadKeyValueY + " mLastHatYGamePad:" + mLastHatY);
    if (mLastHatX != dpadKeyValueX) {
      // 发送方向键
      String xCommand = String.format("gamePad%s:ABS_HAT0X:%.4f", gamePadNum, dpadKeyValueX);
      LogUtils.d("TelevisionVideoView", "processJoystickInput sendKeyboardEvent---" + xCommand);
      mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, xCommand);
      mLastHatX = dpadKeyValueX;
    }
    if (mLastHatY != dpadKeyValueY) {
      String yCommand = String.format("gamePad%s:ABS_HAT0Y:%.4f", gamePadNum, dpadKeyValueY);
      LogUtils.d("TelevisionVideoView", "processJoystickInput sendKeyboardEvent---" + yCommand);
      mWebSocketManager.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, yCommand);
      mLastHatY = dpadKeyValueY;
    }
  }

  /**
   * Maps an Android key action to the motion type: 0 (press) to 1, anything else to 2.
   */
  private int getActionType(int action) {
    if (action == 0) {
      return 1;
    }
    return 2;
  }

}
