/*
 * Mutable set of startup settings that YTSSDKImpl passes to SDKCore.main. The constructors chain
 * toward the six-argument one and derive any value not supplied from the Activity. The class
 * loader, SDK interface and both input interceptors are never set by a constructor, so they stay
 * null until their setters run.
 */
package com.lordalia.ysdk.bridge;

import android.app.Activity;

import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.utils.ChannelUtils;
import com.lordalia.ysdk.utils.TVOptionUtil;

/**
 * 启动参数
 */
public class LaunchParameter {
    /** 主Activity */
    private Activity activity;
    /**
     * 主appid，作为游戏唯一标示
     */
    private int appId;
    /**
     * 渠道
     */
    private String channel;
    /**
     * 游戏名字
     */
    private String appName;
    /**
     * 是否是TV启动模式,true启动为TV模式，false启动为手机模式
     */
    private boolean tvOrPhone;
    /** loader方式实例化游戏activity相关 */
    private ClassLoader classLoader;
    /** 其他启动参数 */
    private Object[] others;
    /** 回调接口SDKInterface实例 */
    private SDKInterface sdkInterface;
    /** 按键分发事件拦截 */
    private DispatchKeyEventInterceptor dispatchKeyEventInterceptor;
    /** 触摸事件分发拦截 */
    private DispatchTouchEventInterceptor dispatchTouchEventInterceptor;


    /**
     * Reads the app id from the Activity through ApiConstant, then continues down the two-argument
     * path.
     */
    public LaunchParameter(Activity activity) {
        this(activity, ApiConstant.getAppid(activity));
    }

    /**
     * Derives the channel from ChannelUtils and TV mode from TVOptionUtil, uses an empty app name
     * and leaves others null.
     */
    public LaunchParameter(Activity activity, int appId) {
        this(activity, appId, ChannelUtils.getXiaoYSDKChannel(activity), "", TVOptionUtil.isTv(activity), null);
    }

    public LaunchParameter(Activity activity, int appId, String channel, String appName, boolean tvOrPhone) {
        // Same as the full constructor with others left null.
        this(activity, appId, channel, appName, tvOrPhone, null);
    }

    /**
     * The only constructor that assigns fields; every shorter form ends here.
     */
    public LaunchParameter(Activity activity, int appId, String channel, String appName, boolean tvOrPhone, Object[] others) {
        this.activity = activity;
        this.appId = appId;
        this.channel = channel;
        this.appName = appName;
        this.tvOrPhone = tvOrPhone;
        this.others = others;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * true means TV mode and false means phone mode.
     */
    public boolean isTvOrPhone() {
        return tvOrPhone;
    }

    public void setTvOrPhone(boolean tvOrPhone) {
        this.tvOrPhone = tvOrPhone;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    /**
     * Returns the stored array itself, so changes made through it affect this object.
     */
    public Object[] getOthers() {
        return others;
    }

    public void setOthers(Object[] others) {
        this.others = others;
    }

    public SDKInterface getSdkInterface() {
        return sdkInterface;
    }

    /**
     * YTSSDKImpl sets this to its XYSDKCallback before passing the parameter to SDKCore.main.
     */
    public void setSdkInterface(SDKInterface sdkInterface) {
        this.sdkInterface = sdkInterface;
    }


    public DispatchKeyEventInterceptor getDispatchKeyEventInterceptor() {
        return dispatchKeyEventInterceptor;
    }

    /**
     * Null unless set; DispatchKeyEventInterceptorImpl is one implementation that can be passed
     * here.
     */
    public void setDispatchKeyEventInterceptor(DispatchKeyEventInterceptor dispatchKeyEventInterceptor) {
        this.dispatchKeyEventInterceptor = dispatchKeyEventInterceptor;
    }



    public DispatchTouchEventInterceptor getDispatchTouchEventInterceptor() {
        return dispatchTouchEventInterceptor;
    }

    /**
     * Null unless set; DispatchTouchEventInterceptorImpl is one implementation that can be passed
     * here.
     */
    public void setDispatchTouchEventInterceptor(DispatchTouchEventInterceptor dispatchTouchEventInterceptor) {
        this.dispatchTouchEventInterceptor = dispatchTouchEventInterceptor;
    }

}
