package com.alibaba.cloudgame.service.model;

/**
 * @note HTTP callback
 */
public interface CGHttpCallBack {

    /**
     * HTTP 请求的回调函数
     * @param response
     */
    void callBack(CGHttpResponse response);
}
