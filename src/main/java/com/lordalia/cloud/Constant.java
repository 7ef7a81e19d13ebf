package com.lordalia.cloud;

import com.lordalia.ysdk.utils.ChannelUtils;

/**
 * 海马云接入参数：bid、accessKey 取自应用配置（assets/ysdk_config.properties），云游用户由主界面设置
 */
public class Constant {
    public static String USER_ID = "";
    public static String USER_TOKEN = "";
    public static String mExtraID = "";
    //播流的配置信息（json）
    public static String config = "{}";

    public static String getBid() {
        return ChannelUtils.getValue(null, "hmcpBid");
    }

    public static String getAccessKey() {
        return ChannelUtils.getValue(null, "hmcpAccessKey");
    }
}
