package com.calbetra.agileplugin;

import com.calbetra.agileplugin.entity.InstallRecord;

/**
 * 插件安装结果监听
 */
public interface InstallListener {
    /**
     * 安装完成，插件 application 已创建
     */
    void onInitSuccess(InstallRecord record);

    /**
     * 安装停在了指定的步骤
     */
    void onInitSuspend(InstallRecord record);

    /**
     * 安装失败，错误码见 {@link InstallRecord#getErrorCode()}
     */
    void onInitFailure(InstallRecord record);
}
