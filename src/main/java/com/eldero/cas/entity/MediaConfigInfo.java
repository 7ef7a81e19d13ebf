package com.eldero.cas.entity;

import com.eldero.cas.common.CasMediaConfig;

/**
 * 媒体配置：码率、帧率、虚拟分辨率（引擎按字段名读取）
 */
public class MediaConfigInfo {
    private String bitrate;
    private String frameRate;
    private String virtualWidth;
    private String virtualHeight;

    public MediaConfigInfo() {
    }

    public MediaConfigInfo(CasMediaConfig mediaConfig) {
        this.bitrate = mediaConfig.getBitrate();
        this.frameRate = mediaConfig.getFrameBit();
        this.virtualWidth = mediaConfig.getWidth();
        this.virtualHeight = mediaConfig.getHeight();
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public void setFrameRate(String frameRate) {
        this.frameRate = frameRate;
    }

    public String getVirtualWidth() {
        return virtualWidth;
    }

    public void setVirtualWidth(String virtualWidth) {
        this.virtualWidth = virtualWidth;
    }

    public String getVirtualHeight() {
        return virtualHeight;
    }

    public void setVirtualHeight(String virtualHeight) {
        this.virtualHeight = virtualHeight;
    }
}
