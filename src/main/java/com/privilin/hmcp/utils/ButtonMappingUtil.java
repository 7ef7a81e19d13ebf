package com.privilin.hmcp.utils;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.PointCoord2;
import com.eldero.cas.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Parses the key maps of the SaaS meta info into the points the keys touch.
 * <p>
 * Gamepad and remote map ("key_map_content_tv" and the default dpad maps):
 * {"buttonMappingsList":[{"mappingName":..., "version":..., "mapping":[entry...], "buttonMappings":{...}}]}.
 * With a version the first mapping's "mapping" entries are used, keyed by key code; without one its
 * "buttonMappings" object (buttonA ... buttonNum9, trackBallL/R as points, buttonFn as a key code).
 * <p>
 * Keyboard map ("key_map_content"): {"mapping":[entry...]}. An entry of "type" "fire" is the fire
 * point (key code -2: the left mouse button), one of type "sightbead" the key that turns mouse aiming on and off.
 * <p>
 * An entry: {"keyCode", "x", "y", "rx", "ry", "sp", "toKeyCode", "isFn", "pointList":[{"x","y","keyType","runTime"}]}.
 * Special key codes: 999 left stick, 998 right stick, 993 direction pad, 994-997 cross key right, left,
 * down, up, 990/991 left/right mouse button, 888 keyboard direction keys (WASD); fn*1000+key a key
 * pressed with the Fn key fn.
 */
public class ButtonMappingUtil {
    private static final String TAG = "ButtonMappingUtil";

    private static final int KEY_CROSS_RIGHT = 994;
    private static final int KEY_CROSS_UP = 997;
    private static final int FIRE_MOUSE_LEFT = -2;

    private static final String[] JOY_BUTTONS = {"buttonA", "buttonB", "buttonX", "buttonY", "buttonL1", "buttonL2",
            "buttonR1", "buttonR2", "trackBallL", "trackBallR", "buttonDirection"};
    private static final String[] DPAD_BUTTONS = {"buttonUp", "buttonDown", "buttonLeft", "buttonRight", "buttonCenter",
            "buttonNum0", "buttonNum1", "buttonNum2", "buttonNum3", "buttonNum4", "buttonNum5", "buttonNum6",
            "buttonNum7", "buttonNum8", "buttonNum9"};

    public PointCoord mFireCoord;
    public PointCoord mSightbBeadCoord;

    private String mVersion = "";
    private ButtonMappings mButtonMappings;
    private boolean mJoypad2Dpad;
    private boolean mKeyboard2Dpad;
    private final ConcurrentHashMap<Integer, PointCoord> mMappingEventMap = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, PointCoord> mKeyboardEventMap = new ConcurrentHashMap<>();
    private JSONArray mKeyboardMappingList = new JSONArray();

    public ButtonMappingUtil initButtonMappings(String content) {
        if (TextUtils.isEmpty(content)) {
            return this;
        }
        try {
            JSONObject mapping = new JSONObject(StringUtils.replaceSpecialStr(content))
                    .getJSONArray("buttonMappingsList").getJSONObject(0);
            mVersion = mapping.optString("version", "");
            if (TextUtils.isEmpty(mVersion)) {
                JSONObject buttons = mapping.optJSONObject("buttonMappings");
                if (buttons != null) {
                    mButtonMappings = parseButtonMappings(buttons);
                }
                return this;
            }
            JSONArray entries = mapping.optJSONArray("mapping");
            for (int i = 0; entries != null && i < entries.length(); i++) {
                PointCoord coord = parsePointCoord(entries.getJSONObject(i));
                mMappingEventMap.put(coord.keyCode, coord);
                if (coord.toKeyCode > 0) {
                    if (isGamepadKey(coord.keyCode)) {
                        mJoypad2Dpad = true;
                    } else {
                        mKeyboard2Dpad = true;
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "initButtonMappings: bad key map " + e.getMessage());
        }
        return this;
    }

    public void initKeyboardMappings(String content) {
        mKeyboardEventMap.clear();
        mFireCoord = null;
        mSightbBeadCoord = null;
        mKeyboardMappingList = new JSONArray();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONArray entries = new JSONObject(StringUtils.replaceSpecialStr(content)).getJSONArray("mapping");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                PointCoord coord = parsePointCoord(entry);
                String type = entry.optString("type");
                if ("sightbead".equals(type)) {
                    mSightbBeadCoord = coord;
                } else if ("fire".equals(type)) {
                    mFireCoord = coord;
                    if (coord.keyCode != FIRE_MOUSE_LEFT) {
                        mKeyboardEventMap.put(coord.keyCode, coord);
                    }
                } else {
                    mKeyboardEventMap.put(coord.keyCode, coord);
                }
            }
            mKeyboardMappingList = entries;
        } catch (JSONException e) {
            LogUtils.e(TAG, "initKeyboardMappings: bad key map " + e.getMessage());
        }
    }

    /**
     * The version of the gamepad map; "" for a map given as buttonMappings.
     */
    public String getVersion() {
        return mVersion;
    }

    public ButtonMappings getButtonMapping() {
        return mButtonMappings;
    }

    public ConcurrentHashMap<Integer, PointCoord> getMappingEventMap() {
        return mMappingEventMap;
    }

    public ConcurrentHashMap<Integer, PointCoord> getKeyboardEventMap() {
        return mKeyboardEventMap;
    }

