package com.privilin.hmcp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.eldero.cas.utils.LogUtils;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.utils.CountlyUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The SDK: init against the SaaS with the app's access key id and channel, which makes INIT_SUCCESS true and
 * gives the resolutions and the render type; then the cloud id of the play in progress.
 * The SaaS address is the system property hmcp.saas.url (default DEFAULT_SAAS_URL).
 */
public class HmcpManager {
    private static final String TAG = "HmcpManager";
    public static final String ACCESS_KEY_ID = "accessKeyId";
    public static final String CHANNEL_ID = "channelId";
    public static final String DEFAULT_SAAS_URL = "https://saas.privilin.com";
    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    public static boolean INIT_SUCCESS = false;
    private static final HmcpManager INSTANCE = new HmcpManager();
    private static volatile boolean sSpeedTesting;

    public List<String> surfaceTypeList = new ArrayList<>();
    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Bundle mInitBundle;
    private Context mContext;
    private String mAccessKeyId;
    private String mChannelId;
    private List<ResolutionInfo> mResolutionDatas;
    private String mCloudId = "";
    private String mStreamType = "WEBRTC";
    private int mVideoViewType = 1;
    private volatile boolean mNetDiagnosing;

    public interface OnNetDiagnoseListener {
        void onResult(String result);
    }

    public static HmcpManager getInstance() {
        return INSTANCE;
    }

    public static String getSaasUrl() {
        return System.getProperty("hmcp.saas.url", DEFAULT_SAAS_URL);
    }

    public void init(Bundle bundle, Context context, final OnInitCallBackListener listener) {
        mInitBundle = bundle;
        mContext = context.getApplicationContext();
        mAccessKeyId = bundle.getString(ACCESS_KEY_ID);
        mChannelId = bundle.getString(CHANNEL_ID);
        if (TextUtils.isEmpty(mAccessKeyId)) {
            INIT_SUCCESS = false;
            listener.fail("accessKeyId is empty");
            return;
        }
        JSONObject body = new JSONObject();
        body.put("accessKeyId", mAccessKeyId);
        body.put("channelId", mChannelId);
        body.put("packageName", mContext.getPackageName());
        post("/init", body, new SaasCallback() {
            @Override
            public void onResult(JSONObject data, String error) {
                if (error != null) {
                    INIT_SUCCESS = false;
                    CountlyUtil.recordErrorEvent("init failed: " + error);
                    listener.fail(error);
                    return;
                }
                mResolutionDatas = JSON.parseArray(String.valueOf(data.getJSONArray("resolutions")), ResolutionInfo.class);
                if (data.containsKey("surfaceTypeList")) {
                    surfaceTypeList = data.getJSONArray("surfaceTypeList").toJavaList(String.class);
                }
                if (data.containsKey("videoViewType")) {
                    mVideoViewType = data.getIntValue("videoViewType");
                }
                String countlyUrl = data.getString("countlyUrl");
                if (!TextUtils.isEmpty(countlyUrl)) {
                    CountlyUtil.httpCountly = new CountlyUtil.HttpCountly(countlyUrl);
                }
                CountlyUtil.mAccessKey = mAccessKeyId;
                INIT_SUCCESS = true;
                listener.success();
            }
        });
    }

    /**
     * Inits again with the app's last init bundle.
     */
    public void init(Context context, OnInitCallBackListener listener) {
        if (mInitBundle == null) {
            listener.fail("HmcpManager was never initialized");
            return;
        }
        init(mInitBundle, context, listener);
    }

    public interface SaasCallback {
        /**
         * On the main thread: the reply's data, or the error ("code:msg") and null data.
         */
        void onResult(JSONObject data, String error);
    }

    /**
     * POSTs a JSON body to the SaaS; it answers {"code":0,"msg","data"}, another code being an error.
     */
    public void post(String path, JSONObject body, final SaasCallback callback) {
        Request request;
        try {
            request = new Request.Builder().url(getSaasUrl() + path)
                    .post(RequestBody.create(JSON_TYPE, body.toJSONString())).build();
        } catch (IllegalArgumentException e) {
            callback.onResult(null, "-1:" + e.getMessage());
            return;
        }
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, "-1:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body() != null ? response.body().string() : "";
                try {
                    JSONObject json = JSON.parseObject(text);
                    if (json != null && json.getIntValue("code") == 0) {
                        JSONObject data = json.getJSONObject("data");
                        deliver(callback, data != null ? data : new JSONObject(), null);
                    } else {
                        deliver(callback, null, json == null ? response.code() + ":" : json.getIntValue("code") + ":" + json.getString("msg"));
                    }
                } catch (RuntimeException e) {
                    deliver(callback, null, response.code() + ":" + e.getMessage());
                }
            }
        });
    }

    private void deliver(final SaasCallback callback, final JSONObject data, final String error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(data, error);
            }
        });
    }

    public String getAccessKeyId() {
        return mAccessKeyId;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public List<ResolutionInfo> getResolutionDatas() {
        return mResolutionDatas;
    }

    public void setResolutionDatas(List<ResolutionInfo> resolutionDatas, String streamType) {
        if (resolutionDatas != null) {
            mResolutionDatas = resolutionDatas;
        }
        mStreamType = streamType;
    }

    public String getCloudId() {
        return mCloudId;
    }

    public void setCloudId(String cloudId) {
        mCloudId = cloudId == null ? "" : cloudId;
    }

    /**
     * @return the render the init gave: 1 surface view, 2 texture view
     */
    public int getVideoViewType(Context context) {
        return mVideoViewType;
    }

    public boolean isRtcStream() {
        return "WEBRTC".equals(mStreamType);
    }

    public static boolean isSpeedTesting() {
        return sSpeedTesting;
    }

    public void stopSpeedTesting() {
        sSpeedTesting = false;
    }

    /**
     * The SDK preloads no adverts: nothing to stop.
     */
    public void stopAdvertDownload() {
    }

    /**
     * Tries the host count times on a thread and reports the reachable count (event 12090).
     */
    public void doNetPing(final String host, final int count, int size, final OnNetDiagnoseListener listener) {
        if (TextUtils.isEmpty(host) || count <= 0) {
            return;
        }
        mNetDiagnosing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int reached = 0;
                for (int i = 0; i < count && mNetDiagnosing; i++) {
                    try {
                        if (InetAddress.getByName(host).isReachable(1000)) {
                            reached++;
                        }
                    } catch (IOException e) {
                        LogUtils.e(TAG, "ping " + host + ": " + e);
                    }
                }
                String result = host + ":" + reached + "/" + count;
                CountlyUtil.recordEvent("12090", result);
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        }, "hmcp-ping").start();
    }

    /**
     * Reports whether the stream host resolves and answers (event 12091).
     */
    public void doTraceRoute(Context context, String url, int times, OnNetDiagnoseListener listener) {
        if (TextUtils.isEmpty(url) || times <= 0) {
            return;
        }
        try {
            doNetPing(URI.create(url).getHost(), times, 0, listener);
        } catch (IllegalArgumentException e) {
            CountlyUtil.recordEvent("12091", url + ":" + e.getMessage());
        }
    }

    public void stopNetPing() {
        mNetDiagnosing = false;
    }

    public void stopTraceRoute() {
        mNetDiagnosing = false;
    }
}
