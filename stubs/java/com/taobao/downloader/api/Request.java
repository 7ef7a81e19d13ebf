/*
 * Stand-in for the Taobao downloader (not served): one download, saved as cachePath/name.
 */
package com.taobao.downloader.api;

import com.taobao.downloader.inner.IEnLoaderListener;

public class Request {
    public enum Priority { IMMEDIATE }

    public enum Network { MOBILE }

    public String url;
    public boolean useCache;
    public Priority priority;
    public String name;
    public String cachePath;
    public Network network;
    public IEnLoaderListener listener;

    public static class Build {
        private final Request request = new Request();

        public Build setUrl(String url) {
            request.url = url;
            return this;
        }

        public Build setUseCache(boolean useCache) {
            request.useCache = useCache;
            return this;
        }

        public Build setPriority(Priority priority) {
            request.priority = priority;
            return this;
        }

        public Build setName(String name) {
            request.name = name;
            return this;
        }

        public Build setCachePath(String cachePath) {
            request.cachePath = cachePath;
            return this;
        }

        public Build setNetwork(Network network) {
            request.network = network;
            return this;
        }

        public Build setListener(IEnLoaderListener listener) {
            request.listener = listener;
            return this;
        }

        public Request build() {
            return request;
        }
    }
}
