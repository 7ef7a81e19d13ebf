package com.alibaba.cloudgame.base.analytics.impl.sls;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.cloudgame.base.utils.StorageTools;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class CGSLSConfigObject implements Serializable {
    @JSONField(name = "token")
    public String token;
    @JSONField(name = "accessKeyId")
    public String accessKeyId;
    @JSONField(name = "accessKeySecret")
    public String accessKeySecret;
    @JSONField(name = "currentTime")
    public long currentTime;
    @JSONField(name = "expireTime")
    public long expireTime;
    @JSONField(name = "bizSig")
    public String bizSig;

    @JSONField(name = "logEndpoint")
    public String logEndpoint;
    @JSONField(name = "logProject")
    public String logProject;
    @JSONField(name = "logStore")
    public String logStore;

    public CGSLSConfigObject() {
    }

    public CGSLSConfigObject(Context context) {
        this.token = StorageTools.getPreference(context, "token");
        this.accessKeyId = StorageTools.getPreference(context, "access_id");
        this.accessKeySecret = StorageTools.getPreference(context, "access_key");
        this.logEndpoint = StorageTools.getPreference(context, "end_point");
        this.logProject = StorageTools.getPreference(context, "project");
        this.logStore = StorageTools.getPreference(context, "log_store");
        this.bizSig = StorageTools.getPreference(context, "biz_sig");
        String currentTimeStr = StorageTools.getPreference(context, "currentTime");
        if (!TextUtils.isEmpty(currentTimeStr)) {
            this.currentTime = Long.parseLong(currentTimeStr);
        }
        String expireTimeStr = StorageTools.getPreference(context, "expireTime");
        if (!TextUtils.isEmpty(expireTimeStr)) {
            this.expireTime = Long.parseLong(expireTimeStr);
        }
    }

    public boolean isExpired() {
        return System.currentTimeMillis() > expireTime;
    }

    @Override
    public String toString() {
        // 凭证内容不输出
        return "CGSLSConfigObject{" +
            "token='" + (token == null ? null : "***") + '\'' +
            ", accessKeyId='" + accessKeyId + '\'' +
            ", accessKeySecret='" + (accessKeySecret == null ? null : "***") + '\'' +
            ", currentTime=" + currentTime +
            ", expireTime=" + expireTime +
            ", bizSig='" + bizSig + '\'' +
            ", logEndpoint='" + logEndpoint + '\'' +
            ", logProject='" + logProject + '\'' +
            ", logStore='" + logStore + '\'' +
            '}';
    }
}
