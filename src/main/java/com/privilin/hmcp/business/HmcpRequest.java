package com.privilin.hmcp.business;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.eldero.cas.utils.LogUtils;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.ContronResult;
import com.privilin.hmcp.beans.GetSwitchStreamTypeResult;
import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.ProtoDataGameInfo;
import com.privilin.hmcp.beans.RequestPreCheck;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnGetContronResultListener;
import com.privilin.hmcp.listeners.OnGetSwitchStreamTypeResultListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.listeners.OnUpdataGameUIDListener;
import com.privilin.hmcp.utils.CountlyUtil;
import com.privilin.hmcp.utils.FileDownloadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SaaS client of a play. "/cloudService" gives the cloud instance (cid), the access connection's address,
 * the meta infos and the resolutions; the client then connects the access connection, whose text frames (the
 * SaaS operations, the stream address among them) go to the video view. The other requests (resolution
 * switch, stop, live, control, game uid, stream type) are POSTs of the same kind; their results come back
 * as replies or as operations on the access connection.
 */
public class HmcpRequest {
    private static final String TAG = "HmcpRequest";
    private static final int META_INFO_CODE = 0xFF00FF00;
    private static HmcpRequest sInstance;

    private HmcpRequestManager.OnHmcpSaasRequestListener mListener;
    private HmcpPlayerListener mPlayerListener;
    private IWebSocket mWebSocket;
    private Bundle mBundle;
    private UserInfo mUserInfo;
    private IntentExtraData mExtraData;
    private String mConfigInfo;
    private String mResolutionID;
    private boolean mIsAhead;
    private String mCloudId = "";
    private String mAccessUrl;
    private boolean mCloudIdChange;
    private boolean mTransferOpen;
    private int mReportFrameDelayInterval = -1;
    private boolean mRequesting;
    private boolean mFirstCloudService = true;
    private boolean mAllowConnectAccess = true;
    private FileDownloadUtil mFileDownloadUtil;
    private final ArrayList<String> mNetText = new ArrayList<>();
    public boolean isStopPlay;

    public static synchronized HmcpRequest getInstance(Context context, HmcpRequestManager.OnHmcpSaasRequestListener listener,
                                                       IWebSocket webSocket) {
        if (sInstance == null) {
            sInstance = new HmcpRequest();
        }
        sInstance.mListener = listener;
        sInstance.mWebSocket = webSocket;
        return sInstance;
    }

    /**
     * Asks the SaaS for a cloud instance for the play in the bundle.
     */
    public void requestData(Bundle bundle) {
        mBundle = bundle;
        mFirstCloudService = true;
        mAllowConnectAccess = true;
        getCloudService(0, 0);
    }

    public void getReCloudServiceRequestV2() {
        getCloudService(0, 0);
    }

    public boolean isGetCloudServiceRequestV2Requesting() {
        return mRequesting;
    }

    /**
     * @param queue   1 enters the queue for an instance
     * @param refresh 1 asks for fresh stream addresses of the instance in use
     */
    public void getCloudService(final int queue, final int refresh) {
        if (mBundle == null) {
            return;
        }
        isStopPlay = false;
        mRequesting = true;
        JSONObject body = new JSONObject();
        for (String key : mBundle.keySet()) {
            Object value = mBundle.get(key);
            body.put(key, value instanceof Enum ? ((Enum<?>) value).name() : value);
        }
        body.put("accessKeyId", HmcpManager.getInstance().getAccessKeyId());
        body.put("channelId", HmcpManager.getInstance().getChannelId());
        if (mUserInfo != null) {
            body.put("userId", mUserInfo.userId);
            body.put("userToken", mUserInfo.userToken);
        }
        body.put("configInfo", mConfigInfo);
        body.put("resolutionId", mResolutionID);
        body.put("isAhead", mIsAhead);
        body.put("cid", mCloudId);
        body.put("queue", queue);
        body.put("refresh", refresh);
        body.put("clientISP", HmcpRequestManager.clientISP);
        final long start = System.currentTimeMillis();
        setStartNetData("cloudService", HmcpManager.getSaasUrl(), start);
        HmcpManager.getInstance().post("/cloudService", body, new HmcpManager.SaasCallback() {
            @Override
            public void onResult(JSONObject data, String error) {
                mRequesting = false;
                setResultNetData("cloudService", error == null ? "success" : "fail", error == null ? "" : error, start);
                String newCid = (isStopPlay && error == null && data != null) ? data.getString("cid") : null;
                if (!TextUtils.isEmpty(newCid) && !newCid.equals(mCloudId)) {
                    mCloudId = newCid;
                    stopCloudService();
                }
                if (mListener == null || isStopPlay) {
                    return;
                }
                if (error != null) {
                    CountlyUtil.recordErrorEvent("cloudService failed: " + error);
                    mListener.showRetryPrompt("prompt_hmcp_error", error.split(":")[0], error);
                    return;
                }
                onCloudService(data);
            }
        });
    }

