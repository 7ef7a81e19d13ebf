package com.alibaba.cloudgame.base.analytics.impl.sls;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.cloudgame.base.analytics.CGAnalyticsService;
import com.alibaba.cloudgame.base.global.CGConfig;
import com.alibaba.cloudgame.base.global.DeviceInfo;
import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.base.utils.StorageTools;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.model.CGHttpCallBack;
import com.alibaba.cloudgame.service.model.CGHttpRequest;
import com.alibaba.cloudgame.service.model.CGHttpResponse;
import com.alibaba.cloudgame.service.model.CGServiceClusterType;
import com.alibaba.cloudgame.service.protocol.CGHttpRequestProtocol;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CGSLSAnalyticsService extends CGAnalyticsService {
    private String TAG = "CGSLSAnalyticsService";

    private LogProducerConfig producerConfig = null;
    private LogProducerClient producerClient = null;
    private CGSLSConfigObject configObject;
    private Map<String, String> pendingFields;
    private DeviceInfo clientInfo;
    private boolean refreshingToken;
    private boolean hasInit;

    @Override
    public void init(Context context,
                     String accessKey,
                     String appKey,
                     String gameId,
                     String utdid,
                     OnInitListener onInitListener) {
        super.init(context, accessKey, appKey, gameId, utdid, onInitListener);
        LogUtil.e(TAG, "CGSLSAnalyticsService init");
        initProducer();
        this.pendingFields = new ConcurrentHashMap<>();
        clientInfo = new DeviceInfo(context);
        configObject = new CGSLSConfigObject(this.mContext);
        LogUtil.e(TAG, "local LogConfigInfo : " + configObject.toString());
        if (configObject == null || TextUtils.isEmpty(configObject.logProject) || TextUtils.isEmpty(configObject.logStore) ||
            TextUtils.isEmpty(configObject.accessKeyId) || TextUtils.isEmpty(configObject.accessKeySecret) ||
            TextUtils.isEmpty(configObject.token) || configObject.isExpired()) {
            LogUtil.e(TAG, "remote refresh token");
            refreshToken();
        } else {
            LogUtil.e(TAG, "local LogConfigInfo : " + configObject.toString());
            applyConfig();
            if (!hasInit && this.mOnInitListener != null) {
                LogUtil.e(TAG, "local LogConfigInfo init success ! ");
                hasInit = true;
                this.mOnInitListener.onInitSuccess();
            }
        }
    }

    private void initProducer() {
        try {
            producerConfig = new LogProducerConfig(this.mContext);
            producerConfig.setTopic("paas_sdk_android");
            producerConfig.addTag("paas_sdk", "android");
            producerConfig.setPacketLogBytes(1024 * 1024);
            // 每个日志数据包的最大日志条数
            producerConfig.setPacketLogCount(1024);
            // 单个日志数据包的发送超时时间，单位：ms
            producerConfig.setPacketTimeout(3000);
            // 日志生产者内存中可保留的日志总大小限制
            producerConfig.setMaxBufferLimit(64 * 1024 * 1024);
            // 日志数据包发送线程池的线程数量
            producerConfig.setSendThreadCount(1);
            // 设置是否打开持久化缓存功能
            producerConfig.setPersistent(1);
            // 如果持久化，日志在本地存在的缓存文件路径
            producerConfig.setPersistentFilePath(this.mContext.getFilesDir() + "/log.dat");
            // 设置是否持久化缓存每次写入，保证可靠性
            producerConfig.setPersistentForceFlush(1);
            // 持久化的缓存文件最大数量
            producerConfig.setPersistentMaxFileCount(10);
            // 缓存文件的大小限制，单位：字节
            producerConfig.setPersistentMaxFileSize(1024 * 1024);
            // 本地持久化存储日志条数限制
            producerConfig.setPersistentMaxLogCount(64 * 1024);
            // 连接超时，单位：s
            producerConfig.setConnectTimeoutSec(10);
            // 发送超时，单位：s
            producerConfig.setSendTimeoutSec(15);
            // 销毁producer时等待数据发送完成的缓冲时间,单位：s 避免进程退出时有日志还未发送
            producerConfig.setDestroyFlusherWaitSec(2);
            // 销毁producer时等待数据发送完成的sender时间 ，单位：s
            producerConfig.setDestroySenderWaitSec(2);
            // 压缩的方法
            producerConfig.setCompressType(1);
            // NTP时间偏移
            producerConfig.setNtpTimeOffset(3);
            // 本地存储日志的有效期，单位：s
            producerConfig.setMaxLogDelayTime(7 * 24 * 3600);
            // 是否删除本地有效期已过的日志
            producerConfig.setDropDelayLog(0);
            // 是否删除授权失败的日志
            producerConfig.setDropUnauthorizedLog(0);
            // 发送结果的回调处理
            producerClient = new LogProducerClient(producerConfig, new LogProducerCallback() {
                @Override
                public void onCall(int resultCode, String reqId,
                                   String errorMessage, int rawSize,
                                   int compressedSize) {
                    LogProducerResult result = LogProducerResult.fromInt(resultCode);
                    switch (result) {
                        case LOG_PRODUCER_OK:
                            break;
                        case LOG_PRODUCER_PARAMETERS_INVALID:
                        case LOG_PRODUCER_SEND_UNAUTHORIZED:
                            LogUtil.e(TAG, "send unauthorized!");
                            CGSLSAnalyticsService.this.refreshToken();
                            break;
                        default:
                            String err = resultCode + ":" + errorMessage;
                            LogUtil.e(TAG, " result ： " + err);
                    }
                }
            });
        } catch (LogProducerException e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    private void applyConfig() {
        producerConfig.resetSecurityToken(configObject.accessKeyId, configObject.accessKeySecret, configObject.token);
        producerConfig.setEndpoint(configObject.logEndpoint);
        producerConfig.setProject(configObject.logProject);
        producerConfig.setLogstore(configObject.logStore);
    }

    private void reset() {
        // 清空上报地址与凭证
        producerConfig.setEndpoint("");
        producerConfig.setProject("");
        producerConfig.setLogstore("");
        producerConfig.setAccessKeyId("");
        producerConfig.setAccessKeySecret("");
    }

    private void refreshToken() {
        LogUtil.e(TAG, "remote logConfig thread : " + Thread.currentThread().getId() + " isRefreshingToken : " + refreshingToken);
        try {
            refreshingToken = true;
            CGHttpRequestProtocol httpRequest = CloudGameService.getService(CGHttpRequestProtocol.class);
            if (httpRequest != null) {
                Map<String, Object> parameter = new HashMap<>();
                CGHttpRequest request = new CGHttpRequest();

                if (CGConfig.getInstance().getServiceClusterType().equals(CGServiceClusterType.CLUSTER_VERSION_2)) {
                    request.apiName = "getSlsConfig";
                } else {
                    request.apiName = "emas.cloudgame.gaming.cgconfig.sls.querytoken";
                }
                request.version = "1.0";
                request.parameters = parameter;
                request.method = "POST";
                request.needSendErrorEvent = true;
                request.chainType = "0";

                httpRequest.asyncRequest(request, new CGHttpCallBack() {
                    @Override
                    public void callBack(CGHttpResponse result) {
                        if (result != null) {
                            // 返回内容含凭证，不输出
                            LogUtil.e(TAG, "remote logConfig received");
                            try {
                                CGSLSConfigObject tempLogConfig = null;
                                if (CGConfig.getInstance().getServiceClusterType().equals(CGServiceClusterType.CLUSTER_VERSION_2)) {
                                    JSONObject jsonObject = JSONObject.parseObject(result.dataJson);
                                    if (jsonObject != null) {
                                        tempLogConfig = JSONObject.parseObject(jsonObject.getString("model"), CGSLSConfigObject.class);
                                    }
                                } else {
                                    tempLogConfig = JSONObject.parseObject(result.dataJson, CGSLSConfigObject.class);
                                }
                                if (tempLogConfig != null) {
                                    configObject = tempLogConfig;
                                    saveConfig();
                                    if (!hasInit && mOnInitListener != null) {
                                        LogUtil.e(TAG, "remote LogConfigInfo success ! ");
                                        hasInit = true;
                                        mOnInitListener.onInitSuccess();
                                    }
                                } else if (mOnInitListener != null) {
                                    mOnInitListener.onInitFailed(-1, "config data is null");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (mOnInitListener != null) {
                                    mOnInitListener.onInitFailed(-2, "data exception");
                                }
                            }
                        } else {
                            LogUtil.e(TAG, "response result is null");
                            if (mOnInitListener != null) {
                                mOnInitListener.onInitFailed(-3, "data is null");
                            }
                        }
                        refreshingToken = false;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveConfig() {
        StorageTools.savePreference(this.mContext, "token", configObject.token);
        StorageTools.savePreference(this.mContext, "access_id", configObject.accessKeyId);
        StorageTools.savePreference(this.mContext, "access_key", configObject.accessKeySecret);
        StorageTools.savePreference(this.mContext, "end_point", configObject.logEndpoint);
        StorageTools.savePreference(this.mContext, "project", configObject.logProject);
        StorageTools.savePreference(this.mContext, "log_store", configObject.logStore);
        StorageTools.savePreference(this.mContext, "biz_sig", configObject.bizSig);
        StorageTools.savePreference(this.mContext, "currentTime", Long.toString(configObject.currentTime));
        StorageTools.savePreference(this.mContext, "expireTime", Long.toString(configObject.expireTime));
        applyConfig();
    }

    private void addVersionInfo() {
        if (!TextUtils.isEmpty(this.mSdkVersion)) {
            putField("sdk_version", this.mSdkVersion);
        }
        if (!TextUtils.isEmpty(this.mAppVersion)) {
            putField("app_version", this.mAppVersion);
        }
        if (!TextUtils.isEmpty(this.mPluginVersion)) {
            putField("plugin_version", this.mPluginVersion);
        }
        if (!TextUtils.isEmpty(this.mUtdid)) {
            putField("utdid", this.mUtdid);
        }
    }

    private void addClientInfo() {
        if (clientInfo != null && clientInfo.deviceInfo != null) {
            for (String keyHeader : this.clientInfo.deviceInfo.keySet()) {
                Object value = clientInfo.deviceInfo.get(keyHeader);
                if (value instanceof String) {
                    putField(keyHeader, (String)value);
                } else if (value instanceof Map) {
                    putField(keyHeader, JSON.toJSONString(value));
                }
            }
            putField("carrier", clientInfo.getCarrier(this.mContext));
        }
    }

    private void addEventFields(String module, String phase, Map<String, Object> params) {
        if (configObject != null) {
            putField("biz_sign", configObject.bizSig);
            putField("token", configObject.token);
        }
        putField("access_key", this.mAccessKey);
        putField("game_id", this.mGameId);
        putField("game_version_id", this.mGameVersionId);
        putField("game_type", this.mGameType);
        putField("guid", this.mGuid);
        putField("vm_id", this.mVmId);
        putField("instance_id", this.mInstanceId);
        putField("container_id", this.mContainerId);
        putField("game_isv", this.mGameISV);
        putField("module", module);
        putField("phase", phase);
        putField("local_timestamp", Long.toString(System.currentTimeMillis()));
        if (params != null) {
            copyArg("isp", "isp", params);
            copyArg("event", "event", params);
            copyArg("entity", "entity", params);
            copyArg("chain_type", "chainType", params);
            copyArg("chain_id", "chainId", params);
            copyArg("game_session", "gameSession", params);
            copyArg("region_id", "regionId", params);
            copyArg("isv_sdk_version", "ISV_SDK_VERSION_NAME", params);
            copyArg("timestamp_offset", "timestamp_offset", params);
            copyArg("game_session", "gameSession", params);
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry != null) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (value instanceof String) {
                        putField(key, (String)value);
                    } else if (value instanceof Map) {
                        putField(key, JSON.toJSONString(value));
                    }
                }
            }
        }
    }

    private void putField(String key, String value) {
        if (this.pendingFields != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            this.pendingFields.put(key, value);
        }
    }

    private void copyArg(String to, String from, Map<String, Object> params) {
        if (params != null && params.containsKey("args")) {
            Object temp = params.get("args");
            if (temp instanceof Map) {
                Map<String, Object> args = (Map<String, Object>)temp;
                if (args != null && args.containsKey(from)) {
                    putField(to, String.valueOf(args.get(from)));
                }
            }
        }
    }

    @Override
    public void clearCache() {
        super.clearCache();
        StorageTools.savePreference(this.mContext, "token", "");
        StorageTools.savePreference(this.mContext, "access_id", "");
        StorageTools.savePreference(this.mContext, "access_key", "");
        StorageTools.savePreference(this.mContext, "end_point", "");
        StorageTools.savePreference(this.mContext, "project", "");
        StorageTools.savePreference(this.mContext, "log_store", "");
        StorageTools.savePreference(this.mContext, "biz_sig", "");
        StorageTools.savePreference(this.mContext, "currentTime", "");
        StorageTools.savePreference(this.mContext, "expireTime", "");
        this.pendingFields.clear();

    }

    @Override
    public synchronized void commitEvent(String module, String phase, Map<String, Object> params) {
        if (pendingFields == null || producerClient == null) {
            return;
        }
        Log log = new Log();
        pendingFields.clear();
        addVersionInfo();
        addClientInfo();
        addEventFields(module, phase, params);
        for (Map.Entry<String, String> entry : pendingFields.entrySet()) {
            if (entry != null) {
                String key = entry.getKey();
                String value = entry.getValue();
                // 安全令牌不输出到本地日志
                LogUtil.e(TAG, key + " : " + ("token".equals(key) ? "***" : value));
                log.putContent(key, value);
            }
        }
        LogProducerResult res = producerClient.addLog(log);
        LogUtil.e(TAG, "res : " + res);
        if (res != null) {
            LogUtil.e(TAG, "res : " + res.ordinal());
        }
        if (res != null &&
            res.ordinal() != LogProducerResult.LOG_PRODUCER_OK.ordinal()) {
            LogUtil.e(TAG, "LogProducerResult is : " + res.toString());
        } else {
            LogUtil.e(TAG, "LogProducerResult is null");
        }
    }
}
