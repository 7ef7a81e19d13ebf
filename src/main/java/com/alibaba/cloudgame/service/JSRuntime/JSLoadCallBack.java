package com.alibaba.cloudgame.service.JSRuntime;

/**
 * JS 加载回调
 */
public interface JSLoadCallBack {

    /**
     * 加载成功
     */
    public void onLoadSuccess();
    /**
     * 加载失败
     */
    public void onLoadFail();
}
