/*
 * Stand-in for the HTTP client that a host app hands the plugin framework (Downloader.setHttpClient), as the
 * cloud-game SDK's CGPluginManager does with its own: requests go through okhttp3, a POST of the form parameters
 * when there are any, else a GET. (The framework's default client writes its POST body without setDoOutput(true),
 * which Android's HttpURLConnection allows and the JVM's, under Robolectric, refuses.)
 */
package com.xy51.host;

import com.calbetra.agileplugin.download.HttpRequester;
import com.calbetra.agileplugin.download.HttpResponse2;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HostHttpRequester implements HttpRequester {
    private final OkHttpClient client = new OkHttpClient();

    @Override
    public void request(String url, Map<String, String> parameters, ResponseCallback callback) {
        Request.Builder request = new Request.Builder().url(url);
        if (parameters != null && !parameters.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            request.post(form.build());
        }
        try {
            Response response = client.newCall(request.build()).execute();
            if (response.code() == 200) {
                callback.onResponse(new HttpResponse2(response.body().byteStream(), (int) response.body().contentLength()));
            } else {
                response.close();
                callback.onError(new Exception("access url: " + url + " fail, response code " + response.code()));
            }
        } catch (Exception e) {
            callback.onError(e);
        }
    }
}
