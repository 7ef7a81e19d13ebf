/*
 * Sends one CGKeepAliveRequestObj upstream per call.
 */
package com.alibaba.cloudgame.service.protocol;

import com.alibaba.cloudgame.service.model.CGKeepAliveRequestObj;

public interface CGKeepAliveUplinkProtocol {
    void sendRequest(CGKeepAliveRequestObj keepAliveRequestObj);
}