    private void onCloudService(JSONObject data) {
        String cid = data.getString("cid");
        mCloudIdChange = !TextUtils.isEmpty(cid) && !cid.equals(mCloudId);
        mCloudId = cid;
        HmcpManager.getInstance().setCloudId(cid);
        CountlyUtil.mLastCloudID = cid;
        mAccessUrl = data.getString("accessUrl");
        mTransferOpen = data.getBooleanValue("transferOpen");
        if (data.containsKey("reportFrameDelayInterval")) {
            mReportFrameDelayInterval = data.getIntValue("reportFrameDelayInterval");
        }
        String streamType = mBundle.getString("streamType", "WEBRTC");
        Map<String, List<ResolutionInfo>> resolutions = new HashMap<>();
        JSONObject resolutionJson = data.getJSONObject("resolutions");
        if (resolutionJson != null) {
            for (String type : resolutionJson.keySet()) {
                resolutions.put(type, JSON.parseArray(resolutionJson.getString(type), ResolutionInfo.class));
            }
        }
        HmcpManager.getInstance().setResolutionDatas(resolutions.get(streamType), streamType);
        if (data.containsKey("metaInfos")) {
            HashMap<String, String> metaInfos = new HashMap<>();
            JSONObject meta = data.getJSONObject("metaInfos");
            for (String key : meta.keySet()) {
                metaInfos.put(key, meta.getString(key));
            }
            List<TipsInfo> tips = data.containsKey("tips") ? JSON.parseArray(data.getString("tips"), TipsInfo.class) : new ArrayList<TipsInfo>();
            List<IntroImageInfo> images = data.containsKey("images") ? JSON.parseArray(data.getString("images"), IntroImageInfo.class) : new ArrayList<IntroImageInfo>();
            mListener.onReceiveMetaInfos(META_INFO_CODE, metaInfos, tips, resolutions, images);
        }
        String resolutionId = data.getString("resolutionId");
        mResolutionID = resolutionId;
        boolean first = mFirstCloudService;
        mFirstCloudService = false;
        mListener.onGetCloudServiceSuccess(cid, first, resolutionId);
        if (mWebSocket != null && !mWebSocket.isConnect(BaseWebSocketManager.WebSocketType.TYPE_ACCESS)) {
            connect2Access(1, false);
        }
    }

    /**
     * Connects the access connection of the instance.
     *
     * @param type 1: the instance is held; 0: it is not, so the view refreshes its token once connected
     */
    public void connect2Access(final int type, boolean isReconnect) {
        if (!mAllowConnectAccess || mWebSocket == null || TextUtils.isEmpty(mAccessUrl)) {
            LogUtils.i(TAG, "connect2Access refused: allowed=" + mAllowConnectAccess + ", url=" + mAccessUrl);
            return;
        }
        final long start = System.currentTimeMillis();
        setStartNetData("access", mAccessUrl, start);
        mWebSocket.connect2Access(mAccessUrl, new BaseWebSocketManager.SimpleAccessConnectionHandler() {
            @Override
            public void onConnect(boolean isReconnect) {
                setResultNetData("access", "success", "", start);
                if (mListener != null) {
                    mListener.onResponse(type == 0 ? 0 : 1, "");
                }
            }

            @Override
            public void onDisconnect(int code, String reason, boolean notByUser) {
                setResultNetData("access", "fail", code + ":" + reason, start);
                if (notByUser && mListener != null) {
                    mListener.onResponse(-1, code + ":" + reason);
                }
            }

            @Override
            public void onHeartBeatSuccess() {
                if (mListener != null) {
                    mListener.onResponse(2, "");
                }
            }

            @Override
            public void onTextMessage(String payload) {
                if (mListener != null) {
                    mListener.handleMessage(payload);
                }
            }
        });
    }

