/*
 * Receives a remote-bus request type and message, and answers through the given response listener.
 */
package com.alibaba.cloudgame.service.plugin_protocol;

public interface CGRemoteBusUserNotifyListener {
    void onUserNotify(CGRemteBusNotifyType remoteBusNotifyType, String msg, CGRemoteBusUserRespListener respListener);
}
