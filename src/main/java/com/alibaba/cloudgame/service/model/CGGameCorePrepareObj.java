/*
 * Holds the options for preparing a game session: user and game ids, stream quality and bitrate
 * limits, controller ids, and switches for reconnecting and dispatch. It also holds device type,
 * transport type, user levels, region, and a map of extra parameters.
 */
package com.alibaba.cloudgame.service.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CGGameCorePrepareObj implements Serializable{
    /**
     * Values for connectType; the field defaults to TYPE_CONNECT_UDP.
     */
    public static final int TYPE_CONNECT_TCP = 0;
    public static final int TYPE_CONNECT_UDP = 1;

    /**
     * Values for deviceType; the field defaults to TYPE_MOBILE.
     */
    public static final String TYPE_MOBILE = "mobile";
    public static final String TYPE_TV = "tv";

    public String userId;

    /**
     * -1 is the default here and in fps, resolution, maxBitrate and minBitrate, left in place when
     * the caller sets nothing.
     */
    public long bitrate = -1;

    public int fps = -1;

    public int resolution = -1;

    public String controllerIds;

    public boolean autoReconnect = true;

    public boolean linkPlay = false;

    public boolean force264 = false;

    public boolean forceStart = true;

    public String gameCmdParam;

    public String mixGameId;

    public String gameSession;

    public String deviceType = TYPE_MOBILE;

    public String token;

    // 0: tcp 1: udp 默认 1
    public int connectType = TYPE_CONNECT_UDP;

    public boolean bitrateSelfAdaption = true;

    public int maxBitrate = -1;

    public int minBitrate = -1;

    public boolean manualReconnect = false;

    public boolean skipDispatch = false;

    public boolean disableAutoAdapterView = false;

    public boolean requireControllerData = false;

    public boolean enablePaasSdkGamePad = true;

    /**
     * Starts as an empty HashMap, so callers can put entries without checking for null.
     */
    public Map<String, Object> extraParams = new HashMap<String, Object>();

    public int vipLevel;
    
    public int userLevel;

    public int userPriority;

    public String region;
}
