package com.privilin.hmcp.beans;

/**
 * Report bean: The stream addresses received, and the stream type.
 */
public class ReportGetStreamSuc {
    public String streamInfo;
    public String streamType;

    public ReportGetStreamSuc(String streamInfo, String streamType) {
        this.streamInfo = streamInfo;
        this.streamType = streamType;
    }
}
