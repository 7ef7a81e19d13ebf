package com.privilin.hmcp.utils;

import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.KeyEvent;

/**
 * Android key codes and the key codes of the cloud (Windows virtual-key codes, as in "keyDown:13").
 */
public class KeyMapUtil {
    private static final SparseIntArray PASS_KEYS = new SparseIntArray();

    static {
        for (int i = 0; i < 26; i++) {
            PASS_KEYS.put(KeyEvent.KEYCODE_A + i, 'A' + i);
        }
        for (int i = 0; i < 10; i++) {
            PASS_KEYS.put(KeyEvent.KEYCODE_0 + i, '0' + i);
            PASS_KEYS.put(KeyEvent.KEYCODE_NUMPAD_0 + i, 0x60 + i);
        }
        for (int i = 0; i < 12; i++) {
            PASS_KEYS.put(KeyEvent.KEYCODE_F1 + i, 0x70 + i);
        }
        PASS_KEYS.put(KeyEvent.KEYCODE_DEL, 0x08);
        PASS_KEYS.put(KeyEvent.KEYCODE_TAB, 0x09);
        PASS_KEYS.put(KeyEvent.KEYCODE_ENTER, 0x0D);
        PASS_KEYS.put(KeyEvent.KEYCODE_NUMPAD_ENTER, 0x0D);
        PASS_KEYS.put(KeyEvent.KEYCODE_DPAD_CENTER, 0x0D);
        PASS_KEYS.put(KeyEvent.KEYCODE_SHIFT_LEFT, 0x10);
        PASS_KEYS.put(KeyEvent.KEYCODE_SHIFT_RIGHT, 0x10);
        PASS_KEYS.put(KeyEvent.KEYCODE_CTRL_LEFT, 0x11);
        PASS_KEYS.put(KeyEvent.KEYCODE_CTRL_RIGHT, 0x11);
        PASS_KEYS.put(KeyEvent.KEYCODE_ALT_LEFT, 0x12);
        PASS_KEYS.put(KeyEvent.KEYCODE_ALT_RIGHT, 0x12);
        PASS_KEYS.put(KeyEvent.KEYCODE_BREAK, 0x13);
        PASS_KEYS.put(KeyEvent.KEYCODE_CAPS_LOCK, 0x14);
        PASS_KEYS.put(KeyEvent.KEYCODE_ESCAPE, 0x1B);
        PASS_KEYS.put(KeyEvent.KEYCODE_BACK, 0x1B);
        PASS_KEYS.put(KeyEvent.KEYCODE_SPACE, 0x20);
        PASS_KEYS.put(KeyEvent.KEYCODE_PAGE_UP, 0x21);
        PASS_KEYS.put(KeyEvent.KEYCODE_PAGE_DOWN, 0x22);
        PASS_KEYS.put(KeyEvent.KEYCODE_MOVE_END, 0x23);
        PASS_KEYS.put(KeyEvent.KEYCODE_MOVE_HOME, 0x24);
        PASS_KEYS.put(KeyEvent.KEYCODE_DPAD_LEFT, 0x25);
        PASS_KEYS.put(KeyEvent.KEYCODE_DPAD_UP, 0x26);
        PASS_KEYS.put(KeyEvent.KEYCODE_DPAD_RIGHT, 0x27);
        PASS_KEYS.put(KeyEvent.KEYCODE_DPAD_DOWN, 0x28);
        PASS_KEYS.put(KeyEvent.KEYCODE_INSERT, 0x2D);
        PASS_KEYS.put(KeyEvent.KEYCODE_FORWARD_DEL, 0x2E);
        PASS_KEYS.put(KeyEvent.KEYCODE_META_LEFT, 0x5B);
        PASS_KEYS.put(KeyEvent.KEYCODE_META_RIGHT, 0x5C);
        PASS_KEYS.put(KeyEvent.KEYCODE_NUMPAD_MULTIPLY, 0x6A);
        PASS_KEYS.put(KeyEvent.KEYCODE_NUMPAD_ADD, 0x6B);
        PASS_KEYS.put(KeyEvent.KEYCODE_NUMPAD_SUBTRACT, 0x6D);
        PASS_KEYS.put(KeyEvent.KEYCODE_NUMPAD_DOT, 0x6E);
        PASS_KEYS.put(KeyEvent.KEYCODE_NUMPAD_DIVIDE, 0x6F);
        PASS_KEYS.put(KeyEvent.KEYCODE_NUM_LOCK, 0x90);
        PASS_KEYS.put(KeyEvent.KEYCODE_SCROLL_LOCK, 0x91);
        PASS_KEYS.put(KeyEvent.KEYCODE_SEMICOLON, 0xBA);
        PASS_KEYS.put(KeyEvent.KEYCODE_EQUALS, 0xBB);
        PASS_KEYS.put(KeyEvent.KEYCODE_COMMA, 0xBC);
        PASS_KEYS.put(KeyEvent.KEYCODE_MINUS, 0xBD);
        PASS_KEYS.put(KeyEvent.KEYCODE_PERIOD, 0xBE);
        PASS_KEYS.put(KeyEvent.KEYCODE_SLASH, 0xBF);
        PASS_KEYS.put(KeyEvent.KEYCODE_GRAVE, 0xC0);
        PASS_KEYS.put(KeyEvent.KEYCODE_LEFT_BRACKET, 0xDB);
        PASS_KEYS.put(KeyEvent.KEYCODE_BACKSLASH, 0xDC);
        PASS_KEYS.put(KeyEvent.KEYCODE_RIGHT_BRACKET, 0xDD);
        PASS_KEYS.put(KeyEvent.KEYCODE_APOSTROPHE, 0xDE);
    }

    /**
     * The cloud's key code of an Android key; 0 for keys the cloud takes by name (gamepad buttons and others).
     */
    public static int androidKeyCode2PASSKey(int keyCode) {
        return PASS_KEYS.get(keyCode, 0);
    }

    /**
     * The direction keys and the centre key of a remote control.
     */
    public static boolean isDirectionKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER;
    }

    /**
     * The number keys of a remote control.
     */
    public static boolean isDpadNumKey(KeyEvent event) {
        int keyCode = event.getKeyCode();
        return keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9;
    }

    /**
     * The keys that steer like a stick on a keyboard: W, A, S, D.
     */
    public static boolean isJoyPadKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_W || keyCode == KeyEvent.KEYCODE_A
                || keyCode == KeyEvent.KEYCODE_S || keyCode == KeyEvent.KEYCODE_D;
    }

    /**
     * Whether the key comes from a full keyboard rather than a remote control or a gamepad.
     */
    public static boolean isKeyboardEvent(KeyEvent event) {
        InputDevice device = event.getDevice();
        return (event.getSource() & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD
                && device != null && device.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC;
    }
}
