/*
 * Serializable entry of a switch key, used when the parent CGKeyModel has type 2, with its own
 * label, icon, button type and key steps.
 */
package com.alibaba.cloudgame.service.model.gamepad;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class CGSubKey implements Serializable {

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "subName")
    public String subName;

    @JSONField(name = "btnType")
    public int btnType;

    // 切换项type
    @JSONField(name = "type")
    public int type;

    @JSONField(name = "icon")
    public String icon;

    @JSONField(name = "keys")
    public List<CGKey> keys;
}
