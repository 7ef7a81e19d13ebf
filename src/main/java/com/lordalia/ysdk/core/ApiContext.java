package com.lordalia.ysdk.core;

import android.content.Context;

import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.utils.ChannelUtils;
import com.lordalia.ysdk.utils.DeviceState;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求的公共头：应用 id、渠道、版本、设备
 */
public class ApiContext {
    private final Map<String, String> headers = new HashMap<>();

    private ApiContext(ApiContextBuilder builder) {
        Context context = builder.context;
        headers.put("appId", String.valueOf(ApiConstant.getAppid(context)));
        headers.put("channel", builder.channel != null ? builder.channel : ChannelUtils.getXiaoYSDKChannel(context));
        headers.put("versionName", builder.versionName != null ? builder.versionName : "");
        headers.put("versionCode", builder.versionCode != null ? builder.versionCode : String.valueOf(DeviceState.getVersionCode(context)));
        headers.put("deviceId", DeviceState.get(context).getPhoneId());
        headers.put("deviceModel", DeviceState.getTvModelWithoutSpacing());
    }

    public static Map<String, String> getHeaders(Context context) {
        return new ApiContextBuilder(context).build().getHeaders();
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public static class ApiContextBuilder {
        private final Context context;
        private String channel;
        private String versionName;
        private String versionCode;

        public ApiContextBuilder(Context context) {
            this.context = context;
        }

        public ApiContextBuilder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public ApiContextBuilder versionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public ApiContextBuilder versionCode(String versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public ApiContext build() {
            return new ApiContext(this);
        }
    }
}
