/*
 * HTTP access layer: initHttpRequest sets a Context, app key and secret, with an optional
 * promotion key, and updateHttpInfo replaces them along with a domain id. Requests go through
 * syncRequest, which returns a CGHttpResponse, or through asyncRequest, which reports to a
 * callback.
 */
package com.alibaba.cloudgame.service.protocol;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.cloudgame.service.model.CGHttpCallBack;
import com.alibaba.cloudgame.service.model.CGHttpRequest;
import com.alibaba.cloudgame.service.model.CGHttpResponse;

public interface CGHttpRequestProtocol {
    void setGloabalHttpDegrade(boolean isDowngrade);
    void initHttpRequest(Context context, String appkey, String appSecret);
    void initHttpRequest(Context context, String appkey, String appSecret, String promotionAppKey);
    void updateHttpInfo(Context context, String appkey, String appSecret, String mDomainId);
    Context getHttpContext();
    long getCorrectionTimeMillis();
    CGHttpResponse syncRequest(@NonNull CGHttpRequest request);
    void asyncRequest(@NonNull CGHttpRequest request, CGHttpCallBack callBack);
}
