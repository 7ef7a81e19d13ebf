package com.alibaba.cloudgame.service.event;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.cloudgame.base.analytics.CGAnalyticsService;
import com.alibaba.cloudgame.plugin.ReportExtraInfoImpl;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.protocol.CGGameEventReportProtocol;
import com.alibaba.cloudgame.service.protocol.CGPaaSListenerProtocol;
import com.alibaba.cloudgame.service.protocol.CGPaasUTProtocol;
import com.alibaba.cloudgame.service.protocol.CGReportExtraInfoProtocol;
import com.alibaba.cloudgame.service.protocol.CGStubCheckProtocol;
import com.alibaba.cloudgame.service.protocol.jsbridge.CGJSCoreProtocol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The event facade: monitor events with their chain's extra info, broadcasts, through the registered services. */
@RunWith(RobolectricTestRunner.class)
public class CGGameEventUtilTest {
    private static final Class<?>[] PLUGIN_SERVICES = {CGPaasUTProtocol.class, CGStubCheckProtocol.class,
            CGJSCoreProtocol.class, CGPaaSListenerProtocol.class};
    private final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());

    @Before
    public void registerServices() {
        CloudGameService.registerService(CGReportExtraInfoProtocol.class, new ReportExtraInfoImpl());
        CloudGameService.registerService(CGGameEventReportProtocol.class, new CGGameEventReportAdapter());
        // the services a plugin or the host provides: each records its calls as (service, method, args...)
        for (final Class<?> service : PLUGIN_SERVICES) {
            CloudGameService.registerService(service, Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                    (proxy, method, args) -> {
                        List<Object> call = new ArrayList<>(Arrays.asList(service.getSimpleName(), method.getName()));
                        call.addAll(Arrays.asList(args == null ? new Object[0] : args));
                        calls.add(call.toArray());
                        return method.getReturnType() == boolean.class ? false : null;
                    }));
        }
    }

    @After
    public void unregisterServices() {
        for (Class<?> service : PLUGIN_SERVICES) {
            CloudGameService.unRegisterService(service);
        }
        CloudGameService.unRegisterService(CGReportExtraInfoProtocol.class);
        CloudGameService.unRegisterService(CGGameEventReportProtocol.class);
    }

    @Test
    public void monitorEventsCarryTheExtraInfoOfTheirOwnChain() {
        CGGameEventUtil.putCGReportExtraInfo("10", "areaId", "hz");
        CGGameEventUtil.putCGGlobalInfo("monitor_access", "wifi");

        CGGameEventUtil.reportMonitorEvent("10", "event", "mtop", "startGame", null, "200", "ok", null);
        CGGameEventUtil.reportMonitorEvent("0", "init", "mtop", "loadPlugin", null, "1", null, null);

        Object[] gaming = calls.get(0);
        assertArrayEquals(new Object[]{"CGPaasUTProtocol", "trackCustomEvent", "", 0, "alicgPaaS", "event", "mtop"}, Arrays.copyOf(gaming, 7));
        Map<?, ?> map = (Map<?, ?>) gaming[7];
        assertEquals("startGame", map.get("api"));
        assertEquals("200", map.get("code"));
        assertEquals("ok", map.get("msg"));
        assertEquals("hz", map.get("areaId"));
        assertEquals("wifi", map.get("monitor_access"));
        assertEquals(CGAnalyticsService.getInstance().getChainId("10"), map.get("chainId"));
        assertTrue(map.get("clientTimestamp") instanceof Long);
        assertEquals(Arrays.asList("CGStubCheckProtocol", "proxy", "checkEvent"), Arrays.asList(calls.get(1)).subList(0, 3));

        Map<?, ?> init = (Map<?, ?>) calls.get(2)[7];
        assertFalse(init.containsKey("areaId"));
        assertEquals("wifi", init.get("monitor_access"));
        assertNotEquals(map.get("chainId"), init.get("chainId"));
    }

    @Test
    public void stringBroadcastsGoToTheJsCoreAndByteBroadcastsToTheListenersAndTheReport() {
        CGGameEventUtil.sendACGGameEventBroadcast(RuntimeEnvironment.getApplication(), 30, "301020", "ready");
        assertEquals(1, calls.size());
        assertArrayEquals(new Object[]{"CGJSCoreProtocol", "publicEvent", "301020", "ready"}, calls.get(0));

        CGGameEventUtil.sendACGGameEventBroadcast(RuntimeEnvironment.getApplication(), 30, "301030", "lag".getBytes());
        assertArrayEquals(new Object[]{"CGPaaSListenerProtocol", "onListener", "", "", "30", "301030", "lag"}, calls.get(1));
        Map<?, ?> report = (Map<?, ?>) calls.get(2)[7];
        assertEquals(Arrays.asList("event", "broadCast"), Arrays.asList(calls.get(2)).subList(5, 7));
        assertEquals("30", report.get("api"));
        assertEquals("301030", report.get("code"));
        assertEquals("lag", report.get("msg"));
    }
}
