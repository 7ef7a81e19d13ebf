/*
 * Keep-alive data received from the service: user id, data id, payload string and service id.
 */
package com.alibaba.cloudgame.service.model;

import java.io.Serializable;

public class CGKeepAliveReceiveObj implements Serializable {


    // 来源游戏的mixGameId
    public String userId;

    // 状态码
    public String dataId;

    // 存活检测数据
    public String data;

    // 业务服务Id
    public String serviceId;
}
