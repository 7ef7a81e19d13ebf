package com.lordalia.ysdk.constant;

import android.content.Context;

import com.lordalia.ysdk.utils.ChannelUtils;

/**
 * 接口地址与各应用 id，取自应用配置（assets/ysdk_config.properties）
 */
public class ApiConstant {
    private static final String HOST = ChannelUtils.getValue(null, "server");

    public static String UPDATE_URL = HOST + "/api/update";
    public static String GET_START_TYPE = HOST + "/api/startType";
    public static String splashInfoUrl = HOST + "/api/splash";

    public static int getAppid(Context context) {
        try {
            return Integer.parseInt(ChannelUtils.getValue(context, "appId"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getUmevenAppid(Context context) {
        return ChannelUtils.getValue(context, "umengAppId");
    }

    public static String getBuglyAppid(Context context) {
        return ChannelUtils.getValue(context, "buglyAppId");
    }

    public static String getTalkingDataAppid(Context context) {
        return ChannelUtils.getValue(context, "talkingDataAppId");
    }

    public static String getWeiChatAppId(Context context) {
        return ChannelUtils.getValue(context, "weChatAppId");
    }
}
