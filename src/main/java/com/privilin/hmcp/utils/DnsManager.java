/*
 * Optional DNS layer that hands callers a cached IP for a host name. It falls back to the raw host
 * whenever it is disabled, times out or fails. Static entry points lazily create one shared
 * instance. reset(cloudId) clears the caches and decides, per cloud ID, whether resolution is on.
 * getHostAddress fills the caches from background threads and polls them until a timeout.
 * networkFailed evicts entries and can turn IPv6 off until a later reset past the cool-down.
 * Progress is reported through CountlyUtil events, and the public methods catch exceptions instead
 * of throwing.
 */
package com.privilin.hmcp.utils;

import android.text.TextUtils;

import com.eldero.cas.utils.LogUtils;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class DnsManager {
    private final static String LOG_TAG = "DnsManager";

    /**
     * The sg* fields copy these defaults when the class initializes, so assigning these public
     * fields later does not change behaviour; config() sets the active values.
     */
    public static long DEFAULT_DNS_GET_TIME_OUT = 2000; // 2s
    public static long DEFAULT_DNS_CHECK_INTERVAL = 500; // 500ms
    public static long DEFAULT_DNS_RESET_IPV6_FLAG_TIME = 8 * 3600 * 1000; // 8 Hours
    /**
     * With the default of 0 percent, _reset always leaves resolution disabled, and lookups return
     * their input unchanged.
     */
    public static long DEFAULT_DNS_GRAY_ENABLE_PERCENT = 0; // 0%

    private static DnsManager sgManager = null;

    /**
     * Only _reset sets this, so every lookup passes hosts through until reset has run with a
     * positive gray percent.
     */
    private boolean mIsEnabled = false;
    /**
     * Cleared by _networkFailed when a non-IPv4 address fails. mDisableIpv6Time marks that moment
     * for the cool-down check in _reset.
     */
    private boolean mIsUsedIpv6 = true;
    private long mDisableIpv6Time = System.currentTimeMillis();

    /**
     * Each map holds one chosen address per host for its family. Resolver threads write and
     * callers read under synchronized(this); volatile covers only the map references.
     */
    private volatile Map<String, String> mIpv6AddrMap = new HashMap<>();
    private volatile Map<String, String> mIpv4AddrMap = new HashMap<>();

    private static long sgGetTimeOut = DEFAULT_DNS_GET_TIME_OUT;

    private static long sgCheckInterval = DEFAULT_DNS_CHECK_INTERVAL;

    private static long sgResetIpv6FlagTime = DEFAULT_DNS_RESET_IPV6_FLAG_TIME;

    private static long sgGrayEnablePercent = DEFAULT_DNS_GRAY_ENABLE_PERCENT;

    /**
     * When true, lookups skip the IPv6 cache entirely.
     */
    private static boolean mIPV4Priority = false;

    /**
     * Creates the shared instance once; every public entry point calls this first.
     */
    public static void init() {
        try {
            if (sgManager == null) {
                synchronized (DnsManager.class) {
                    if (sgManager == null) {
                        sgManager = new DnsManager();
                    }
                }
            }
        } catch (Exception e) {
            _uploadException("init", e);
        }
    }

    private DnsManager() {
    }

    /**
     * Prefers the IPv6 entry unless IPv4 priority is set or IPv6 is disabled. A missing or empty
     * entry falls back to IPv4, and the result is null when neither family is cached.
     */
    private String _getIpFromAddrMap(String host) {
        synchronized (this) {
            String ip = null;
            if (!mIPV4Priority && mIsUsedIpv6) {
                ip = mIpv6AddrMap.get(host);
            }
            if (TextUtils.isEmpty(ip)) {
                ip = mIpv4AddrMap.get(host);
            }
            return ip;
        }
    }

    /**
     * Blocking lookup. An unknown host makes getAllByName throw before any cache is touched.
     */
    private void _doResloveHost(String host) throws UnknownHostException {
        LogUtils.ifmt(LOG_TAG, "_doResloveHost start for host: %s", host);
        CountlyUtil.recordEvent("12506", host);

        long starttime = System.currentTimeMillis();

        List<Inet4Address> v4addrs = new ArrayList<Inet4Address>();
        List<Inet6Address> v6addrs = new ArrayList<Inet6Address>();

        InetAddress[] inetAddresses = InetAddress.getAllByName(host);
        for (InetAddress inetAddress : inetAddresses) {
            if (inetAddress instanceof Inet4Address) {
                v4addrs.add((Inet4Address) inetAddress);
            } else if (inetAddress instanceof Inet6Address) {
                v6addrs.add((Inet6Address) inetAddress);
            }
        }

        // One address per family is picked at random; for example, with three IPv4 results,
        // nextInt(3) selects one of them.
        Random random = new Random(System.currentTimeMillis());
        String ipv4 = "";
        String ipv6 = "";
        // A family's entry is written only when that family returned addresses, so a host with no
        // IPv6 results keeps whatever IPv6 entry it already had.
        synchronized (this) {
            if (v4addrs.size() > 0) {
                ipv4 = v4addrs.get(random.nextInt(v4addrs.size())).getHostAddress();
                mIpv4AddrMap.put(host, ipv4);
            }

            if (v6addrs.size() > 0) {
                ipv6 = v6addrs.get(random.nextInt(v6addrs.size())).getHostAddress();
                mIpv6AddrMap.put(host, ipv6);
            }
        }

        long usedTime = System.currentTimeMillis() - starttime;
        CountlyUtil.recordEvent("12507", URLEncoder.encode(String.format(Locale.US, "host: %s, ipv4Address: %s, ipv6: %s, usedTime: %d", host, ipv4, ipv6, usedTime)));
        CountlyUtil.recordEvent("12507", String.format(Locale.US, "host: %s, ipv4: %s, ipv6: %s, usedTime: %d", host, ipv4, ipv6, usedTime));
        LogUtils.ifmt(LOG_TAG, "_doResloveHost done host: %s, ipv4: %s, ipv6: %s, usedTime: %d", host, ipv4, ipv6, usedTime);
    }

    private void _resolveHost(final String host) {
        // One new thread per call. Its failures go to _uploadException, and the host stays
        // uncached, so the waiting caller falls back to the name.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    _doResloveHost(host);
                } catch (Exception e) {
                    _uploadException(String.format(Locale.US, "_resolveHost %s", host), e);
                }
            }
        }).start();
    }

    private static void _sleep(long sleepTimeMs) {
        try {
            Thread.sleep(sleepTimeMs);
        } catch (Exception e) {
            _uploadException("_sleep", e);
        }
    }

    /**
     * Returns a list parallel to the input, with the same size and order, holding either a cached
     * IP or the original host.
     */
    private List<String> _getHostAddress(List<String> ret) {
        LogUtils.ifmt(LOG_TAG, "_getHostAddress start for hosts: %s, isInMainThread: %s", ret, Utils.isInMainThread());
        CountlyUtil.recordEvent("12502", URLEncoder.encode(String.format("hosts: %s, isInMainThread: %s", ret.toString(), Utils.isInMainThread())));

        // Tracks hosts already being resolved, so a name listed twice starts only one resolver
        // thread.
        Set<String> resolvingHosts = new HashSet<String>();
        long starttime = System.currentTimeMillis();

        List<String> resultList = new ArrayList<String>();

        boolean allReady = true;
        // First pass: cache hits fill their slot at once; misses leave null and start resolution.
        for (int i = 0; i < ret.size(); i++) {
            String host = ret.get(i);
            String ip = _getIpFromAddrMap(host);
            if (!TextUtils.isEmpty(ip)) {
                resultList.add(ip);
            } else {
                resultList.add(null);
                if (!resolvingHosts.contains(host)) {
                    resolvingHosts.add(host);
                    _resolveHost(host);
                }
                allReady = false;
            }
        }

        if (!allReady) {
            do {
                // The timeout is checked before each sleep. With the defaults of 2000 ms and 500
                // ms, polls run near 500, 1000, 1500 and 2000 ms, so the caller blocks about 2 s
                // at most.
                if (!(starttime + sgGetTimeOut > System.currentTimeMillis()))
                    break;

                _sleep(sgCheckInterval);

                allReady = true;
                for (int i = 0; i < ret.size(); i++) {
                    String host = ret.get(i);
                    String ip = _getIpFromAddrMap(host);
                    if (!TextUtils.isEmpty(ip)) {
                        resultList.set(i, ip);
                    } else {
                        // A slot filled on an earlier poll stays filled even if its cache entry
                        // has since been evicted; only still-null slots keep the loop going.
                        if (resultList.get(i) == null) {
                            allReady = false;
                        }
                    }
                }

            } while (allReady == false);
        }

        long usedTime = System.currentTimeMillis() - starttime;
        for (int i = 0; i < ret.size(); i++) {
            String host = ret.get(i);
            // Unresolved slots get the host name back, so every slot holds a usable string. Event
            // 12505 marks a fallback, 12504 a non-IPv4 result and 12503 an IPv4 result.
            if (TextUtils.isEmpty(resultList.get(i))) {
                resultList.set(i, host); // fall back to raw host
                CountlyUtil.recordEvent("12505", URLEncoder.encode(String.format(Locale.US, "host: %s, usedTime: %d", host, usedTime)));
            } else {
                if (!Utils.isIpv4Address(resultList.get(i))) {
                    CountlyUtil.recordEvent("12504", URLEncoder.encode(String.format(Locale.US, "host: %s -> ip: %s, usedTime: %d", host, resultList.get(i), usedTime)));
                } else {
                    CountlyUtil.recordEvent("12503", String.format(Locale.US, "host: %s -> ip: %s, usedTime: %d", host, resultList.get(i), usedTime));
                }
            }
        }

        LogUtils.ifmt(LOG_TAG, "_getHostAddress DONE for hosts: %s, resultList: %s, usedTime: %d", ret, resultList, usedTime);
        return resultList;
    }

    private static boolean _isEnabled() {
        // False until init has run and a reset has switched resolution on.
        return sgManager != null && sgManager.mIsEnabled;
    }


    private void _networkFailed(String uri, String host, String ip) {
        LogUtils.ifmt(LOG_TAG, "_networkFailed uri: %s, host: %s, ip: %s, mIsUsedIpv6: %s",
                uri != null ? uri : "NULL",
                host != null ? host : "NULL",
                ip != null ? ip : "NULL",
                mIsUsedIpv6);
        CountlyUtil.recordEvent("12510", URLEncoder.encode(String.format(Locale.US, "uri: %s, host: %s, ip: %s, mIsUsedIpv6: %s",
                uri != null ? uri : "NULL",
                host != null ? host : "NULL",
                ip != null ? ip : "NULL",
                mIsUsedIpv6)));

        synchronized (this) {
            // With a host, only that host's entries are evicted; a null or empty host clears both
            // caches.
            if (!TextUtils.isEmpty(host)) {
                mIpv4AddrMap.remove(host);
                mIpv6AddrMap.remove(host);
            } else {
                mIpv4AddrMap.clear();
                mIpv6AddrMap.clear();
            }
        }

        // An ip equal to the host (case-insensitive) means the unresolved name was used, so no
        // resolved address is blamed and IPv6 stays on.
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(ip) && host.equalsIgnoreCase(ip)) {
            ip = null;
        }

        // A failure on a non-IPv4 address, such as "2001:db8::1", disables IPv6 lookups and starts
        // the cool-down.
        if (mIsUsedIpv6 && !TextUtils.isEmpty(ip) && !Utils.isIpv4Address(ip)) {
            mIsUsedIpv6 = false;
            mDisableIpv6Time = System.currentTimeMillis();
            CountlyUtil.recordEvent("12509");
            LogUtils.i(LOG_TAG, "_networkFailed DISABLE ipv6 resolve now");
        }
    }

    private void _reset(String cloudId) {
        LogUtils.ifmt(LOG_TAG, "_reset for cloudId: %s, mIsUsedIpv6: %s, mIsEnabled: %s",
                cloudId, mIsUsedIpv6, mIsEnabled);
        CountlyUtil.recordEvent("12501",
                String.format(Locale.US, "cloudId: %s, mIsUsedIpv6: %s, mIsEnabled: %s", cloudId, mIsUsedIpv6, mIsEnabled));
        // Every reset drops all cached addresses, so the next lookups resolve afresh.
        synchronized (this) {
            mIpv4AddrMap.clear();
            mIpv6AddrMap.clear();
        }
        // IPv6 comes back only once the cool-down has passed. With the 8-hour default, a reset 9 h
        // after disabling re-enables it, while one at 1 h keeps it off.
        if (!mIsUsedIpv6 && mDisableIpv6Time + sgResetIpv6FlagTime < System.currentTimeMillis()) {
            LogUtils.i(LOG_TAG, "_reset ENABLE ipv6 again");
            CountlyUtil.recordEvent("12508");
            mIsUsedIpv6 = true;
            mDisableIpv6Time = 0;
        }
        if (sgGrayEnablePercent > 0) {
            // Buckets cloud IDs by hash, so a given ID always gets the same decision. With 30
            // percent, a bucket of 17 enables resolution and a bucket of 45 does not.
            mIsEnabled = ((Math.abs(cloudId.hashCode()) % 100) < sgGrayEnablePercent);
        } else {
            mIsEnabled = false;
        }
        CountlyUtil.recordEvent("12501",
                String.format(Locale.US, "cloudId: %s, mIsUsedIpv6: %s, mIsEnabled: %s", cloudId, mIsUsedIpv6, mIsEnabled));

        LogUtils.ifmt(LOG_TAG, "_reset DONE for cloudId: %s, mIsUsedIpv6: %s, mIsEnabled: %s",
                cloudId, mIsUsedIpv6, mIsEnabled);
    }

    private static void _uploadException(String where, Exception e) {
        try {
            String msg = String.format(Locale.US, "%s got Exception: %s", where, Utils.exceptionStackTrace(e));
            LogUtils.e(LOG_TAG, msg);
            CountlyUtil.recordEvent("12513", msg);
        } catch (Exception ex) {
            LogUtils.e(LOG_TAG, "_uploadException got Exception: " + e.toString());
        }
    }

    /**
     * Returns the resolved IP, or the given host when resolution is off, the result is malformed
     * or an exception occurs. It may block for the whole polling timeout.
     */
    public static String getHostAddress(String host) {
        if (sgManager == null) {
            DnsManager.init();
        }
        try {
            if (_isEnabled()) {
                List<String> hosts = new ArrayList<>();
                hosts.add(host);

                List<String> addrs = sgManager._getHostAddress(hosts);
                if (addrs.size() == 1) {
                    return addrs.get(0);
                } else {
                    CountlyUtil.recordEvent("12513",
                            URLEncoder.encode(String.format(Locale.US, "getHostAddress bad ret: %s, %s", host, addrs)));
                }
            }
        } catch (Exception e) {
            _uploadException("getHostAddress", e);
        }
        return host;
    }

    /**
     * Returns a list of the same size and order as hosts, or the input list itself when resolution
     * is off or fails.
     */
    public static List<String> getHostAddress(List<String> hosts) {
        if (sgManager == null) {
            DnsManager.init();
        }
        try {
            if (_isEnabled()) {
                List<String> addrs = sgManager._getHostAddress(hosts);
                if (addrs.size() == hosts.size()) {
                    return addrs;
                } else {
                    CountlyUtil.recordEvent("12513",
                            String.format(Locale.US, "getHostAddress bad ret: %s, %s", hosts, addrs));
                }
            }
        } catch (Exception e) {
            _uploadException("getHostAddress", e);
        }
        return hosts;
    }

    /**
     * The values apply to later lookups. A new gray percent changes mIsEnabled only at the next
     * reset.
     */
    public static void config(long dnsGetTimeout, long dnsCheckInterval,
                              long resetIpv6FlagTime, long grayEnablePercent, boolean iPV4Priority) {
        if (sgManager == null) {
            DnsManager.init();
        }
        try {
            LogUtils.ifmt(LOG_TAG, "config set dnsGetTimeout: %d, dnsCheckInterval: %d, resetIpv6FlagTime: %d, grayEnablePercent: %d,iPV4Priority:%b",
                    dnsGetTimeout, dnsCheckInterval, resetIpv6FlagTime, grayEnablePercent, iPV4Priority);
            CountlyUtil.recordEvent("12500", String.format(Locale.US, "dnsGetTimeout: %d, dnsCheckInterval: %d, resetIpv6FlagTime: %d, grayEnablePercent: %d,iPV4Priority:%b",
                    dnsGetTimeout, dnsCheckInterval, resetIpv6FlagTime, grayEnablePercent, iPV4Priority));

            sgGetTimeOut = dnsGetTimeout;
            sgCheckInterval = dnsCheckInterval;
            sgResetIpv6FlagTime = resetIpv6FlagTime;
            sgGrayEnablePercent = grayEnablePercent;
            DnsManager.mIPV4Priority = iPV4Priority;
        } catch (Exception e) {
            _uploadException("config", e);
        }
    }

    /**
     * Entry point for callers whose connection failed; it evicts the host and may disable IPv6.
     */
    public static void networkFailed(String uri, String host, String ip) {
        if (sgManager == null) {
            DnsManager.init();
        }
        try {
            sgManager._networkFailed(uri, host, ip);
        } catch (Exception e) {
            _uploadException("networkFailed", e);
        }
    }

    /**
     * Called with each cloud ID to clear the caches, review the IPv6 cool-down and decide whether
     * resolution is enabled.
     */
    public static void reset(String cloudId) {
        if (sgManager == null) {
            DnsManager.init();
        }
        try {
            LogUtils.ifmt(LOG_TAG, "reset to cloudId: %s", cloudId);
            sgManager._reset(cloudId);
        } catch (Exception e) {
            _uploadException("reset", e);
        }
    }
}
