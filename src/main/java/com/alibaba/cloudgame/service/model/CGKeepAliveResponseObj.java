/*
 * Keep-alive reply with service and data ids, an error code, and data returned with it.
 */
package com.alibaba.cloudgame.service.model;

import java.io.Serializable;

public class CGKeepAliveResponseObj implements Serializable {
    public String serviceId;
    public String dataId;

    public int errorCode;

    /**
     * 伴随请求一同返回的数据
     */
    public String responseData;
}
