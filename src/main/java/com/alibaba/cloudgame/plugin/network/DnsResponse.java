/*
 * Serializable holder for DNS results of several hosts, plus a cache validity string.
 */
package com.alibaba.cloudgame.plugin.network;

import java.io.Serializable;
import java.util.List;

public class DnsResponse implements Serializable {

    /**
     * 多个域名解析的dns列表
     */
    public List<DnsItem> dns;

    /**
     * 缓存有效期
     */
    public String mValidTime = "";

}
