package com.privilin.hmcp.beans;

/**
 * Gamepad and remote-control mapping onto screen points (the mapping without version).
 */
public class ButtonMappings {
    public PointCoord buttonA;
    public PointCoord buttonB;
    public PointCoord buttonX;
    public PointCoord buttonY;
    public PointCoord buttonL1;
    public PointCoord buttonL2;
    public PointCoord buttonR1;
    public PointCoord buttonR2;
    public PointCoord buttonUp;
    public PointCoord buttonDown;
    public PointCoord buttonLeft;
    public PointCoord buttonRight;
    public PointCoord buttonCenter;
    public PointCoord buttonDirection;
    public PointCoord buttonNum0;
    public PointCoord buttonNum1;
    public PointCoord buttonNum2;
    public PointCoord buttonNum3;
    public PointCoord buttonNum4;
    public PointCoord buttonNum5;
    public PointCoord buttonNum6;
    public PointCoord buttonNum7;
    public PointCoord buttonNum8;
    public PointCoord buttonNum9;
    public PointCoord trackBallL;
    public PointCoord trackBallR;
    /**
     * key code of the Fn key
     */
    public int buttonFn;
}
