/*
 * Carries one keyboard event: a key code, a down or up action, a toggle state and a timestamp.
 */
package com.alibaba.cloudgame.service.model;

import android.os.SystemClock;

import java.io.Serializable;

/**
 * @note 键盘事件类
 */
public class CGKeyboardEventObj implements Serializable {

    public int keyCode;

    /**
     * 0: action down; 1: action up
     */
    public int action;

    /**
     * 锁定状态
     */
    public int toggleState;

    /**
     * Set from SystemClock.uptimeMillis() when the object is created: milliseconds since boot, not
     * wall-clock time. Assign it directly if the event happened earlier.
     */
    public long eventTimestamp = SystemClock.uptimeMillis();

    @Override
    public String toString() {
        return "CGKeyboardEventObj{" +
                "keyCode=" + keyCode +
                ", action=" + action +
                ", toggleState=" + toggleState +
                ", eventTimestamp=" + eventTimestamp +
                '}';
    }
}
