/*
 * Serializable output of a key mapping; one source may yield several targets, each with an event,
 * type, action and x and y values.
 */
package com.alibaba.cloudgame.service.model.gamepad;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 目标值
 */
public class CGKeyMapTarget implements Serializable {

    @JSONField(name = "event")
    public int event;

    @JSONField(name = "type")
    public int type;

    @JSONField(name = "action")
    public int action;

    @JSONField(name = "xValue")
    public int xValue;

    @JSONField(name = "yValue")
    public int yValue;
}
