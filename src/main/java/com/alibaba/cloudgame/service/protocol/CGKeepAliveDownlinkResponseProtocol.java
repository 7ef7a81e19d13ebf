/*
 * Callback receiving the response to a keep-alive request as one CGKeepAliveResponseObj.
 */
package com.alibaba.cloudgame.service.protocol;

import com.alibaba.cloudgame.service.model.CGKeepAliveResponseObj;

public interface CGKeepAliveDownlinkResponseProtocol {
    void onResponse(CGKeepAliveResponseObj keepAliveResponseObj);
}
