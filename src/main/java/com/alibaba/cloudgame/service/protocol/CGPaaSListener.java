/*
 * Callback for game events tagged by module, entity, phase and chain id.
 */
package com.alibaba.cloudgame.service.protocol;

public interface CGPaaSListener {
    void onGameEvent(String module, String entity, String phase, Object chainId, String event);
}
