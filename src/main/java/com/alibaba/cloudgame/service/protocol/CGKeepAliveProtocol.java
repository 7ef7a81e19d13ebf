/*
 * Sets up a persistent channel. initDefaultAccs reports binding success, or failure with an int
 * error code, through IBindAccsCallBack, while initAccsConfig supplies an app key and secret and
 * bindUser takes an account id.
 */
package com.alibaba.cloudgame.service.protocol;

import android.content.Context;

public interface CGKeepAliveProtocol {
    void initDefaultAccs(Context applicationContext, String classId, String uniqueId ,IBindAccsCallBack bindAccsCallBack);
    void bindUser(String accountId);
    void initAccsConfig(Context context, String appkey, String authSecret);
    public interface IBindAccsCallBack {
        void onBindAppSuccess();
        void onBindAppFail(int errorCode);
    }
}
