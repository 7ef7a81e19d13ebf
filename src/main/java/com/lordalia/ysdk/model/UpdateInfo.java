package com.lordalia.ysdk.model;

/**
 * 更新接口的返回
 */
public class UpdateInfo {
    private String updateUrl;
    private String isForce;
    private String isForbidden;
    private String jumpUrl;
    private String md5;
    private String note;

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getIsForce() {
        return isForce;
    }

    public String getIsForbidden() {
        return isForbidden;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getMd5() {
        return md5;
    }

    public String getNote() {
        return note;
    }
}
