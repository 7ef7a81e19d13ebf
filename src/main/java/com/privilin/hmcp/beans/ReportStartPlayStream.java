package com.privilin.hmcp.beans;

/**
 * Report bean: The resolution a stream starts with.
 */
public class ReportStartPlayStream {
    public String resolutionId;
    public String bitRate;
    public String frameRate;

    public ReportStartPlayStream(String resolutionId, String bitRate, String frameRate) {
        this.resolutionId = resolutionId;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
    }
}
