/*
 * Keep-alive request: a service id, a data id and the payload string to send.
 */
package com.alibaba.cloudgame.service.model;

import java.io.Serializable;

public class CGKeepAliveRequestObj implements Serializable {

    public String mServiceId;

    // 存活检测数据状态码
    public String mDataId;

    // 存活检测数据
    public String mDataStr;

}
