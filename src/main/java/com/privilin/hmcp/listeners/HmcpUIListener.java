package com.privilin.hmcp.listeners;

/**
 * Takes the player's statuses in place of HmcpPlayerListener, for an app that draws its own UI.
 */
public interface HmcpUIListener {

    void HmcpPlayerStatus(String statusJson);

    void CloudServiceState(int state);

    void onSceneChanged(String sceneMessage);
}
