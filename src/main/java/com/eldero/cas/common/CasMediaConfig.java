package com.eldero.cas.common;

/**
 * 分辨率档位：码率（bps）、帧率、宽（长边）、高（短边）
 */
public enum CasMediaConfig {
    DISPLAY_720P("3000000", "30", "1280", "720"),
    DISPLAY_540P("2000000", "30", "960", "540"),
    DISPLAY_480P("1500000", "30", "854", "480");

    private final String bitrate;
    private final String frameBit;
    private final String width;
    private final String height;

    CasMediaConfig(String bitrate, String frameBit, String width, String height) {
        this.bitrate = bitrate;
        this.frameBit = frameBit;
        this.width = width;
        this.height = height;
    }

    public String getBitrate() {
        return bitrate;
    }

    public String getFrameBit() {
        return frameBit;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }
}
