package com.lordalia.ysdk.utils;

/**
 * 云类型：cloudType 为空是本地游戏包；"sub_pack_stream" 是融合包（由服务器决定本地或云）；其余为云/流化包
 */
public class CloudUtil {

    public static String getCloudType() {
        return ChannelUtils.getValue(null, "cloudType");
    }

    public static boolean isCloud() {
        String type = getCloudType();
        return !type.isEmpty() && !"sub_pack_stream".equalsIgnoreCase(type);
    }

    public static boolean isStreamApp() {
        return getCloudType().toLowerCase().contains("stream");
    }
}
