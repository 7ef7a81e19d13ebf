package com.alibaba.cloudgame.plugin.network;

import java.io.Serializable;
import java.util.List;

/**
 * host is both the domain that was resolved and the key that the resolved ips are bound to.
 */
public class DnsItem implements Serializable {
    /**
     * 原始 host
     * 1. dns 解析对象
     * 2. 解析到的ip所以绑定对象
     */
    public String       host;
    /**
     * 解析到 ip
     */
    public List<String> ips;

}
