/*
 * Answers whether a plugin succeeded for the given isvType.
 */
package com.alibaba.cloudgame.service.protocol;

public interface CGPluginManagerProtocol {
    boolean isPluginSuccessByIsv(int isvType);
}
