package com.alibaba.cloudgame.base.analytics.impl.alicloud;

import android.app.Application;
import android.content.Context;

import com.alibaba.cloudgame.base.analytics.CGAnalyticsService;
import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.sdk.android.common.analytics.AlicloudCommonAnalytics;

import java.util.Map;

public class AlicloudAnalyticsService extends CGAnalyticsService {

    private AlicloudCommonAnalytics analyticsClient;

    @Override
    public void init(Context application,
                     String accessKey,
                     String appKey,
                     String gameId,
                     String utdid,
                     final OnInitListener onInitListener) {
        super.init(application, accessKey, appKey, gameId, utdid, onInitListener);
        analyticsClient =
            new AlicloudCommonAnalytics.Builder().context((Application)application.getApplicationContext()).appKey(accessKey)
                .cacheLimitCount(5).setSendDiskCacheBackground(true).appVersion(this.mAppVersion).bizId(this.mBizId).build();
        if (this.mOnInitListener != null) {
            this.mOnInitListener.onInitSuccess();
        }
    }

    @Override
    public void commitEvent(String module, String phase, Map<String, Object> args) {
        if (analyticsClient != null) {
            analyticsClient.commitEvent(module, phase, args);
        } else {
            LogUtil.e("CGAnalyticsService", "AlicloudCommonAnalytics is null");
        }
    }
}
