package com.privilin.hmcp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyMapUtilTest {

    @Test
    public void androidKeysBecomeTheCloudsKeyCodes() {
        assertEquals('A', KeyMapUtil.androidKeyCode2PASSKey(KeyEvent.KEYCODE_A));
        assertEquals('Z', KeyMapUtil.androidKeyCode2PASSKey(KeyEvent.KEYCODE_Z));
        assertEquals('7', KeyMapUtil.androidKeyCode2PASSKey(KeyEvent.KEYCODE_7));
        assertEquals(0x67, KeyMapUtil.androidKeyCode2PASSKey(KeyEvent.KEYCODE_NUMPAD_7));
        assertEquals(0x7B, KeyMapUtil.androidKeyCode2PASSKey(KeyEvent.KEYCODE_F12));
        assertEquals(13, KeyMapUtil.androidKeyCode2PASSKey(KeyEvent.KEYCODE_ENTER));
        assertEquals(8, KeyMapUtil.androidKeyCode2PASSKey(KeyEvent.KEYCODE_DEL));
        assertEquals(0x1B, KeyMapUtil.androidKeyCode2PASSKey(KeyEvent.KEYCODE_BACK));
        assertEquals(0x26, KeyMapUtil.androidKeyCode2PASSKey(KeyEvent.KEYCODE_DPAD_UP));
        // gamepad buttons go by name
        assertEquals(0, KeyMapUtil.androidKeyCode2PASSKey(KeyEvent.KEYCODE_BUTTON_A));
    }

    @Test
    public void keyGroupsOfTheRemoteAndKeyboard() {
        assertTrue(KeyMapUtil.isDirectionKey(KeyEvent.KEYCODE_DPAD_CENTER));
        assertFalse(KeyMapUtil.isDirectionKey(KeyEvent.KEYCODE_BACK));
        assertTrue(KeyMapUtil.isJoyPadKey(KeyEvent.KEYCODE_W));
        assertFalse(KeyMapUtil.isJoyPadKey(KeyEvent.KEYCODE_Q));
        assertTrue(KeyMapUtil.isDpadNumKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5)));
        assertFalse(KeyMapUtil.isDpadNumKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_NUMPAD_5)));
    }
}
