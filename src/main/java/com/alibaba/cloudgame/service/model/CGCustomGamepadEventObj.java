/*
 * Carries one gamepad input event to report: player index, event id, action, stick X and Y values,
 * a source string, and a timestamp. The timestamp comes from SystemClock.uptimeMillis() when the
 * object is built, so it counts milliseconds since boot (not wall-clock time).
 */
package com.alibaba.cloudgame.service.model;

import android.os.SystemClock;

import java.io.Serializable;

/**
 * 支持自定义手柄事件上报的类
 */
public class CGCustomGamepadEventObj implements Serializable {
    // 玩家索引
    public int playerIndex;

    // 事件id
    public int event;

    // 事件内容
    public int action;

    // 摇杆X值
    public int xValue;

    // 摇杆Y值
    public int yValue;

    // 事件源
    public String source;

    // 事件时刻
    public long eventTimestamp = SystemClock.uptimeMillis();

    @Override
    public String toString() {
        // Lists every field for logging, with the source wrapped in single quotes; an unset source
        // prints as null.
        return "CGCustomGamepadEventObj{" +
                "playerIndex=" + playerIndex +
                ", event=" + event +
                ", action=" + action +
                ", xValue=" + xValue +
                ", yValue=" + yValue +
                ", source='" + source + '\'' +
                ", eventTimestamp=" + eventTimestamp +
                '}';
    }
}
