/*
 * A region entry with display name, region id and round-trip time, each bound by fastjson to the
 * JSON key of the same name.
 */
package com.alibaba.cloudgame.service.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class CGRegionObj implements Serializable {
    @JSONField(name =  "name")
    public String name;

    @JSONField(name =  "regionId")
    public String regionId;

    @JSONField(name =  "rtt")
    public int rtt;
}
