package com.privilin.hmcp.beans;

/**
 * Report bean: An error event: its code and reason.
 */
public class ReportBaseError {
    public String errorCode;
    public String errorMessage;

    public ReportBaseError(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
