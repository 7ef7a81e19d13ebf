package com.privilin.hmcp.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * DnsManager as a play's connections would use it: enabled for the cloud id, then asked for hosts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DnsManagerTest {

    @Test
    public void cachesAddressesAndTurnsIpv6OffAfterAFailure() {
        DnsManager.config(DnsManager.DEFAULT_DNS_GET_TIME_OUT, 100, DnsManager.DEFAULT_DNS_RESET_IPV6_FLAG_TIME, 100, false);
        DnsManager.reset("cid-1");
        assertEquals("127.0.0.1", DnsManager.getHostAddress("localhost"));   // resolved on its thread
        // no time left to resolve: a host not cached would be given back as is, so this answer is the cache's
        DnsManager.config(0, 100, DnsManager.DEFAULT_DNS_RESET_IPV6_FLAG_TIME, 100, false);
        assertEquals("127.0.0.1", DnsManager.getHostAddress("localhost"));
        DnsManager.config(DnsManager.DEFAULT_DNS_GET_TIME_OUT, 100, DnsManager.DEFAULT_DNS_RESET_IPV6_FLAG_TIME, 100, false);
        assertEquals("0:0:0:0:0:0:0:1", DnsManager.getHostAddress("::1"));
        // a connection to the IPv6 address failed: IPv6 answers are no longer used, the host is given back as is
        DnsManager.networkFailed("ws://[::1]/access", "::1", "0:0:0:0:0:0:0:1");
        assertEquals("::1", DnsManager.getHostAddress("::1"));
        // off by default (0% of the cloud ids)
        DnsManager.config(500, 200, DnsManager.DEFAULT_DNS_RESET_IPV6_FLAG_TIME, 0, false);
        DnsManager.reset("cid-2");
        assertEquals("localhost", DnsManager.getHostAddress("localhost"));
    }
}
