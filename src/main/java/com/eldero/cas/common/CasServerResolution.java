package com.eldero.cas.common;

/**
 * 云手机服务端分辨率（宽为长边，高为短边）
 */
public enum CasServerResolution {
    SERVER_DISPLAY_720P("1280", "720"),
    SERVER_DISPLAY_540P("960", "540");

    private final String width;
    private final String height;

    CasServerResolution(String width, String height) {
        this.width = width;
        this.height = height;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }
}
