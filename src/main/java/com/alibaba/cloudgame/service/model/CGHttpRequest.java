/*
 * Describes one HTTP request: method, header map, domain, API name and version, parameters,
 * timeout, and switches for network access and encoding. It also carries analytics fields for
 * error reporting.
 */
package com.alibaba.cloudgame.service.model;

import com.alibaba.cloudgame.base.analytics.CGAnalyticsService;

import java.util.Map;

import org.json.JSONObject;

/**
 * @note 请求带体
 */
public class CGHttpRequest {

    public static final String Method_GET = "GET";
    public static final String Method_POST = "POST";

    public boolean networkAccess;
    public boolean needEncode = false;
    public boolean isEnableWUA = false;

    /**
     * Defaults to GET; set it to Method_POST to send a POST.
     */
    public String method = Method_GET;

    public Map<String, Object> headerSystemMap;

    public String domain;

    public String apiName;

    public String version;

    public String extParams;

    public Map<String, Object> parameters;

    public long timeoutMilliseconds;

    // 埋点相关
    public boolean needSendErrorEvent = false;
    public JSONObject customProperty;
    public String chainType = "0";
    /**
     * Each new request asks the CGAnalyticsService singleton for an id while it is being
     * constructed, so that service must be usable before any request is built.
     */
    public String requestId = CGAnalyticsService.getInstance().getGenerateRequestId();
}
