package com.privilin.hmcp.beans;

/**
 * Report bean: The start of an automatic resolution change, with the settings that made it.
 */
public class ReportChangeResolutionStart {
    public String fromResolutionId;
    public String fromBitRate;
    public String toResolutionId;
    public String toBitRate;
    public String duration;
    public String frozenTime;
    public String detectInterval;
    public String delayThresholdPercent;

    public ReportChangeResolutionStart(String fromResolutionId, String fromBitRate, String toResolutionId, String toBitRate, String duration, String frozenTime, String detectInterval, String delayThresholdPercent) {
        this.fromResolutionId = fromResolutionId;
        this.fromBitRate = fromBitRate;
        this.toResolutionId = toResolutionId;
        this.toBitRate = toBitRate;
        this.duration = duration;
        this.frozenTime = frozenTime;
        this.detectInterval = detectInterval;
        this.delayThresholdPercent = delayThresholdPercent;
    }
}
