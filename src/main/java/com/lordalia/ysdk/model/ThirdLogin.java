package com.lordalia.ysdk.model;

/**
 * 第三方登录的数据
 */
public class ThirdLogin {
    private String account;
    private String accessToken;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
