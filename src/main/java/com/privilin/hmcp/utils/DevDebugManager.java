package com.privilin.hmcp.utils;

/**
 * Developer switches of the SDK.
 */
public class DevDebugManager {
    private static final DevDebugManager sInstance = new DevDebugManager();
    private final DevDebugConfig mDevDebugConfig = new DevDebugConfig();

    public static DevDebugManager getInstance() {
        return sInstance;
    }

    public DevDebugConfig getDevDebugConfig() {
        return mDevDebugConfig;
    }

    public static class DevDebugConfig {
        /**
         * leave the ws-server unconnected
         */
        private boolean notConnectWsService;
        /**
         * connect the ws-server only after getDelayConnectWsServiceTime() ms
         */
        private boolean delayConnectWsService;
        private long delayConnectWsServiceTime;

        public boolean isNotConnectWsService() {
            return notConnectWsService;
        }

        public boolean isDelayConnectWsService() {
            return delayConnectWsService;
        }

        public long getDelayConnectWsServiceTime() {
            return delayConnectWsServiceTime;
        }
    }
}
