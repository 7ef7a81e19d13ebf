/*
 * Read-only session queries: connected gamepads as a list, keyboard data for a player id, and the
 * controller list, region code, session and ping host as strings.
 */
package com.alibaba.cloudgame.service.protocol;

import com.alibaba.cloudgame.service.model.gamepad.CGGamepad;
import com.alibaba.cloudgame.service.model.gamepad.CGKeyBoardData;

import java.util.List;

public interface CGGameInfoProtocol {
    List<CGGamepad> getGamePads();
    CGKeyBoardData getGamePadData(int playerId);
    String getCurrentControllerList();
    String getRegionCode();
    String getGameSession();
    String getPingHost();
}
