/*
 * Carries the settings for preparing a cloud game session as a serializable set of public fields
 * with defaults. Unless a caller changes them, streaming uses UDP, automatic reconnect and forced
 * start are on, and the device type is mobile. Callers fill in the fields before handing the
 * object on.
 */
package com.alibaba.cloudgame.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CGGamePrepareObj implements Serializable {

    /**
     * These two values are the choices for connectType, and the default is TYPE_CONNECT_UDP.
     */
    public static final int TYPE_CONNECT_TCP = 0;

    public static final int TYPE_CONNECT_UDP = 1;

    /**
     * These are the accepted values of deviceType, which starts as TYPE_MOBILE.
     */
    public static final String TYPE_TV = "tv";

    public static final String TYPE_MOBILE = "mobile";

    //用户的唯一标识
    public String userId;

    //用户游戏会话Id
    public String gameSession;

    //游戏唯一标识
    public String mixGameId;

    //用户会员等级
    public int vipLevel;

    //用户游戏等级
    public int userLevel;

    //用户认证信息
    public String token;

    //游戏环境参数信息
    public String gameCmdParam;

    //是否开启自定义游戏虚拟手柄显示，默认关闭
    public boolean enableCustomGamePad = false;

    //设置游戏连接是否采用自动重连，默认开启自动重连
    public boolean autoReconnect = true;

    //是否联机速玩，默认关闭
    public boolean linkPlay = false;

    //是否强制调用264串流，默认不开启，本功能已废弃
    @Deprecated
    public boolean force264 = false;

    //强制初次启动，不管已进去过游戏后台，都重新启动一遍游戏
    public boolean forceStart = true;

    //设备类型: 支持mobile和tv, 默认为mobile
    public String deviceType = TYPE_MOBILE;

    //是否禁用自动适配视图尺寸，默认不禁用
    public boolean disableAutoAdapterView = false;

    //是否需要实时手柄包
    public boolean requireControllerData = false;

    //自定义手柄资源ID
    public String controllerIds;

    //自定义扩展参数
    public Map<String, Object> extraParams = new HashMap<>();

    //开启自动串流速率
    public boolean bitrateSelfAdaption = true;

    //分辨率，不传值采用默认
    public int resolution = -1;

    //动态码率参数
    public long bitrate = -1;//不开启

    /**
     * A value of -1 leaves the frame rate unadjusted, the same unset convention that resolution
     * and bitrate use.
     */
    public int fps = -1;//不动态调整

    //设置开启手动重连
    public boolean manualReconnect = false;

    //设置采用什么协议进行串流
    public int connectType = TYPE_CONNECT_UDP;
}
