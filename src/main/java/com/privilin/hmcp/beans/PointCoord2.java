package com.privilin.hmcp.beans;

/**
 * One step of a macro: keyType 0 release, 1 press and move, 2 tap, 3 move then tap; runTime in ms.
 */
public class PointCoord2 {
    public float x;
    public float y;
    public int keyType;
    public int runTime;
}
