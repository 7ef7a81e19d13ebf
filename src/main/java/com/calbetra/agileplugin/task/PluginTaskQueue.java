package com.calbetra.agileplugin.task;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 每个插件一个串行队列，同一插件的安装和监听按提交顺序执行
 */
public class PluginTaskQueue {
    private static final ConcurrentHashMap<String, ExecutorService> queues = new ConcurrentHashMap<>();

    public static void post(final String pluginName, Runnable task) {
        ExecutorService queue = queues.get(pluginName);
        if (queue == null) {
            queue = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "APlugin-" + pluginName);
                    thread.setDaemon(true);
                    return thread;
                }
            });
            ExecutorService old = queues.putIfAbsent(pluginName, queue);
            if (old != null) {
                queue.shutdown();
                queue = old;
            }
        }
        queue.execute(task);
    }
}
