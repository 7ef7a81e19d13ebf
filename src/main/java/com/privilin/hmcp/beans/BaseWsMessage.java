package com.privilin.hmcp.beans;

/**
 * A message of the ws-server connection: {type, mid, cid, bid, data}.
 */
public class BaseWsMessage {
    public String type;
    public String mid;
    public String cid;
    public String bid;
    public Object data;
}
