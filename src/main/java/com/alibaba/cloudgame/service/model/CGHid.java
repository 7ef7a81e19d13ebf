/*
 * Lists the kinds of input device, each paired with a flag name and an index from 1 to 5. Only the
 * flag name can be read back, through getDesc.
 */
package com.alibaba.cloudgame.service.model;

public enum  CGHid {
    HID_VIRTUAL("virtualGamePadEnabled", 1),
    HID_TOUCH("touchEventEnabled", 2),
    HID_PHYSICAL("physicalGamePadEnabled", 3),
    HID_MOUSE("mouseEnable", 4),
    HID_KEYBOARD("keyboardEnable", 5);

    private String mDesc;

    private int mIndex;

    CGHid(String desc, int index) {
        mDesc = desc;
        mIndex = index;
    }

    public String getDesc() {
        return mDesc;
    }
}
