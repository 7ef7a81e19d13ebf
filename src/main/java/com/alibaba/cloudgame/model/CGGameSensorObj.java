/*
 * Holds one sensor reading as integer x, y and z values plus a sensor type that defaults to
 * gyroscope.
 */
package com.alibaba.cloudgame.model;

import java.io.Serializable;

public class CGGameSensorObj implements Serializable {

    public static final int SENSOR_TYPE_GYROSCOPE = 12289;

    public static final int SENSOR_TYPE_ROTATION_VECTOR = 12290;

    public int x;

    public int y;

    public int z;

    public int type = SENSOR_TYPE_GYROSCOPE;
}
