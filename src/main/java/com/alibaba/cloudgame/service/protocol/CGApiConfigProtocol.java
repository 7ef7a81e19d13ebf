/*
 * Takes three endpoint strings and a Context in one setConfigData call and exposes each string
 * through its own getter; the port is a String, not a number.
 */
package com.alibaba.cloudgame.service.protocol;

import android.content.Context;

public interface CGApiConfigProtocol {
    void setConfigData(Context context, String emasHost, String accsHost, String accsPort) ;
    String getEmasHost();
    String getAccsHost();
    String getAccsPort();
}
