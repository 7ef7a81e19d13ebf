/*
 * Describes a request to restart a game: which restart strategy and which archive strategy to use,
 * the game and controller resources, and spare extra parameters. The static isValid checks accept
 * only the range between the declared constants, so a caller can reject an out-of-range int before
 * using it.
 */
package com.alibaba.cloudgame.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CGGameRestartObj implements Serializable {

    //重新启动策略
    public static int TYPE_RESTART_STRATEGY_PRIORITY_SEVER = 0;

    public static int TYPE_RESTART_STRATEGY_PRIORITY_VM_CONTAINER = 1;

    public static int TYPE_RESTART_STRATEGY_PRIORITY_GETSLOTS = 2;

    public int restartType = TYPE_RESTART_STRATEGY_PRIORITY_SEVER;

    /**
     * With the constants at 0, 1 and 2 this accepts 0 through 2 inclusive, so -1 or 3 returns
     * false.
     */
    public static boolean isValidRestartType(int type) {
        return type >= TYPE_RESTART_STRATEGY_PRIORITY_SEVER &&
                type <= TYPE_RESTART_STRATEGY_PRIORITY_GETSLOTS;
    }

    //存档策略，0-Agent存档，1-先存档再重启
    public static int ARCHIVE_RESTART_STRATEGY_PRIORITY_AGENT = 0;

    public static int ARCHIVE_RESTART_STRATEGY_PRIORITY_PRE = 1;

    public int restartArchive = ARCHIVE_RESTART_STRATEGY_PRIORITY_AGENT;

    /**
     * Accepts only 0 or 1, taken from the current constant values, and rejects everything else.
     */
    public static boolean isValidRestartArchive(int type) {
        return type >= ARCHIVE_RESTART_STRATEGY_PRIORITY_AGENT &&
                type <= ARCHIVE_RESTART_STRATEGY_PRIORITY_PRE;
    }

    //需要重新启动的mixGameId
    public String mixGameId;

    //重新启动的手柄资源
    public String controllerIds;

    //扩展参数预留
    public Map<String, Object> extraParams = new HashMap<>();
}
