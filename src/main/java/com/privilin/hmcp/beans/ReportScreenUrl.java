package com.privilin.hmcp.beans;

/**
 * Report bean: The screen connection address.
 */
public class ReportScreenUrl {
    public String screenUrl;

    public ReportScreenUrl(String screenUrl) {
        this.screenUrl = screenUrl;
    }
}
