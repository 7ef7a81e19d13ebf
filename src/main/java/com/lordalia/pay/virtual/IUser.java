package com.lordalia.pay.virtual;

/**
 * 用户组件：登录、注销、切换账号、退出
 */
public interface IUser {

    void login();

    void logout();

    void switchAccount();

    void exit();
}
