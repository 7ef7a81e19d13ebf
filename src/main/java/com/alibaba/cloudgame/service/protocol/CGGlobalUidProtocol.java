/*
 * Setter and getter for one global uid string.
 */
package com.alibaba.cloudgame.service.protocol;

public interface CGGlobalUidProtocol {
    void setGlobalUid(String uid);
    String getGlobalUid();
}
