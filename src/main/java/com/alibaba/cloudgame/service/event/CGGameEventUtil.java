/*
 * Static helpers that assemble monitoring events and publish them through services looked up in
 * CloudGameService; an unregistered service turns the matching step into a no-op.
 * reportMonitorEvent merges the call's fields, the caller's map, per-chain and global extra info,
 * and analytics arguments into one map for the tracking service, then forwards the raw arguments
 * to the stub-check service. The put and clear helpers fill and empty the extra-info store that
 * reportMonitorEvent reads back. Network reachability is measured by running the system ping
 * command, often on the shared executor, and stored as the global "monitor_networkAccess" flag.
 */
package com.alibaba.cloudgame.service.event;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.cloudgame.base.analytics.CGAnalyticsService;
import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.base.utils.NetworkUtil2;
import com.alibaba.cloudgame.service.CGTaskExecutorsService;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.protocol.CGGameEventReportProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameInfoProtocol;
import com.alibaba.cloudgame.service.protocol.CGPaaSListenerProtocol;
import com.alibaba.cloudgame.service.protocol.CGPaasUTProtocol;
import com.alibaba.cloudgame.service.protocol.CGReportExtraInfoProtocol;
import com.alibaba.cloudgame.service.protocol.CGStubCheckProtocol;
import com.alibaba.cloudgame.service.protocol.jsbridge.CGJSCoreProtocol;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class CGGameEventUtil {
    public CGGameEventUtil() {
    }

    /**
     * Goes through the registered event-report service, so with CGGameEventReportAdapter
     * registered, broadcast events get its filtering; with no service the event is dropped.
     */
    public static void reportCGGameEvent(String chainType, String type, String entity, String apiName, Object apiValue, String extra1, String extra2, Map<String, Object> ext) {
        CGGameEventReportProtocol service = (CGGameEventReportProtocol) CloudGameService.getService(CGGameEventReportProtocol.class);
        if (service == null) {
            return;
        }
        service.reportMonitorEvent(chainType, type, entity, apiName, apiValue, extra1, extra2, ext);
    }

    /**
     * The state is added under "_state" only when non-empty. A non-null caller map is modified in
     * place, and the event always uses entity "mtop" on gaming chain "10".
     */
    public static void reportQueueStateEvent(String type, String apiName, Object apiValue, String extra1, String extra2, Map<String, Object> ext, String state) {
        if (ext == null) {
            ext = new HashMap();
        }

        if (!TextUtils.isEmpty(state)) {
            ext.put("_state", state);
        }
        CGGameEventUtil.reportMonitorChainGamingEvent(type, "mtop", apiName, apiValue, extra1, extra2, ext);
    }

    /**
     * Same as the helper below, with a fixed entity on chain "10": "accs" here and "isv" in
     * reportISVEvent.
     */
    public static void reportAccsEvent(String type, String apiName, Object apiValue, String extra1, String extra2, Map<String, Object> ext) {
        CGGameEventUtil.reportMonitorChainGamingEvent(type, "accs", apiName, apiValue, extra1, extra2, ext);
    }

    public static void reportISVEvent(String type, String apiName, Object apiValue, String extra1, String extra2, Map<String, Object> ext) {
        CGGameEventUtil.reportMonitorChainGamingEvent(type, "isv", apiName, apiValue, extra1, extra2, ext);
    }

    /**
     * These three wrappers differ only in the chain type they fix: "0" for init, "10" for gaming
     * and "20" for region.
     */
    public static void reportMonitorChainInitEvent(String type, String entity, String apiName, Object apiValue, String extra1, String extra2, Map<String, Object> ext) {
        CGGameEventUtil.reportMonitorEvent("0", type, entity, apiName, apiValue, extra1, extra2, ext);
    }

    public static void reportMonitorChainGamingEvent(String type, String entity, String apiName, Object apiValue, String extra1, String extra2, Map<String, Object> ext) {
        CGGameEventUtil.reportMonitorEvent("10", type, entity, apiName, apiValue, extra1, extra2, ext);
    }

    public static void reportMonitorChainRegionEvent(String type, String entity, String apiName, Object apiValue, String extra1, String extra2, Map<String, Object> ext) {
        CGGameEventUtil.reportMonitorEvent("20", type, entity, apiName, apiValue, extra1, extra2, ext);
    }

    /**
     * Later putAll calls override earlier keys, so precedence rises from the fields set first, to
     * the caller's map, to the extra info, to the analytics arguments. Example: extra1 "500" with
     * an ext containing "code" -> "x" sends "code" = "x".
     */
    public static void reportMonitorEvent(String chainType, String type, String entity, String apiName, Object apiValue, String extra1, String extra2, Map<String, Object> ext) {
        Map<String, Object> tmpExt = new HashMap();
        if (!TextUtils.isEmpty(apiName)) {
            tmpExt.put("api", apiName);
        }

        if (apiValue != null) {
            tmpExt.put("params", apiValue);
        }

        if (!TextUtils.isEmpty(extra1)) {
            tmpExt.put("code", extra1);
        }

        if (!TextUtils.isEmpty(extra2)) {
            tmpExt.put("msg", extra2);
        }

        // A null map is replaced so the timestamp can still be added. A non-null caller map gains
        // the "clientTimestamp" key in place.
        if (ext == null) {
            ext = new HashMap(1);
        }

        ((Map) ext).put("clientTimestamp", System.currentTimeMillis());
        tmpExt.putAll((Map) ext);

        // The offset is stored as a global parameter before the extra info is read, so this same
        // event already carries it. Any exception here is printed, and the event is still sent
        // without those fields.
        try {
            putCGGlobalInfo("timestampOffset", CGAnalyticsService.getInstance().getTimestampOffset());
            tmpExt.putAll(getReportExtraInfo(chainType));
        } catch (Exception e) {
            e.printStackTrace();
        }

        tmpExt.putAll(CGAnalyticsService.getInstance().getNormalArgs(chainType));
        // Without a tracking service nothing is tracked, but checkEvent below still runs.
        CGPaasUTProtocol paasUTService = (CGPaasUTProtocol) CloudGameService.getService(CGPaasUTProtocol.class);
        if (paasUTService != null) {
            paasUTService.trackCustomEvent("", 0, "alicgPaaS", type, entity, tmpExt);
        }
        // Passes the caller's map (now holding clientTimestamp), not the merged tmpExt.
        checkEvent(chainType, type, entity, apiName, apiValue, extra1, extra2, (Map) ext);

    }

    /**
     * Forwards the raw arguments, under the name "checkEvent", to the stub-check service only when
     * one is registered.
     */
    private static void checkEvent(String chainType, String type, String entity, String apiName, Object apiValue, String extra1, String extra2, Map<String, Object> ext) {
        CGStubCheckProtocol service = (CGStubCheckProtocol) CloudGameService.getService(CGStubCheckProtocol.class);
        if (service != null) {
            service.proxy("checkEvent", chainType, type, entity, apiName, apiValue, extra1, extra2, ext);
        }
    }

    public static String generateRequestId() {
        return CGAnalyticsService.getInstance().getGenerateRequestId();
    }

    /**
     * Stores five values on chain "10", so later gaming-chain events pick them up through
     * getReportExtraInfo.
     */
    public static void putGameInitReportExtraInfo(String areaId, String isp, String regionId, int gameIsv, String iid) {
        CGReportExtraInfoProtocol service = (CGReportExtraInfoProtocol) CloudGameService.getService(CGReportExtraInfoProtocol.class);
        if (service == null) {
            return;
        }

        String chainType = "10";
        service.addParam(chainType, "areaId", areaId);
        service.addParam(chainType, "isp", isp);
        service.addParam(chainType, "regionId", regionId);
        service.addParam(chainType, "gameIsv", gameIsv);
        service.addParam(chainType, "instanceId", iid);
    }

    public static void putCGReportExtraInfo(String chainType, String key, Object value) {
        CGReportExtraInfoProtocol service = (CGReportExtraInfoProtocol) CloudGameService.getService(CGReportExtraInfoProtocol.class);
        if (service == null) {
            return;
        }
        service.addParam(chainType, key, value);
    }

    /**
     * Global parameters apply to every chain type, since getReportExtraInfo merges them into each
     * chain's map.
     */
    public static void putCGGlobalInfo(String key, Object value) {
        CGReportExtraInfoProtocol service = (CGReportExtraInfoProtocol) CloudGameService.getService(CGReportExtraInfoProtocol.class);
        if (service == null) {
            return;
        }
        service.addGlobalParam(key, value);
    }

    /**
     * An empty string, a parse failure (printed and ignored) or an empty JSON object adds nothing.
     */
    public static void putCGReportExtraInfo(String chainType, String json) {
        CGReportExtraInfoProtocol service = (CGReportExtraInfoProtocol) CloudGameService.getService(CGReportExtraInfoProtocol.class);
        if (service == null) {
            return;
        }

        if (TextUtils.isEmpty(json)) {
            return;
        }

        try {
            JSONObject jsonObject = JSON.parseObject(json);
            if (jsonObject != null && jsonObject.size() > 0) {
                service.addParams(chainType, jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The global entries are written into the map that getReportExtraInfoMap returned, so on a
     * shared key the global value wins. A missing service or a null chain map yields a new map.
     */
    public static Map<String, Object> getReportExtraInfo(String chainType) {
        CGReportExtraInfoProtocol service = (CGReportExtraInfoProtocol) CloudGameService.getService(CGReportExtraInfoProtocol.class);
        if (service == null) {
            return new HashMap();
        }
        Map<String, Object> map = service.getReportExtraInfoMap(chainType);
        if (map == null) {
            map = new HashMap();
        }

        Map<String, Object> globalMap = service.getGloabalParams();
        if (globalMap != null) {
            map.putAll(globalMap);
        }

        return (Map) map;
    }

    public static Map<String, Object> getGloabalParams() {
        CGReportExtraInfoProtocol service = (CGReportExtraInfoProtocol) CloudGameService.getService(CGReportExtraInfoProtocol.class);
        // Without a service this is a new empty map; otherwise the service's result is returned as
        // is.
        return service == null ? new HashMap() : service.getGloabalParams();
    }

    /**
     * After clearing, a background ping is scheduled that stores a fresh "monitor_networkAccess"
     * value.
     */
    public static void clearReportExtraInfo() {
        CGReportExtraInfoProtocol service = (CGReportExtraInfoProtocol) CloudGameService.getService(CGReportExtraInfoProtocol.class);
        if (service == null) {
            return;
        }
        service.clearData();
        submitNetworkAccessAction();
    }

    public static void sendACGGameEventBroadcast(Context context, int apiCode, String code, String data, Map<String, Object> paasStatistit) {
        sendACGGameEventBroadcast(context, apiCode, code, data, "10", paasStatistit);
    }

    /**
     * Each String-data overload ends here, and here only the code and data are published, through
     * the JS core service if one is registered.
     */
    public static void sendACGGameEventBroadcast(Context context, int apiCode, String code, String data, String chainType, Map<String, Object> paasStatistit) {
        CGJSCoreProtocol jsCoreService = (CGJSCoreProtocol) CloudGameService.getService(CGJSCoreProtocol.class);
        if (jsCoreService != null) {
            jsCoreService.publicEvent(code, data);
        }
    }

    public static void sendACGGameEventBroadcast(Context context, int apiCode, String code, String data) {
        sendACGGameEventBroadcast(context, apiCode, code, data, "10");
    }

    public static void sendACGGameEventBroadcast(Context context, int apiCode, String code, String data, String chainType) {
        sendACGGameEventBroadcast(context, apiCode, code, data, chainType, null);
    }

    public static void sendACGGameEventBroadcast(Context context, int apiCode, String apiName, byte[] bytes) {
        sendACGGameEventBroadcast(context, apiCode, apiName, bytes, "10");
    }

    /**
     * The listener gets the bytes decoded with the platform default charset, while the report
     * below decodes them as UTF-8; any exception from reporting is swallowed.
     */
    public static void sendACGGameEventBroadcast(Context context, int apiCode, String apiName, byte[] bytes, String chainType) {
        CGPaaSListenerProtocol cgPaaSListenerProtocol = (CGPaaSListenerProtocol) CloudGameService.getService(CGPaaSListenerProtocol.class);
        if (cgPaaSListenerProtocol != null) {
            cgPaaSListenerProtocol.onListener("", "", String.valueOf(apiCode), apiName, new String(bytes));
        }

        try {
            // apiCode becomes the event's apiName, and the original apiName becomes the "code"
            // field. For example, apiCode 220 is routed by the adapter to the ping-state path.
            reportCGGameEvent(chainType, "event", "broadCast", String.valueOf(apiCode), null, apiName, new String(bytes, "UTF-8"), null);
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Stored in the analytics service; the next reportMonitorEvent copies it into the global
     * parameters.
     */
    public static void setTimestampOffset(long value) {
        CGAnalyticsService.getInstance().setTimestampOffset(value);
    }

    public static void reportPrepareBreakEvent(String state) {
        reportPrepareBreakEvent(state, false);
    }

    /**
     * The state is sent only when textState is true, so the one-argument overload reports the
     * event without "_state".
     */
    public static void reportPrepareBreakEvent(String state, boolean textState) {
        Map<String, Object> extMap = new HashMap();
        if (textState) {
            extMap.put("_state", state);
        }

        CGGameEventUtil.reportMonitorEvent("10", "shedule", "paas", "other", null, null, null, extMap);
    }

    /**
     * Runs the ping on the shared executor instead of the caller's thread, using the default
     * target because the host is null. If the check throws, nothing is stored and any earlier
     * value stays.
     */
    public static void submitNetworkAccessAction() {
        final CGReportExtraInfoProtocol cgReportExtraInfoProtocol = (CGReportExtraInfoProtocol) CloudGameService.getService(CGReportExtraInfoProtocol.class);
        if (cgReportExtraInfoProtocol == null) {
            return;
        }
        CGTaskExecutorsService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean networkAccess = CGGameEventUtil.checkNetworkAccessAble(null);
                    cgReportExtraInfoProtocol.addGlobalParam("monitor_networkAccess", networkAccess ? 1 : 0);
                } catch (Exception e) {
                }

            }
        });
    }

    /**
     * Synchronized and static, so concurrent checks run one at a time, and each call blocks for
     * the ping. The result is false at once when there is no connection. A non-empty host
     * overrides the "paas.ping.ip" system property, which has a built-in default.
     */
    public static synchronized boolean checkNetworkAccessAble(String host) {
        if (!isNetworkConnected()) {
            return false;
        } else {
            int pingTimes = 1;
            boolean ret = false;
            String ip = System.getProperty("paas.ping.ip", "223.5.5.5");
            if (!TextUtils.isEmpty(host)) {
                ip = host;
            }

            long start = System.currentTimeMillis();
            BufferedReader reader = null;
            Process process = null;

            boolean result;
            try {
                // Sends a single echo request with a one-second deadline; exit code 0 sets the
                // first result.
                process = Runtime.getRuntime().exec("ping -c " + pingTimes + " -i 1 -w 1 " + ip);
                int i = process.waitFor();
                LogUtil.i(CGGameEventUtil.class.getName(), "checkNetWorkAccessAble waitFor = [" + i + "]");
                if (i == 0) {
                    ret = true;
                }

                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = null;

                // the ping output overrides the exit code: loss or exceeded TTL means unreachable
                while ((line = reader.readLine()) != null) {
                    System.out.println(line);
                    if (!TextUtils.isEmpty(line)) {
                        line = line.toLowerCase();
                        // Example: a reply line containing "ttl=117" sets true, and a later
                        // summary reading "100% packet loss" sets false, so the last matching line
                        // decides.
                        if (!line.contains("100%") && !line.contains("exceed")) {
                            if (line.contains("ttl=")) {
                                ret = true;
                            }
                        } else {
                            ret = false;
                        }
                    }
                }

                // The finally block still runs before returning, closing the reader and logging
                // the elapsed time.
                return ret;
            } catch (IOException e) {
                e.printStackTrace();
                result = ret;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return ret;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                long diff = System.currentTimeMillis() - start;
                LogUtil.i(CGGameEventUtil.class.getName(), "checkNetWorkAccessAble cost  = [" + diff + "]");

            }

            return result;
        }
    }

    /**
     * Uses the system-property or built-in ping target, because the host is null.
     */
    public static synchronized boolean checkNetworkAccessAble() {
        return checkNetworkAccessAble(null);
    }

    /**
     * Uses the host from the game-info service, falling back to a built-in default when the
     * service is missing or the host is empty.
     */
    public static String getPingHost() {
        String host = "";
        CGGameInfoProtocol cgGameInfoService = (CGGameInfoProtocol) CloudGameService.getService(CGGameInfoProtocol.class);
        if (cgGameInfoService != null) {
            host = cgGameInfoService.getPingHost();
        }
        host = TextUtils.isEmpty(host) ? "taobao.com" : host;
        return host;
    }

    /**
     * All the work runs on the executor, so the caller returns at once. The ping runs first, and
     * the event is reported after that, so it carries the fresh "monitor_networkAccess" value
     * through the global parameters. Without an extra-info service no ping runs, but the event is
     * still reported.
     */
    public static void reportMonitorEventWithPingState(final String chainType, final String type, final String entity, final String apiName, final Object apiValue, final String extra1, final String extra2, final Map<String, Object> ext) {
        CGTaskExecutorsService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                final CGReportExtraInfoProtocol cgReportExtraInfoProtocol = (CGReportExtraInfoProtocol) CloudGameService.getService(CGReportExtraInfoProtocol.class);
                if (cgReportExtraInfoProtocol != null) {
                    boolean networkAccess = CGGameEventUtil.checkNetworkAccessAble(CGGameEventUtil.getPingHost());
                    cgReportExtraInfoProtocol.addGlobalParam("monitor_networkAccess", networkAccess ? 1 : 0);
                }

                CGGameEventUtil.reportMonitorEvent(chainType, type, entity, apiName, apiValue, extra1, extra2, ext);
            }
        });
    }

    /**
     * Both Context-taking checks and checkAccessAble delegate to NetworkUtil2 unchanged.
     */
    public static boolean isNetworkConnected(Context context) {
        return NetworkUtil2.isNetworkAccessible(context);
    }

    public static boolean isNetworkConnectedWithoutPing(Context context) {
        return NetworkUtil2.isNetworkConnectedWithoutPing(context);
    }

    public static Pair<Boolean, Pair<Long, Exception>> checkAccessAble(String ip, int timeout, int interval) {
        return NetworkUtil2.checkAccessAble(ip, timeout, interval);
    }

    /**
     * Context-free connection check with no ping, used as the quick gate in
     * checkNetworkAccessAble.
     */
    static boolean isNetworkConnected() {
        return CGAnalyticsService.getInstance().isNetworkConnectedWithoutPing();
    }
}
