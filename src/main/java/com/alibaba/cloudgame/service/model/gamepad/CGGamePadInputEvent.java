/*
 * Holds the integer codes identifying the left and right gamepad sticks.
 */
package com.alibaba.cloudgame.service.model.gamepad;

public class CGGamePadInputEvent {
    public static final int CG_GAMEPAD_LEFT_STICK = 8199;
    public static final int CG_GAMEPAD_RIGHT_STICK = 8200;
}
