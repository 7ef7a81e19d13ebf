package com.eldero.cas.common;

/**
 * 云应用SDK配置
 */
public class CloudAppConfig {

    /**
     * 解码类型
     * 0：MediaCodec解码（libcasgame）
     * 1：软解（libcasgame_soft）
     * 2：硬解（libcasgame_hw）
     */
    public static int DECODE_TYPE = 0;

    // 是否TV设备
    public static boolean IS_TV_DEVICES = false;
}
