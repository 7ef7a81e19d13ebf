package com.privilin.hmcp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.KeyEvent;

import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.PointCoord;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ButtonMappingUtilTest {

    @Test
    public void versionedMapGivesPointsByKeyCode() {
        String map = "{\"buttonMappingsList\":[{\"mappingName\":\"m\",\"version\":\"2\",\"mapping\":["
                + "{\"keyCode\":96,\"x\":0.8,\"y\":0.6},"
                + "{\"keyCode\":999,\"x\":0.2,\"y\":0.7,\"sp\":0},"
                + "{\"keyCode\":102,\"isFn\":true},"
                + "{\"keyCode\":102097,\"x\":0.5,\"y\":0.5,\"pointList\":[{\"x\":0.1,\"y\":0.2,\"keyType\":2,\"runTime\":50}]}]}]}";
        ButtonMappingUtil util = new ButtonMappingUtil().initButtonMappings(map);

        assertEquals("2", util.getVersion());
        PointCoord a = util.getMappingEventMap().get(KeyEvent.KEYCODE_BUTTON_A);
        assertEquals(0.8f, a.x, 1e-6);
        assertEquals(0.6f, a.oY, 1e-6);
        assertEquals(0.7f, util.getMappingEventMap().get(999).y, 1e-6);
        assertTrue(util.getMappingEventMap().get(KeyEvent.KEYCODE_BUTTON_L1).isFn);
        PointCoord macro = util.getMappingEventMap().get(102097);
        assertEquals(2, macro.pointList.get(0).keyType);
        assertEquals(50, macro.pointList.get(0).runTime);
        assertFalse(util.isJoypad2Dpad());
        assertFalse(util.isKeyoard2Dpad());
        assertNull(util.getButtonMapping());
    }

    @Test
    public void keyToKeyEntriesMakeADpadMap() {
        ButtonMappingUtil gamepad = new ButtonMappingUtil().initButtonMappings("{\"buttonMappingsList\":[{\"version\":\"1\","
                + "\"mapping\":[{\"keyCode\":96,\"toKeyCode\":23},{\"keyCode\":994,\"toKeyCode\":22}]}]}");
        assertTrue(gamepad.isJoypad2Dpad());
        assertFalse(gamepad.isKeyoard2Dpad());
        assertEquals(KeyEvent.KEYCODE_DPAD_RIGHT, gamepad.getMappingEventMap().get(994).toKeyCode);

        ButtonMappingUtil keyboard = new ButtonMappingUtil().initButtonMappings("{\"buttonMappingsList\":[{\"version\":\"1\","
                + "\"mapping\":[{\"keyCode\":51,\"toKeyCode\":19}]}]}");
        assertTrue(keyboard.isKeyoard2Dpad());
        assertFalse(keyboard.isJoypad2Dpad());
    }

    @Test
    public void mapWithoutVersionGivesButtonMappings() throws Exception {
        String mapping = "{\"mappingName\":\"old\",\"buttonMappings\":{\"buttonA\":{\"x\":0.9,\"y\":0.8},"
                + "\"buttonUp\":{\"x\":0.1,\"y\":0.3},\"trackBallL\":{\"x\":0.2,\"y\":0.7,\"rx\":0.1},\"buttonFn\":102}}";
        ButtonMappingUtil util = new ButtonMappingUtil().initButtonMappings("{\"buttonMappingsList\":[" + mapping + "]}");

        assertEquals("", util.getVersion());
        ButtonMappings buttons = util.getButtonMapping();
        assertEquals(0.9f, buttons.buttonA.x, 1e-6);
        assertEquals(0.1f, buttons.trackBallL.rx, 1e-6);
        assertEquals(KeyEvent.KEYCODE_BUTTON_L1, buttons.buttonFn);
        assertNull(buttons.buttonB);
        assertTrue(util.getMappingEventMap().isEmpty());

        JSONArray joy = util.getKeymappingList(new JSONObject(mapping), 0);
        assertEquals(2, joy.length());
        assertEquals("buttonA", joy.getJSONObject(0).getString("name"));
        JSONArray dpad = util.getKeymappingList(new JSONObject(mapping), 1);
        assertEquals("buttonUp", dpad.getJSONObject(0).getString("name"));
    }

    @Test
    public void keyboardMapSetsFireAndSightbeadApart() throws Exception {
        ButtonMappingUtil util = new ButtonMappingUtil();
        util.initKeyboardMappings("{\"mapping\":[{\"keyCode\":888,\"x\":0.2,\"y\":0.7,\"rx\":0.1,\"ry\":0.2},"
                + "{\"keyCode\":-2,\"x\":0.85,\"y\":0.6,\"type\":\"fire\"},"
                + "{\"keyCode\":62,\"type\":\"sightbead\"},{\"keyCode\":45,\"x\":0.5,\"y\":0.5}]}");

        assertEquals(0.2f, util.getKeyboardEventMap().get(888).ry, 1e-6);
        assertEquals(-2, util.mFireCoord.keyCode);
        assertFalse(util.getKeyboardEventMap().containsKey(-2));
        assertEquals(KeyEvent.KEYCODE_SPACE, util.mSightbBeadCoord.keyCode);
        assertEquals(2, util.getKeyboardEventMap().size());
        assertEquals(4, util.getKeymappingList(null, 2).length());
    }

    @Test
    public void badOrMissingMapLeavesNothingMapped() {
        ButtonMappingUtil util = new ButtonMappingUtil().initButtonMappings("{\"buttonMappingsList\":[{\"version\":");
        assertTrue(util.getMappingEventMap().isEmpty());
        assertEquals("", util.getVersion());
        assertTrue(new ButtonMappingUtil().initButtonMappings(null).getMappingEventMap().isEmpty());
        util.initKeyboardMappings("not json");
        assertTrue(util.getKeyboardEventMap().isEmpty());
        assertNull(util.mFireCoord);
        assertTrue(ButtonMappingUtil.isCrossKey(996));
        assertFalse(ButtonMappingUtil.isCrossKey(998));
    }
}
