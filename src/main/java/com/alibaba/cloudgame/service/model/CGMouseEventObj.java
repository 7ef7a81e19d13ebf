/*
 * Carries one mouse event: an event code, a down or up action, X and Y coordinates, a source
 * string, and a timestamp. The timestamp is taken from SystemClock.uptimeMillis() when the object
 * is created.
 */
package com.alibaba.cloudgame.service.model;

import android.os.SystemClock;

import java.io.Serializable;

/**
 * @note 鼠标事件类
 */
public class CGMouseEventObj implements Serializable {


    /**
     * 鼠标事件
     */
    public int event;

    /**
     * 0: action down; 1: action up
     */
    public int action;

    /**
     * X轴坐标
     */
    public int xValue;

    /**
     * Y轴坐标
     */
    public int yValue;

    /**
     * 事件源
     */
    public String source;

    /**
     * 事件时刻
     */
    public long eventTimestamp = SystemClock.uptimeMillis();

    /**
     * Lists every field for logging; the source is wrapped in single quotes and prints as null
     * when unset.
     */
    @Override
    public String toString() {
        return "CGMouseEventObj{" +
                "event=" + event +
                ", action=" + action +
                ", xValue=" + xValue +
                ", yValue=" + yValue +
                ", source='" + source + '\'' +
                ", eventTimestamp=" + eventTimestamp +
                '}';
    }
}
