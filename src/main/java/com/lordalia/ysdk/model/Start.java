package com.lordalia.ysdk.model;

/**
 * 启动方式：startType 0 native 1 云渲染；forced 0 不强制 1 强制
 */
public class Start {
    private String startSessionId;
    private int startType;
    private int forced;

    public String getStartSessionId() {
        return startSessionId;
    }

    public int getStartType() {
        return startType;
    }

    public int getForced() {
        return forced;
    }
}
