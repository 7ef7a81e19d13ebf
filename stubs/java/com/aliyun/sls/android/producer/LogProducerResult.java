/*
 * Stand-in for the Aliyun SLS log producer (not served): the results the SDK tells apart.
 */
package com.aliyun.sls.android.producer;

public enum LogProducerResult {
    LOG_PRODUCER_OK,
    LOG_PRODUCER_PARAMETERS_INVALID,
    LOG_PRODUCER_SEND_UNAUTHORIZED;

    public static LogProducerResult fromInt(int code) {
        return values()[code];
    }
}
