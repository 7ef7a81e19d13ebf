/*
 * Carries a restart request for a game: game id, controller ids, a restart strategy code, an
 * archive strategy code and extra parameters. Two static checks test the range of each code.
 */
package com.alibaba.cloudgame.service.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CGGameCoreRestartObj implements Serializable {
    /**
     * The check below reads these fields as bounds, so the codes must stay contiguous, with SEVER
     * lowest and GETSLOTS highest.
     */
    public static int TYPE_RESTART_STRATEGY_PRIORITY_SEVER = 0;
    public static int TYPE_RESTART_STRATEGY_PRIORITY_VM_CONTAINER = 1;
    public static int TYPE_RESTART_STRATEGY_PRIORITY_GETSLOTS = 2;

    /**
     * True only for values 0 through 2; for example, 3 or -1 returns false.
     */
    public static boolean isValidRestartType(int type) {
        return (type >= TYPE_RESTART_STRATEGY_PRIORITY_SEVER && type <= TYPE_RESTART_STRATEGY_PRIORITY_GETSLOTS);
    }

    public static int ARCHIVE_RESTART_STRATEGY_PRIORITY_AGENT = 0;
    public static int ARCHIVE_RESTART_STRATEGY_PRIORITY_PRE = 1;

    /**
     * True only for 0 or 1, the two archive strategy values.
     */
    public static boolean isValidRestartArchive(int type) {
        return (type >= ARCHIVE_RESTART_STRATEGY_PRIORITY_AGENT && type <= ARCHIVE_RESTART_STRATEGY_PRIORITY_PRE);
    }

    public String mixGameId;

    public String controllerIds;

    public int restartType = TYPE_RESTART_STRATEGY_PRIORITY_SEVER;

    public int restartArchive = ARCHIVE_RESTART_STRATEGY_PRIORITY_AGENT;

    public Map<String, Object> extraParams = new HashMap<String, Object>();
}
