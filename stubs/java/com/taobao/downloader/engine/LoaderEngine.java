/*
 * Stand-in for the Taobao downloader (not served): a queue that runs its downloads one at a time on its own
 * thread, each through a new instance of the configured INetConnection class (GET, with the configured timeouts
 * and retries), into cachePath/name; a request with useCache whose file is there completes from disk.
 */
package com.taobao.downloader.engine;

import com.taobao.downloader.api.QueueConfig;
import com.taobao.downloader.api.Request;
import com.taobao.downloader.inner.INetConnection;
import com.taobao.downloader.util.LoaderUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoaderEngine {
    public static final int DEFAULT_BUFFER_SIZE = 8 * 1024;

    private final QueueConfig config;
    private final ExecutorService thread = Executors.newSingleThreadExecutor();

    public LoaderEngine(QueueConfig config) {
        this.config = config;
    }

    public void add(final Request request) {
        thread.execute(new Runnable() {
            @Override
            public void run() {
                load(request);
            }
        });
    }

    private void load(Request request) {
        File file = new File(request.cachePath, request.name);
        request.listener.onStart();
        if (request.useCache && file.isFile()) {
            request.listener.onCompleted(true, file.length(), file.getAbsolutePath());
            return;
        }
        int tries = 1 + config.retryPolicy.getRetryCount();
        int code = -1;
        String message = "";
        for (int i = 0; i < tries; i++) {
            INetConnection connection = null;
            FileOutputStream out = null;
            try {
                connection = config.netConnection.newInstance();
                connection.openConnection("GET", request.url, config.retryPolicy.getConnectTimeout(), config.retryPolicy.getReadTimeout(), true);
                connection.connect();
                code = connection.getResponseCode();
                if (code != 200) {
                    message = "http code " + code;
                    continue;
                }
                String length = connection.getHeaderField("Content-Length");
                long total = length == null ? -1 : Long.parseLong(length);
                file.getParentFile().mkdirs();
                out = new FileOutputStream(file);
                byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
                long current = 0;
                int n;
                while ((n = connection.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    request.listener.onProgress(current, total);
                }
                out.close();
                request.listener.onCompleted(false, current, file.getAbsolutePath());
                return;
            } catch (Exception e) {
                code = -1;
                message = String.valueOf(e);
            } finally {
                LoaderUtil.close(out);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        file.delete();
        request.listener.onError(code, message);
    }
}
