package com.privilin.hmcp.beans;

/**
 * Report bean: A message of the access connection: its type, operation and Base64 payload.
 */
public class ReportSaasWSMessage {
    public String type;
    public String operation;
    public String payload;

    public ReportSaasWSMessage(String type, String operation, String payload) {
        this.type = type;
        this.operation = operation;
        this.payload = payload;
    }
}
