/*
 * Serializable input side of a key mapping, read from JSON; CGKeyMapProtocol turns one of these
 * into a list of targets.
 */
package com.alibaba.cloudgame.service.model.gamepad;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class CGKeyMapSource implements Serializable {

    /**
     * 按键码
     */
    @JSONField(name = "keyCode")
    public int keyCode;

    /**
     * 按键动作
     */
    @JSONField(name = "action")
    public int action;

    /**
     * 保留位
     */
    @JSONField(name = "toggleState")
    public int toggleState;
}
