/*
 * Stand-in for the Aliyun SLS log producer (not served): the result of sending logs.
 */
package com.aliyun.sls.android.producer;

public interface LogProducerCallback {
    void onCall(int resultCode, String reqId, String errorMessage, int rawSize, int compressedSize);
}
