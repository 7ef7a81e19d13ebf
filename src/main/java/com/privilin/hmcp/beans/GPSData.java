package com.privilin.hmcp.beans;

/**
 * A location handed to the instance.
 */
public class GPSData {
    public double latitude;
    public double longitude;
    public double altitude;
    public float speed;
    public float bearing;
    public float accuracy;
}
