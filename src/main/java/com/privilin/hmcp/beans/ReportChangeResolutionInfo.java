package com.privilin.hmcp.beans;

/**
 * Report bean: An automatic resolution change: from and to.
 */
public class ReportChangeResolutionInfo {
    public String fromResolutionId;
    public String fromBitRate;
    public String toResolutionId;
    public String toBitRate;

    public ReportChangeResolutionInfo(String fromResolutionId, String fromBitRate, String toResolutionId, String toBitRate) {
        this.fromResolutionId = fromResolutionId;
        this.fromBitRate = fromBitRate;
        this.toResolutionId = toResolutionId;
        this.toBitRate = toBitRate;
    }
}
