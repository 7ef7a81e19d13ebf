package com.privilin.hmcp.beans;

/**
 * Report bean: The input connection address.
 */
public class ReportInput {
    public String inputUrl;

    public ReportInput(String inputUrl) {
        this.inputUrl = inputUrl;
    }
}
