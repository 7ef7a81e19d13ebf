/*
 * Serializable key layout as fastjson reads it: identity and description fields, plus the list of
 * key models that make up the layout.
 */
package com.alibaba.cloudgame.service.model.gamepad;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class CGKeyBoardData implements Serializable {

    @JSONField(name = "mName")
    public String mName;

    @JSONField(name = "id")
    public int mId;

    @JSONField(name = "desc")
    public String mDesc;

    @JSONField(name = "type")
    public int mType;

    /**
     * 按键列表
     */
    @JSONField(name = "keyModelList")
    public List<CGKeyModel> keyModelList;
}
