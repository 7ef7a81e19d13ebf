/*
 * String keys for a game-event action and for its type, message and code extras; each constant's
 * value equals its own name.
 */
package com.alibaba.cloudgame.service.model;

public class CGGameConstants {

    public static final String ACTION_ACG_GAMEEVENT = "ACTION_ACG_GAMEEVENT";

    public static final String EVENT_TYPE = "EVENT_TYPE";

    public static final String EVENT_MESSAGE = "EVENT_MESSAGE";

    public static final String EVENT_CODE = "EVENT_CODE";

}
