/*
 * Stand-in for the Taobao downloader (not served): a download queue's settings.
 */
package com.taobao.downloader.api;

import com.taobao.downloader.inner.INetConnection;
import com.taobao.downloader.inner.IRetryPolicy;

public class QueueConfig {
    public boolean allowStop;
    public boolean autoResumeLimitReq;
    public Class<? extends INetConnection> netConnection;
    public Request.Network network;
    public IRetryPolicy retryPolicy;

    public static class Build {
        private final QueueConfig config = new QueueConfig();

        public Build setAllowStop(boolean allowStop) {
            config.allowStop = allowStop;
            return this;
        }

        public Build setAutoResumeLimitReq(boolean autoResume) {
            config.autoResumeLimitReq = autoResume;
            return this;
        }

        public Build setNetworkConnection(Class<? extends INetConnection> connection) {
            config.netConnection = connection;
            return this;
        }

        public Build setNetwork(Request.Network network) {
            config.network = network;
            return this;
        }

        public Build setRetryPolicy(IRetryPolicy policy) {
            config.retryPolicy = policy;
            return this;
        }

        public QueueConfig build() {
            return config;
        }
    }
}
