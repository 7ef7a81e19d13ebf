/*
 * Serializable step of a combined or switch key, mapped to JSON by fastjson field names; it
 * carries an action, a screen position, a delay and a velocity.
 */
package com.alibaba.cloudgame.service.model.gamepad;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class CGKey implements Serializable {
    @JSONField(name = "action")
    public int action;

    @JSONField(name = "x")
    public int x;

    @JSONField(name = "y")
    public int y;

    @JSONField(name = "tagName")
    public String tagName;

    @JSONField(name = "tag")
    public String tag;

    @JSONField(name = "velocity")
    public float velocity;

    @JSONField(name = "delay")
    public int delay = 0;

    @JSONField(name = "type")
    public int type;

    @JSONField(name = "event")
    public int event;

    @JSONField(name = "mappedKeyCode")
    public String mappedKeyCode;

    /**
     * Any velocity of zero or below falls back to 4, so a JSON value of 0 yields 4f.
     */
    public float getVelocity() {
        return velocity > 0 ? velocity : 4f;
    }
}
