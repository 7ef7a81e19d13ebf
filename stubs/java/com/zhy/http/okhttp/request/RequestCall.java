/*
 * Stand-in for okhttputils' RequestCall (see OkHttpUtils): runs the request on okhttp3's dispatcher.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public void execute(final StringCallback callback) {
        final Call call = OkHttpUtils.getClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, final IOException e) {
                OkHttpUtils.runOnMain(() -> callback.onError(call, e, 0));
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                final int code = response.code();
                final String body = response.body() == null ? "" : response.body().string();
                if (response.isSuccessful()) {
                    OkHttpUtils.runOnMain(() -> callback.onResponse(body, 0));
                } else {
                    OkHttpUtils.runOnMain(() -> callback.onError(call, new IOException("request failed, response's code is : " + code), 0));
                }
            }
        });
    }
}
