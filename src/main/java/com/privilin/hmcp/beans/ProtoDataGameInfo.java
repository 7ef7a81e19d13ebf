package com.privilin.hmcp.beans;

/**
 * Game info handed to the cloud app once per cloud id.
 */
public class ProtoDataGameInfo {
    public String cid;
}
