package com.alibaba.cloudgame.base.analytics;

import android.content.Context;

import com.alibaba.cloudgame.base.analytics.impl.sls.CGSLSAnalyticsService;
import com.alibaba.cloudgame.base.utils.NetworkUtil2;
import com.alibaba.cloudgame.paassdk.BuildConfig;
import com.alibaba.cloudgame.util.AppUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 埋点服务基类，默认实现为 SLS 上报
 */
public abstract class CGAnalyticsService {
    private static CGAnalyticsService sInstance;

    protected Context mContext;
    protected OnInitListener mOnInitListener;
    protected String mAppVersion;
    protected String mBizId;
    protected String mSdkVersion = BuildConfig.VERSION_NAME;
    protected String mPluginVersion;
    protected String mUtdid;
    protected String mAccessKey;
    protected String mGameId;
    protected String mGameVersionId;
    protected String mGameType;
    protected String mGuid;
    protected String mVmId;
    protected String mInstanceId;
    protected String mContainerId;
    protected String mGameISV;

    private long mTimestampOffset;
    // 每条链路(chainType)一个 chainId
    private final Map<String, String> mChainIds = new HashMap<>();

    public static synchronized CGAnalyticsService getInstance() {
        if (sInstance == null) {
            sInstance = new CGSLSAnalyticsService();
        }
        return sInstance;
    }

    public void init(Context context, String accessKey, String appKey, String gameId, String utdid, OnInitListener onInitListener) {
        mContext = context.getApplicationContext();
        mAccessKey = accessKey;
        mBizId = appKey;
        mGameId = gameId;
        mUtdid = utdid;
        mOnInitListener = onInitListener;
        mAppVersion = AppUtil.getVersionName(mContext);
    }

    public abstract void commitEvent(String module, String phase, Map<String, Object> params);

    public void clearCache() {
        synchronized (mChainIds) {
            mChainIds.clear();
        }
    }

    public Map<String, Object> getGloabalNormalArgs() {
        Map<String, Object> args = new HashMap<>();
        args.put("sdkVersion", mSdkVersion);
        args.put("appVersion", mAppVersion);
        args.put("appKey", mBizId);
        args.put("utdid", mUtdid);
        args.put("gameId", mGameId);
        return args;
    }

    public Map<String, Object> getNormalArgs(String chainType) {
        Map<String, Object> args = getGloabalNormalArgs();
        args.put("chainType", chainType);
        args.put("chainId", getChainId(chainType));
        args.put("timestamp_offset", mTimestampOffset);
        return args;
    }

    public String getChainId(String chainType) {
        synchronized (mChainIds) {
            String chainId = mChainIds.get(chainType);
            if (chainId == null) {
                chainId = getGenerateRequestId();
                mChainIds.put(chainType, chainId);
            }
            return chainId;
        }
    }

    public long getTimestampOffset() {
        return mTimestampOffset;
    }

    public void setTimestampOffset(long offset) {
        mTimestampOffset = offset;
    }

    public String getGenerateRequestId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public boolean isNetworkConnectedWithoutPing() {
        return NetworkUtil2.isNetworkConnectedWithoutPing(mContext);
    }

    public interface OnInitListener {
        void onInitSuccess();

        void onInitFailed(int code, String msg);
    }
}
