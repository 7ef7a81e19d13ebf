/*
 * Collects device details on a background thread, posts them as JSON to the base URL's device
 * collect endpoint and reads a decode type from the reply. doPost does the blocking HTTP exchange
 * and returns the body, or an empty string on any non-200 status or exception, so callers only
 * test for emptiness. On success the decode type is written to CloudAppConfig.DECODE_TYPE and
 * ConfigPrefs and handed to the CallBack on the UI thread. JniHelper.systemLoadLibrary reads that
 * global, so the report must finish before the library is loaded for the type to take effect.
 */
package com.eldero.cas.http;

import android.app.Activity;
import android.text.TextUtils;

import com.eldero.cas.common.CloudAppConfig;
import com.eldero.cas.entity.ReportInfo;
import com.eldero.cas.manager.CloudAppManager;
import com.eldero.cas.utils.DeviceUtil;
import com.eldero.cas.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConfigPrefs;

/**
 * 上报云应用SDK解码类型
 */
public class HttpUtils {

    private static final String TAG = "HttpUtils";

    /**
     * Read timeout in milliseconds for doPost: an unreachable host gives up after the 3000 ms
     * connect timeout below, while each blocking read of the reply may wait up to 5000 ms.
     */
    private static final int TIMEOUT_IN_MILLIONS = 5000;
    private static final int TIMEOUT_CONNECT_MILLIONS = 3000;

    /**
     * json的post请求
     */
    private static String doPost(String httpUrl, String data) {
        // Sends data as the POST body and returns the response body. The result is never null: it
        // stays empty on a non-200 status or when any exception is caught and logged, such as a
        // bad URL, a timeout or a null data whose getBytes throws.
        LogUtils.d(TAG, "doPost data：" + data);
        String result = "";
        HttpURLConnection httpURLConnection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(httpUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            httpURLConnection.setConnectTimeout(TIMEOUT_CONNECT_MILLIONS);
            httpURLConnection.setReadTimeout(TIMEOUT_IN_MILLIONS);
            // 设置是否向httpUrlConnection输出，因为这个是post请求，参数要放在http正文内，因此需要设为true, 默认情况下是false;
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(false);
            // Post 请求不能使用缓存
            // 设置参数
            outputStream = httpURLConnection.getOutputStream();
            // 讲参数写入到输出流中
            outputStream.write(data.getBytes());
            // The body is flushed before getResponseCode, which then waits for the server's reply.
            outputStream.flush();
            // 返回200说明请求成功
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 读服务器返回的内容流，要使用inputStream
                inputStream = httpURLConnection.getInputStream();
                // The reply is collected in 1024-byte chunks until read returns -1 at end of
                // stream, so replies of any length are kept whole.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                baos.close();
                // Bytes are decoded with the platform default charset, the same one getBytes()
                // used to encode the request body.
                result = new String(baos.toByteArray());
                LogUtils.d(TAG, "doPost result：" + result);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.getMessage());
        }
        // Reached on a non-200 status or after an exception, returning the empty string set at the
        // start.
        return result;
    }

    /**
     * Starts a new thread for the whole report, so the caller returns at once. activity is used
     * only to post the success and server-refusal callbacks to its UI thread; the empty URL, empty
     * reply and JSON error callbacks run on the worker thread. callBack may be null. If the reply
     * reports success but has no obj, no callback fires.
     */
    public static void reportDeviceInfo(final Activity activity, final String baseUrl, final CallBack callBack) {
        // ConfigPrefs is built from the manager's context, so setApplicationContext must have run
        // before this call.
        final ConfigPrefs configPrefs = new ConfigPrefs(CloudAppManager.getInstance().getContext());
        LogUtils.d(TAG, "isReportDeviceInfo:" + configPrefs.isReported());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each field comes from DeviceUtil or the manager; sdkVersion is the fixed string
                // returned by getCloudAppVersion.
                ReportInfo info = new ReportInfo();
                info.setDeviceId(DeviceUtil.getIMEI(CloudAppManager.getInstance().getContext()));
                info.setBrand(DeviceUtil.getDeviceBrand());
                info.setModel(DeviceUtil.getDeviceModel());
                info.setReleaseVersion(DeviceUtil.getBuildVersion());
                info.setCpu(DeviceUtil.getDeviceCpuModel());
                info.setMemory(DeviceUtil.getTotalMemorySize(CloudAppManager.getInstance().getContext()));
                info.setSdkVersion(CloudAppManager.getInstance().getCloudAppVersion());

                info.setDeviceId(DeviceUtil.getIMEI(CloudAppManager.getInstance().getContext()));
                info.setCpuMaxFreq(String.valueOf(DeviceUtil.getMaxCpuFreq()));
                info.setCpuCores(String.valueOf(DeviceUtil.getDeviceCPUCores()));
                info.setApiVersion(String.valueOf(DeviceUtil.getBuildLevel()));

                LogUtils.d(TAG, info.toString());
                if (!TextUtils.isEmpty(baseUrl)) {
                    // With base B the request goes to B/device/collect, so a trailing slash in B
                    // gives a double slash. Any transport failure arrives here as an empty string.
                    String result = doPost(baseUrl + "/device/collect", info.toJsonStr());
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            // optBoolean yields false when result is missing or not a boolean,
                            // which takes the failure branch.
                            boolean success = resultObj.optBoolean("result");
                            if (success) {
                                JSONObject obj = resultObj.optJSONObject("obj");
                                if (null != obj) {
                                    // getInt throws JSONException when decodeType is missing or
                                    // not numeric, which lands in the catch below.
                                    final int decodeType = obj.getInt("decodeType");
                                    // A later JniHelper.systemLoadLibrary picks the soft, hardware
                                    // or default library from this shared value.
                                    CloudAppConfig.DECODE_TYPE = decodeType;
                                    LogUtils.i(TAG, "decode type = " + decodeType);
                                    configPrefs.setReported(false);
                                    configPrefs.setDecodeType(decodeType);
                                    // decodeType is final so the UI-thread runnable can capture
                                    // it.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (callBack != null) {
                                                callBack.onSuccess(decodeType);
                                            }
                                        }
                                    });
                                }
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callBack != null) {
                                            callBack.onFailed("http is failed");
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtils.d(TAG, e.getMessage());
                            // This callback and the two below run on the worker thread, unlike the
                            // ones posted through runOnUiThread.
                            if (callBack != null) {
                                callBack.onFailed(e.getMessage());
                            }
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onFailed("result is null");
                        }
                    }
                } else {
                    if (callBack != null) {
                        callBack.onFailed("url is null");
                    }
                }
            }
        }).start();
    }

    /**
     * Result sink for reportDeviceInfo: onSuccess receives the decode type from the reply,
     * onFailed a short reason or the JSON exception message.
     */
    public interface CallBack {
        void onSuccess(int i);

        void onFailed(String reason);
    }
}
