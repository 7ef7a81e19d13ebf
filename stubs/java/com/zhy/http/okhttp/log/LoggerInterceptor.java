/*
 * Stand-in for okhttputils' LoggerInterceptor: logs each okhttp3 request and, if asked, its response.
 */
package com.zhy.http.okhttp.log;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoggerInterceptor implements Interceptor {
    private final String tag;
    private final boolean showResponse;

    public LoggerInterceptor(String tag, boolean showResponse) {
        this.tag = tag;
        this.showResponse = showResponse;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.i(tag, request.method() + " " + request.url() + " " + request.headers());
        Response response = chain.proceed(request);
        if (showResponse) {
            Log.i(tag, response.code() + " " + response.request().url() + " " + response.headers());
        }
        return response;
    }
}