    public void dis2Access() {
        if (mWebSocket != null) {
            mWebSocket.disconnect2Access();
        }
    }

    public void isAllowConnect2Access(boolean allow) {
        mAllowConnectAccess = allow;
    }

    /**
     * Gives the instance back to the SaaS.
     */
    public void stopCloudService() {
        isStopPlay = true;
        if (TextUtils.isEmpty(mCloudId)) {
            return;
        }
        JSONObject body = new JSONObject();
        body.put("cid", mCloudId);
        body.put("archiveMinSeconds", HmcpRequestManager.mArchiveMinSeconds);
        HmcpManager.getInstance().post("/stop", body, new HmcpManager.SaasCallback() {
            @Override
            public void onResult(JSONObject data, String error) {
                LogUtils.i(TAG, "stopCloudService: " + (error == null ? "ok" : error));
            }
        });
    }

    /**
     * Asks for the stream at another resolution; the new stream comes as operation 5 on the access connection.
     */
    public void switchResolution(final String resolutionId, int type) {
        JSONObject body = new JSONObject();
        body.put("cid", mCloudId);
        body.put("resolutionId", resolutionId);
        body.put("type", type);
        HmcpManager.getInstance().post("/switchResolution", body, new HmcpManager.SaasCallback() {
            @Override
            public void onResult(JSONObject data, String error) {
                if (mListener == null) {
                    return;
                }
                if (error != null) {
                    mListener.onResponse(201, error);
                    return;
                }
                mResolutionID = resolutionId;
                CountlyUtil.mResolutionID = resolutionId;
                mListener.onGetCloudServiceSuccess(mCloudId, false, resolutionId);
            }
        });
    }

    /**
     * Whether a request of this kind (201: resolution switch or queue) may be made now.
     */
    public RequestPreCheck preCheck(int requestType) {
        if (mRequesting) {
            return new RequestPreCheck(false, "request " + requestType + ": a cloud service request is in progress");
        }
        if (TextUtils.isEmpty(mCloudId)) {
            return new RequestPreCheck(false, "request " + requestType + ": no cloud service");
        }
        return new RequestPreCheck(true, "");
    }

    public void speedTest(String url, int testTime, FileDownloadUtil.OnSpeedTestCompletionListener listener) {
        if (mFileDownloadUtil == null) {
            mFileDownloadUtil = new FileDownloadUtil();
        }
        mFileDownloadUtil.speedTest(url, testTime, listener);
    }

    public void requestStartLiving(String cid, String liveCloudId, String cmd, final OnLivingListener listener) {
        JSONObject body = new JSONObject();
        body.put("cid", cid);
        body.put("liveCloudId", liveCloudId);
        body.put("cmd", cmd);
        HmcpManager.getInstance().post("/living/start", body, new HmcpManager.SaasCallback() {
            @Override
            public void onResult(JSONObject data, String error) {
                if (error != null && listener != null) {
                    listener.start(false, error);
                }
            }
        });
    }

    public void requestStopLiving(String cid, String liveId, final OnLivingListener listener) {
        JSONObject body = new JSONObject();
        body.put("cid", cid);
        body.put("liveId", liveId);
        HmcpManager.getInstance().post("/living/stop", body, new HmcpManager.SaasCallback() {
            @Override
            public void onResult(JSONObject data, String error) {
                if (error != null && listener != null) {
                    listener.stop(false, error);
                }
            }
        });
    }

    public void requestPinCode(String cid, final OnContronListener listener) {
        JSONObject body = new JSONObject();
        body.put("cid", cid);
        HmcpManager.getInstance().post("/pinCode", body, new HmcpManager.SaasCallback() {
            @Override
            public void onResult(JSONObject data, String error) {
                if (error != null && listener != null) {
                    listener.pinCodeResult(false, mCloudId, "", error);
                }
            }
        });
    }

