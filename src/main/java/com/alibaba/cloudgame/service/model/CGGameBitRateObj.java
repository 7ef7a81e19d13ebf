/*
 * A named bitrate option, a display name and a numeric value.
 */
package com.alibaba.cloudgame.service.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class CGGameBitRateObj implements Serializable{

    /**
     * fastjson binds each field to the JSON key of the same name.
     */
    @JSONField(name = "name")
    public String name;

    @JSONField(name = "value")
    public long value;

}
