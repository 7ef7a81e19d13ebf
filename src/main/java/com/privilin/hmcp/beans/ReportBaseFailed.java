package com.privilin.hmcp.beans;

/**
 * Report bean: A failed step: its code, reason, retries, url and cost in ms.
 */
public class ReportBaseFailed {
    public String errorCode;
    public String errorMessage;
    public int retryTimes;
    public String url;
    public int costTime;

    public ReportBaseFailed(String errorCode, String errorMessage, int retryTimes, String url, int costTime) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.retryTimes = retryTimes;
        this.url = url;
        this.costTime = costTime;
    }
}
