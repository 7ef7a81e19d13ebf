package com.privilin.hmcp.beans;

/**
 * Report bean: The end of a resolution change; interval is its duration in ms, -1 when it failed.
 */
public class ReportChangeResolutionEnd {
    public String fromResolutionId;
    public String fromBitRate;
    public String toResolutionId;
    public String toBitRate;
    public String interval;

    public ReportChangeResolutionEnd(String fromResolutionId, String fromBitRate, String toResolutionId, String toBitRate, String interval) {
        this.fromResolutionId = fromResolutionId;
        this.fromBitRate = fromBitRate;
        this.toResolutionId = toResolutionId;
        this.toBitRate = toBitRate;
        this.interval = interval;
    }
}
