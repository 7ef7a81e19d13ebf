/*
 * Integer codes for mouse buttons, wheel directions, and trigger and hat axes, all in the 0x2000
 * range.
 */
package com.alibaba.cloudgame.service.model;

public interface CGHidConstant {
    int MOUSE_LBUTTON =  0x2002;
    int MOUSE_MBUTTON =  0x2004;
    int MOUSE_RBUTTON =  0x2003;
    int MOUSE_MWHEELUP = 0x2005;
    int MOUSE_MWHEELDOWN = 0x2006;

    int AXIS_LT = 0x2009;
    int AXIS_RT = 0x2010;
    int AXIS_HAT= 0x2011;
}
