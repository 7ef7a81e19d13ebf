package com.xy51.channel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 宿主与插件之间的消息通道：按名字登记各端的 MessageServer
 */
public class DualFeedChannel {
    private static final DualFeedChannel instance = new DualFeedChannel();
    private final Map<String, MessageServer> servers = new ConcurrentHashMap<>();

    private DualFeedChannel() {
    }

    public static DualFeedChannel getInstance() {
        return instance;
    }

    public void addServer(String name, MessageServer server) {
        servers.put(name, server);
    }

    public MessageServer getServer(String name) {
        return servers.get(name);
    }
}
