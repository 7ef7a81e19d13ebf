/*
 * Two JavaScript runtime choices, each holding a numeric index and a description. getJSRuntimeKey
 * returns a constant key string that is the same on every call.
 */
package com.alibaba.cloudgame.service.JSRuntime;

public enum CGJSRuntimeType {
    /**
     * quickJS
     */
    QUICKJS(1, "quickJS"),
    /**
     * webview
     */
    WEBVIEW(2, "webView");

    private String mDesc;
    private int mIndex;

    CGJSRuntimeType(int index, String desc) {
        this.mDesc = desc;
        this.mIndex = index;
    }

    public String getDesc() {
        return mDesc;
    }

    /**
     * 获取runtime 类型key
     *
     * @return String
     */
    public static String getJSRuntimeKey() {
        return "jsRuntimeType";
    }

}
