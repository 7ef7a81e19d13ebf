/*
 * Collects what is reported for one plugin install or update attempt: the step reached, success
 * flags, error code, detail and exception text, versions before and after, attempt count, load
 * type and timings. It holds data only, and mCurrentStep starts as an empty string rather than
 * null.
 */
package com.alibaba.cloudgame.plugin;

import java.io.Serializable;

public class CGPluginMonitorObj implements Serializable {
    //当前步骤描述
    public String mCurrentStep = "";

    public boolean mIsInstallSuccess;

    /**
     * Marks the report as an update rather than an install, and is false by default.
     */
    public boolean mIsUpdateType = false;

    //插件名字
    public String mPluginName;

    //进程名称
    public String mProcessName;

    //从远端下载
    public boolean mRemoteDownload;

    //错误码，标准化
    public String mErrorCode;

    //具体错误
    public String mErrorDetail;

    //异常信息
    public String mErrorException;

    //更新前的版本
    public String mUpdateFromVersion;

    //更新后的版本
    public String mUpdateToVersion;

    //当前安装次数
    public int mCurrentInstallCount;

    //插件版本名
    public String mPluginVerName;

    //插件版本号
    public String mPluginVerCode;

    //加载方式
    public String mLoadType;

    //插件安装耗时
    public long mInstallTime;

    //时间记录
    public String mTimeDetail;

    //是否是非依赖插件
    public boolean mNotDependentPlugin;

    //更新插件结果
    public boolean mIsUpdateSuccess;

    //更新插件错误码
    public String mUpdateErrorCode;
}
