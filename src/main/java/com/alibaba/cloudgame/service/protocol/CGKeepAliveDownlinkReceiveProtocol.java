/*
 * Callback receiving downstream keep-alive data as one CGKeepAliveReceiveObj.
 */
package com.alibaba.cloudgame.service.protocol;

import com.alibaba.cloudgame.service.model.CGKeepAliveReceiveObj;

public interface CGKeepAliveDownlinkReceiveProtocol {
    void onData(CGKeepAliveReceiveObj keepAliveReceiveObj);
}
