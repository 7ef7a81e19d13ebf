/*
 * Registry of CGPaaSListener objects: add and remove report success as booleans, and clearData
 * resets. onListener takes chainId last and desc before it, the reverse of
 * CGPaaSListener.onGameEvent, so map the arguments by name.
 */
package com.alibaba.cloudgame.service.protocol;

import java.util.List;

public interface CGPaaSListenerProtocol {
    boolean addListener(CGPaaSListener listener);
    boolean removeListener(CGPaaSListener listener);
    List<CGPaaSListener> getListeners();
    void clearData();
    void onListener(String module, String entity, String phase, String desc, Object chainId);
}
