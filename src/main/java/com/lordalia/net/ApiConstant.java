package com.lordalia.net;

import com.lordalia.ysdk.utils.ChannelUtils;

/**
 * 云游接口地址，服务器取自应用配置（assets/ysdk_config.properties 的 server）
 */
public class ApiConstant {
    private static final String HOST = ChannelUtils.getValue(null, "server");

    public static String INIT_CONFIG = HOST + "/api/cloud/initConfig";
    public static String NEW_USER_CONFIG = HOST + "/api/cloud/newUser";
    public static String GAME_FULL = HOST + "/api/cloud/gameFull";
    public static String CLOUD_DATA = HOST + "/api/cloud/cloudData";
    public static String EXIT_QUEUE = HOST + "/api/cloud/exitQueue";
}
