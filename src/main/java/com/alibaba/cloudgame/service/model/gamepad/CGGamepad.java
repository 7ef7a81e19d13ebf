/*
 * Serializable gamepad record: identity and descriptive strings, plus the full configuration file
 * content stored as one string.
 */
package com.alibaba.cloudgame.service.model.gamepad;

import java.io.Serializable;

public class CGGamepad implements Serializable
{
    /**
     * id
     */
    public int id;

    /**
     * 类型
     */
    public int type;

    /**
     * 名字;
     */
    public String name;

    /**
     * 描述;
     */
    public String desc;

    /**
     * 状态;
     */
    public String status;

    /**
     * 配置文件内容;
     */
    public String config;
}
