/*
 * Stand-in for Alibaba Cloud's common analytics (AlicloudCommonAnalytics, not served): keeps each event it is
 * given (EVENTS, with the app key it was built with); nothing is sent anywhere.
 */
package com.alibaba.sdk.android.common.analytics;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlicloudCommonAnalytics {
    public static final List<Map<String, Object>> EVENTS = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    private final Builder settings;

    private AlicloudCommonAnalytics(Builder settings) {
        this.settings = settings;
    }

    public void commitEvent(String module, String phase, Map<String, Object> args) {
        Map<String, Object> event = new HashMap<>();
        if (args != null) {
            event.putAll(args);
        }
        event.put("module", module);
        event.put("phase", phase);
        event.put("appKey", settings.appKey);
        EVENTS.add(event);
    }

    public static class Builder {
        Application context;
        String appKey;
        int cacheLimitCount;
        boolean sendDiskCacheBackground;
        String appVersion;
        String bizId;

        public Builder context(Application context) {
            this.context = context;
            return this;
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder cacheLimitCount(int count) {
            this.cacheLimitCount = count;
            return this;
        }

        public Builder setSendDiskCacheBackground(boolean background) {
            this.sendDiskCacheBackground = background;
            return this;
        }

        public Builder appVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder bizId(String bizId) {
            this.bizId = bizId;
            return this;
        }

        public AlicloudCommonAnalytics build() {
            return new AlicloudCommonAnalytics(this);
        }
    }
}
