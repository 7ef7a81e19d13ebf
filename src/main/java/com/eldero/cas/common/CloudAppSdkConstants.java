package com.eldero.cas.common;

/**
 * 云应用SDK常量
 */
public class CloudAppSdkConstants {

    // 操作成功
    public static final int GAME_OPERATE_SUCCESS = 0;

    // 操作失败
    public static final int GAME_OPERATE_FAILED = -1;
}
