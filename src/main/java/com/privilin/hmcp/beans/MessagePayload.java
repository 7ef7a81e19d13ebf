package com.privilin.hmcp.beans;

import com.alibaba.fastjson.JSON;

/**
 * Payload of an app message: code 100 means the cloud app exits.
 */
public class MessagePayload {
    public int code;
    public String uid;
    public String description;

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
