/*
 * Contract for requesting a URL with optional parameters and reporting either a response or an
 * error to a callback.
 */
package com.calbetra.agileplugin.download;

import java.util.Map;

public interface HttpRequester {
    void request(String url, Map<String, String> parameters, ResponseCallback callback);

    interface ResponseCallback {
        void onResponse(HttpResponse2 response);

        void onError(Exception e);
    }
}
