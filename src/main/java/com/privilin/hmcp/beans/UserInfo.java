package com.privilin.hmcp.beans;

/**
 * The player: the app's user id and token.
 */
public class UserInfo {
    public String userId;
    public String userToken;

    @Override
    public String toString() {
        return "UserInfo{userId=" + userId + ", userToken=" + userToken + "}";
    }
}
