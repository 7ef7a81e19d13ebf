/*
 * Stand-in for the Aliyun SLS log producer and the SLS service it sends to (not served): addLog keeps each log it
 * is given (LOGS); a config without an endpoint, project, logstore and credentials gets SEND_UNAUTHORIZED through
 * the callback, as SLS would answer, and OK otherwise.
 */
package com.aliyun.sls.android.producer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogProducerClient {
    public static final List<Log> LOGS = Collections.synchronizedList(new ArrayList<Log>());

    private final LogProducerConfig config;
    private final LogProducerCallback callback;

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        if (config == null) {
            throw new LogProducerException("no config");
        }
        this.config = config;
        this.callback = callback;
    }

    public LogProducerResult addLog(Log log) {
        LOGS.add(log);
        boolean authorized = true;
        for (String name : new String[]{"endpoint", "project", "logstore", "accessKeyId", "accessKeySecret"}) {
            authorized &= !config.get(name).isEmpty();
        }
        if (callback != null) {
            LogProducerResult result = authorized ? LogProducerResult.LOG_PRODUCER_OK : LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED;
            callback.onCall(result.ordinal(), "", authorized ? "" : "unauthorized", 0, 0);
        }
        return LogProducerResult.LOG_PRODUCER_OK;
    }
}
