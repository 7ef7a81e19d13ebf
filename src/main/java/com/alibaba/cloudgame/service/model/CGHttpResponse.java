/*
 * Holds an API reply: raw and parsed data, return code and message, headers, and the HTTP status
 * code.
 */
package com.alibaba.cloudgame.service.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class CGHttpResponse {

    public static final String SUCCESS_RET = "SUCCESS";
    public static final int SUCCESS_CODE = 200;

    /**
     * Success depends only on retCode equal to "SUCCESS". TextUtils.equals returns false for a
     * null retCode, and httpResponseCode is not consulted.
     */
    public boolean isApiSuccess() {
        return TextUtils.equals(SUCCESS_RET, retCode);
    }

    public String dataJson;
    public JSONObject mData;
    public String retCode;
    public String retMsg;
    public String headerStr;
    public int httpResponseCode;
}