    /**
     * Takes over the control of another player's instance with its pin code; the stream then comes as
     * operation 55 on the access connection.
     */
    public void requestContron(String pinCode, String cloudUrl, String platform, boolean exchange,
                               final OnContronListener listener, final OnGetContronResultListener resultListener) {
        JSONObject body = new JSONObject();
        body.put("pinCode", pinCode);
        body.put("cloudUrl", cloudUrl);
        body.put("platform", platform);
        body.put("exchange", exchange);
        body.put("userId", mUserInfo != null ? mUserInfo.userId : "");
        HmcpManager.getInstance().post("/control", body, new HmcpManager.SaasCallback() {
            @Override
            public void onResult(JSONObject data, String error) {
                if (error != null) {
                    if (listener != null) {
                        listener.contronResult(false, error);
                    }
                    return;
                }
                mCloudId = data.getString("cid");
                HmcpManager.getInstance().setCloudId(mCloudId);
                mAccessUrl = data.getString("accessUrl");
                mAllowConnectAccess = true;
                if (resultListener != null) {
                    resultListener.getContronResult(data.toJavaObject(ContronResult.class));
                }
                connect2Access(1, false);
            }
        });
    }

    public void updateGameUID(Bundle bundle, final OnUpdataGameUIDListener listener) {
        JSONObject body = new JSONObject();
        body.put("cid", mCloudId);
        body.put("userId", bundle.getString("userId"));
        body.put("userToken", bundle.getString("userToken"));
        body.put("cToken", bundle.getString("cToken"));
        HmcpManager.getInstance().post("/updateGameUID", body, new HmcpManager.SaasCallback() {
            @Override
            public void onResult(JSONObject data, String error) {
                if (listener == null) {
                    return;
                }
                if (error == null) {
                    listener.success(true);
                } else {
                    listener.fail(error);
                }
            }
        });
    }

    /**
     * Asks for the instance's stream of the other type (RTMP), when WebRTC can't connect.
     */
    public void getSwitchStreamTypeRequest(final OnGetSwitchStreamTypeResultListener listener) {
        JSONObject body = new JSONObject();
        body.put("cid", mCloudId);
        body.put("streamType", "RTMP");
        HmcpManager.getInstance().post("/switchStreamType", body, new HmcpManager.SaasCallback() {
            @Override
            public void onResult(JSONObject data, String error) {
                if (error == null && listener != null) {
                    listener.getSwitchStremTypeResult(data.toJavaObject(GetSwitchStreamTypeResult.class));
                } else {
                    CountlyUtil.recordErrorEvent("switchStreamType failed: " + error);
                }
            }
        });
    }

    public void setStartNetData(String name, String url, long startTime) {
        mNetText.add(name + " " + url + " start");
    }

    public void setResultNetData(String name, String result, String reason, long startTime) {
        mNetText.add(name + " " + result + " " + reason + " " + (System.currentTimeMillis() - startTime) + "ms");
    }

    public ArrayList getNetText() {
        return mNetText;
    }

    public void clearNetText() {
        mNetText.clear();
    }

    public String getCloudId() {
        return mCloudId;
    }

    public String getAccessKeyId() {
        return HmcpManager.getInstance().getAccessKeyId();
    }

    public boolean isCloudIdChange() {
        return mCloudIdChange;
    }

    public ProtoDataGameInfo getProtoDataGameInfo() {
        if (TextUtils.isEmpty(mCloudId)) {
            return null;
        }
        ProtoDataGameInfo info = new ProtoDataGameInfo();
        info.cid = mCloudId;
        return info;
    }

    public int getReportFrameDelayInterval() {
        return mReportFrameDelayInterval;
    }

    public boolean getTransferOpen() {
        return mTransferOpen;
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public void setExtraData(IntentExtraData extraData) {
        mExtraData = extraData;
    }

    public void setConfigInfo(String configInfo) {
        mConfigInfo = configInfo;
    }

    public void setResolutionID(String resolutionID) {
        mResolutionID = resolutionID;
    }

    public void setIsAhead(boolean isAhead) {
        mIsAhead = isAhead;
    }

    public void setmPlayTime(int playTime) {
        if (mBundle != null) {
            mBundle.putInt("playTime", playTime);
        }
    }

    public void setHmcpPlayerListener(HmcpPlayerListener listener) {
        mPlayerListener = listener;
    }

    public void setHmcpSaasRequestListener(HmcpRequestManager.OnHmcpSaasRequestListener listener) {
        mListener = listener;
    }

    public void resetListeners() {
        mListener = null;
        mPlayerListener = null;
    }
}
