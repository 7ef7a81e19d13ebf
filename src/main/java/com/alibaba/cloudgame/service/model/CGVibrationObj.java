/*
 * Vibration command for one user index, with separate left and right motor speeds.
 */
package com.alibaba.cloudgame.service.model;

import java.io.Serializable;

public class CGVibrationObj  implements Serializable {

    public int userIndex;

    public int leftMotorSpeed;

    public int rightMotorSpeed;
}
