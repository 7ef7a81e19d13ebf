package com.privilin.hmcp.business;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.os.Looper;
import android.view.InputDevice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The gamepads plugged in: each is numbered in the order it was started ("" for the first, then "2", "3", …)
 * and announced to the instance as "startGamePad:<n>" / "stopGamePad:<n>" on the input connection.
 */
public class GamePadManager {
    private static final GamePadManager INSTANCE = new GamePadManager();
    /**
     * the started gamepads by device id, in start order: a removed device is no longer known to InputDevice
     */
    private final Map<Integer, InputDevice> mStarted = new LinkedHashMap<>();
    /**
     * the index each started gamepad was announced with, by device id
     */
    private final Map<Integer, Integer> mIndexes = new LinkedHashMap<>();
    private final List<InputManager.InputDeviceListener> mListeners = new ArrayList<>();
    private InputManager mInputManager;
    private InputDevice mExternalDevice;

    public interface InputChangeListener {
        void onDeviceAdded(InputDevice device);

        void onDeviceRemoved(InputDevice device);
    }

    public static GamePadManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mInputManager = (InputManager) context.getApplicationContext().getSystemService(Context.INPUT_SERVICE);
    }

    public void registerDeviceChangeListener(Context context, final InputChangeListener listener) {
        if (mInputManager == null) {
            init(context);
        }
        InputManager.InputDeviceListener deviceListener = new InputManager.InputDeviceListener() {
            @Override
            public void onInputDeviceAdded(int deviceId) {
                InputDevice device = InputDevice.getDevice(deviceId);
                if (isGamePad(device)) {
                    listener.onDeviceAdded(device);
                }
            }

            @Override
            public void onInputDeviceRemoved(int deviceId) {
                InputDevice device = getStarted(deviceId);
                if (device != null) {
                    listener.onDeviceRemoved(device);
                }
            }

            @Override
            public void onInputDeviceChanged(int deviceId) {
            }
        };
        mListeners.add(deviceListener);
        mInputManager.registerInputDeviceListener(deviceListener, new Handler(Looper.getMainLooper()));
    }

    public void unregisterAllDeviceChangeListener() {
        if (mInputManager != null) {
            for (InputManager.InputDeviceListener listener : mListeners) {
                mInputManager.unregisterInputDeviceListener(listener);
            }
        }
        mListeners.clear();
    }

    private static boolean isGamePad(InputDevice device) {
        if (device == null) {
            return false;
        }
        int sources = device.getSources();
        return (sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }

    private synchronized InputDevice getStarted(int deviceId) {
        return mStarted.get(deviceId);
    }

    public synchronized String getGamePadNum(InputDevice device) {
        Integer index = device == null ? null : mIndexes.get(device.getId());
        return gamePadNum(index == null ? -1 : index);
    }

    private static String gamePadNum(int index) {
        return index <= 0 ? "" : String.valueOf(index + 1);
    }

    private int freeIndex() {
        int index = 0;
        while (mIndexes.containsValue(index)) {
            index++;
        }
        return index;
    }

    public InputDevice getmExternalDevice() {
        return mExternalDevice;
    }

    public synchronized void sendStartGamepad(IWebSocket webSocket, InputDevice device) {
        if (device == null || mStarted.containsKey(device.getId())) {
            return;
        }
        mExternalDevice = device;
        mStarted.put(device.getId(), device);
        mIndexes.put(device.getId(), freeIndex());
        if (webSocket != null) {
            webSocket.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, "startGamePad:" + getGamePadNum(device));
        }
    }

    public synchronized void sendStartAllGamepad(IWebSocket webSocket, Context context) {
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            if (isGamePad(device)) {
                sendStartGamepad(webSocket, device);
            }
        }
    }

    public synchronized void sendStopGamePad(IWebSocket webSocket, InputDevice device) {
        if (device == null || !mStarted.containsKey(device.getId())) {
            return;
        }
        if (webSocket != null) {
            webSocket.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, "stopGamePad:" + getGamePadNum(device));
        }
        mStarted.remove(device.getId());
        mIndexes.remove(device.getId());
        if (mExternalDevice != null && mExternalDevice.getId() == device.getId()) {
            mExternalDevice = null;
        }
    }

    public synchronized void sendStopAllGamePad(IWebSocket webSocket) {
        List<Integer> indexes = new ArrayList<>(mIndexes.values());
        for (int i = indexes.size() - 1; i >= 0; i--) {
            if (webSocket != null) {
                webSocket.sendTextMessage(BaseWebSocketManager.WebSocketType.TYPE_INSTANCE, "stopGamePad:" + gamePadNum(indexes.get(i)));
            }
        }
        mStarted.clear();
        mIndexes.clear();
        mExternalDevice = null;
    }
}