    /**
     * Whether the gamepad map sends gamepad keys as other keys (direction pad games).
     */
    public boolean isJoypad2Dpad() {
        return mJoypad2Dpad;
    }

    /**
     * Whether the gamepad map sends keyboard or remote keys as other keys.
     */
    public boolean isKeyoard2Dpad() {
        return mKeyboard2Dpad;
    }

    /**
     * The keys of a map, for the app to show.
     *
     * @param mapping a mapping of buttonMappingsList (types 0 and 1)
     * @param type    0 gamepad buttons and sticks, 1 direction pad and number keys, 2 the keyboard map
     * @return [{"name", "x", "y"}] for types 0 and 1, the keyboard map's entries for type 2
     */
    public JSONArray getKeymappingList(JSONObject mapping, int type) throws JSONException {
        if (type == 2) {
            return mKeyboardMappingList;
        }
        JSONArray list = new JSONArray();
        JSONObject buttons = mapping == null ? null : mapping.optJSONObject("buttonMappings");
        if (buttons == null) {
            return list;
        }
        for (String name : type == 0 ? JOY_BUTTONS : DPAD_BUTTONS) {
            JSONObject point = buttons.optJSONObject(name);
            if (point != null) {
                JSONObject item = new JSONObject();
                item.put("name", name);
                item.put("x", point.optDouble("x"));
                item.put("y", point.optDouble("y"));
                list.put(item);
            }
        }
        return list;
    }

    /**
     * The program's key codes of the cross key (994-997).
     */
    public static boolean isCrossKey(int keyCode) {
        return keyCode >= KEY_CROSS_RIGHT && keyCode <= KEY_CROSS_UP;
    }

    private static boolean isGamepadKey(int keyCode) {
        int key = keyCode % 1000;
        return KeyEvent.isGamepadButton(key) || isCrossKey(key);
    }

    private static ButtonMappings parseButtonMappings(JSONObject buttons) throws JSONException {
        ButtonMappings mappings = new ButtonMappings();
        mappings.buttonA = optPoint(buttons, "buttonA");
        mappings.buttonB = optPoint(buttons, "buttonB");
        mappings.buttonX = optPoint(buttons, "buttonX");
        mappings.buttonY = optPoint(buttons, "buttonY");
        mappings.buttonL1 = optPoint(buttons, "buttonL1");
        mappings.buttonL2 = optPoint(buttons, "buttonL2");
        mappings.buttonR1 = optPoint(buttons, "buttonR1");
        mappings.buttonR2 = optPoint(buttons, "buttonR2");
        mappings.buttonUp = optPoint(buttons, "buttonUp");
        mappings.buttonDown = optPoint(buttons, "buttonDown");
        mappings.buttonLeft = optPoint(buttons, "buttonLeft");
        mappings.buttonRight = optPoint(buttons, "buttonRight");
        mappings.buttonCenter = optPoint(buttons, "buttonCenter");
        mappings.buttonDirection = optPoint(buttons, "buttonDirection");
        mappings.buttonNum0 = optPoint(buttons, "buttonNum0");
        mappings.buttonNum1 = optPoint(buttons, "buttonNum1");
        mappings.buttonNum2 = optPoint(buttons, "buttonNum2");
        mappings.buttonNum3 = optPoint(buttons, "buttonNum3");
        mappings.buttonNum4 = optPoint(buttons, "buttonNum4");
        mappings.buttonNum5 = optPoint(buttons, "buttonNum5");
        mappings.buttonNum6 = optPoint(buttons, "buttonNum6");
        mappings.buttonNum7 = optPoint(buttons, "buttonNum7");
        mappings.buttonNum8 = optPoint(buttons, "buttonNum8");
        mappings.buttonNum9 = optPoint(buttons, "buttonNum9");
        mappings.trackBallL = optPoint(buttons, "trackBallL");
        mappings.trackBallR = optPoint(buttons, "trackBallR");
        mappings.buttonFn = buttons.optInt("buttonFn", 0);
        return mappings;
    }

    private static PointCoord optPoint(JSONObject buttons, String name) throws JSONException {
        JSONObject point = buttons.optJSONObject(name);
        return point == null ? null : parsePointCoord(point);
    }

    private static PointCoord parsePointCoord(JSONObject entry) throws JSONException {
        PointCoord coord = new PointCoord();
        coord.keyCode = entry.optInt("keyCode");
        coord.toKeyCode = entry.optInt("toKeyCode");
        coord.x = (float) entry.optDouble("x", 0);
        coord.y = (float) entry.optDouble("y", 0);
        coord.oX = coord.x;
        coord.oY = coord.y;
        coord.rx = (float) entry.optDouble("rx", 0);
        coord.ry = (float) entry.optDouble("ry", 0);
        coord.sp = (float) entry.optDouble("sp", 0);
        coord.isFn = entry.optBoolean("isFn");
        JSONArray points = entry.optJSONArray("pointList");
        if (points != null) {
            List<PointCoord2> pointList = new ArrayList<>();
            for (int i = 0; i < points.length(); i++) {
                JSONObject p = points.getJSONObject(i);
                PointCoord2 point = new PointCoord2();
                point.x = (float) p.optDouble("x", 0);
                point.y = (float) p.optDouble("y", 0);
                point.keyType = p.optInt("keyType");
                point.runTime = p.optInt("runTime");
                pointList.add(point);
            }
            coord.pointList = pointList;
        }
        return coord;
    }
}
