/*
 * Serializable description of one on-screen control, read from JSON by fastjson. Position and size
 * are given as rates and axis values. The type field selects which nested list applies: keys for
 * combined keys and sub for switch entries. Stick-only fields set the range and the speed on each
 * axis.
 */
package com.alibaba.cloudgame.service.model.gamepad;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class CGKeyModel implements Serializable {

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "subName")
    public String subName;

    @JSONField(name = "size")
    public int size;

    @JSONField(name = "widthRate")
    public float widthRate;

    @JSONField(name = "heightRate")
    public float heightRate;

    /**
     * 按键类型 25:摇杆;0:普通;1:组合;2:切换
     */
    @JSONField(name = "type")
    public int type;

    /**
     * 摇杆触发方式
     * 0 不使用 1 goodjoy摇杆 2 彩色球摇杆
     */
    @JSONField(name = "clickType")
    public int clickType;

    /**
     * 特殊按钮类型 100:充满整个屏幕， 点击翻页 ;101:摇杆
     */
    @JSONField(name = "btnType")
    public int btnType;

    /**
     * Horizontal position; for a stick it is also the left range bound, paired with ldp, which
     * stays -1 when the JSON omits it.
     */
    @JSONField(name = "xaxis")
    public float xaxis;

    /**
     * Vertical counterpart of xaxis; for a stick it pairs with rdp, which is also -1 when omitted.
     */
    @JSONField(name = "yaxis")
    public float yaxis;

    /**
     * 摇杆的左右范围 如果是摇杆的话xaxis表示左范围，ldp表示右范围  DP
     */
    @JSONField(name = "ldp")
    public int ldp = -1;

    /**
     * 摇杆的上下范围 如果是摇杆的话yaxis表示上范围，rdp表示下范围  DP
     */
    @JSONField(name = "rdp")
    public int rdp = -1;

    /**
     * 摇杆的x方向速度; 摇杆特有字段
     */
    @JSONField(name = "xvelocity")
    public float xvelocity;

    /**
     * 摇杆的y方向速度; 摇杆特有字段
     */
    @JSONField(name = "yvelocity")
    public float yvelocity;

    @JSONField(name = "transparent")
    public float transparent;

    @JSONField(name = "keyCode")
    public String keyCode;

    @JSONField(name = "icon")
    public String icon;

    /**
     * 如果type=1,则keys生效
     */
    @JSONField(name = "keys")
    public List<CGKey> keys;

    /**
     * 如果type=2,则sub生效
     */
    @JSONField(name = "sub")
    public List<CGSubKey> sub;

    /**
     * 旋转角度
     */
    @JSONField(name = "rotate")
    public int rotate;

    @JSONField(name = "forbidTransparent")
    public boolean forbidTransparent;

    @JSONField(name = "version")
    public String version;

    /**
     * Unlike the other fields, subType has no JSONField annotation, so fastjson maps it under its
     * own field name.
     */
    public int subType;
}
