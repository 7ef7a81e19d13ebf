/*
 * Reports a game's state code with its session, game id, user levels and a host flag. The codes
 * run 1 queueing, 2 pre-dispatch, 3 dispatched, 4 gaming, 5 starting and 6 start failure.
 */
package com.alibaba.cloudgame.service.model;

import java.io.Serializable;

public class CGGameStateObj implements Serializable{
    public static final int STATE_GAME_QUEUEING = 1;
    public static final int STATE_GAME_PRE_DISPATCH = 2;
    public static final int STATE_GAME_DISPATCHED = 3;

    // 准备游戏完成，尝试启动
    public static final int STATE_GAMEING = 4;

    // 启动中
    public static final int STATE_GAME_STARTING = 5;

    public static final int STATE_GAME_START_FAIL = 6;

    // 游戏的state
    public int state;

    // 游戏的session
    public String gameSession;

    public String mixGameId;
    public int vipLevel;
    public int userLevel;
    public boolean host;
}
