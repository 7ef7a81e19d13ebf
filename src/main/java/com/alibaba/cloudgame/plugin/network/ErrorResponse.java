/*
 * Exception carrying an HTTP status code and message, whose getMessage returns both, with the
 * superclass message, as a JSON object string.
 */
package com.alibaba.cloudgame.plugin.network;

import com.alibaba.fastjson.JSONObject;

public class ErrorResponse extends Exception {

    private int mHttpCode;
    private String mHttpMsg;

    public ErrorResponse(int httpCode, String httpMsg) {
        mHttpCode = httpCode;
        mHttpMsg = httpMsg;
    }

    @Override
    public String getMessage() {
        // No message is passed to Exception by the only constructor, so this is null.
        String superMessage = super.getMessage();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mHttpCode", mHttpCode);
        jsonObject.put("mHttpMsg", mHttpMsg);
        jsonObject.put("mSuperMSG", superMessage);
        return jsonObject.toString();
    }
}
