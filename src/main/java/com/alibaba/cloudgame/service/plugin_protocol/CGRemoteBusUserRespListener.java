/*
 * Callback reporting whether the user granted or refused a remote-bus request.
 */
package com.alibaba.cloudgame.service.plugin_protocol;

public interface CGRemoteBusUserRespListener {
    void onUserGranted();

    void onUserRefused();
}
