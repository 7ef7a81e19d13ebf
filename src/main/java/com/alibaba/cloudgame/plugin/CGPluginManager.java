/*
 * Manages the lifecycle of a fixed set of remotely loaded plugins. It registers each plugin with
 * exclusion and dependency flags, installs every plugin that is not ready through the plugin
 * framework, and reports each install or update outcome to monitoring. Results from dependent
 * plugins feed one aggregated init state, which broadcasts success once five core plugins are
 * ready, or a single failure. The download and HTTP hooks it gives the framework first resolve
 * hosts through an HTTP DNS service, and the answer is cached in shared preferences for one
 * calendar day. A connectivity receiver retries unready plugins when a network comes back, and a
 * main-thread timer broadcasts a failure event if it is not cancelled in time.
 */
package com.alibaba.cloudgame.plugin;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.cloudgame.PluginStatistics;
import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.paassdk.BuildConfig;
import com.alibaba.cloudgame.plugin.download.DownloaderHelper;
import com.alibaba.cloudgame.plugin.httpclient.HttpApi;
import com.alibaba.cloudgame.plugin.httpclient.HttpCallback;
import com.alibaba.cloudgame.plugin.httpclient.HttpResponse2;
import com.alibaba.cloudgame.plugin.network.DnsItem;
import com.alibaba.cloudgame.plugin.network.DnsResponse;
import com.alibaba.cloudgame.plugin.network.ErrorResponse;
import com.alibaba.cloudgame.service.CGTaskExecutorsService;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.event.CGGameEventUtil;
import com.alibaba.cloudgame.service.protocol.CGPaaSListenerProtocol;
import com.alibaba.cloudgame.service.protocol.CGPluginManagerProtocol;
import com.alibaba.cloudgame.util.AppUtil;
import com.alibaba.fastjson.JSONObject;
import com.calbetra.agileplugin.AgilePluginHost;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.InstallListener;
import com.calbetra.agileplugin.PluginInstance;
import com.calbetra.agileplugin.download.Downloader;
import com.calbetra.agileplugin.download.FileDownloader;
import com.calbetra.agileplugin.download.HttpRequester;
import com.calbetra.agileplugin.entity.InstallRecord;
import com.calbetra.agileplugin.entity.PluginStatus;
import com.calbetra.agileplugin.update.PluginUpdater;
import com.calbetra.agileplugin.update.UpdateCallback;
import com.ut.device.UTDevice;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Only one instance exists, built lazily by SingletonHolder the first time initialize() reaches
 * it. Every later initialize() call only replaces the static callback, context and handler id, and
 * returns that same instance.
 */
public class CGPluginManager implements CGPluginManagerProtocol {

    public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    private static final String TAG = "CGPluginManager";

    public static final String TYPE_INIT = "type_init";
    public static final String TYPE_START = "type_start";
    public static final String TYPE_NETWORK_CHANGE = "type_network_change";
    public static final String TYPE_USER = "type_user";

    private static final String DNS_PREFERENCE = "PLUGIN_DNS";

    private static final int DEFAULT_TIMEOUT_MS = 10 * 1000;

    static final String EMAS_PLUGIN = "emas-plugin";
    static final String WL_PLUGIN = "wl-plugin";
    static final String GAMECORE_PLUGIN = "gamecore-plugin";
    static final String JOYSTICK_PLUGIN = "joystick-plugin";
    static final String ACGSE_PLUGIN = "acgse-plugin";
    static final String SCENE_PLUGIN = "com.alibaba.cloudgame.scene.plugin";
    static final String BIZ_HELPER_PLUGIN = "com.alibaba.cloudgame.bizHelperPlugin";

    /**
     * Static because the private constructor reads it. initialize() must assign it before
     * SingletonHolder.INSTANCE is first touched, otherwise construction runs with a null context.
     */
    private static volatile Context mContext;
    private static volatile PluginCallback mPluginCallBack;

    /**
     * Keyed by plugin name. Each value carries the exclusion and dependency flags, readiness,
     * retry count and the listeners currently registered with the framework. Readiness is flipped
     * here by markPluginReady and read by the readiness queries.
     */
    private Map<String, CGPluginDataObj> mPluginDataMap = new HashMap<>();

    /**
     * Used only in the failure branch of updateInitState; when it is null, the listener-service
     * error and the monitor event are both skipped.
     */
    private static String mInitHandlerId;
    /**
     * Guards updateInitState so that only one failure per install round is reported. installPlugin
     * clears it and the failure branch sets it; the success branch leaves it untouched.
     */
    private boolean mInitDone = false;
    /**
     * Set by any install failure, whether or not a retry follows. Once true, getHttpDnsIp stops
     * returning cached IPs. Nothing in this class clears it.
     */
    boolean mHasInitFailure = false;

    private final int MSG_INIT_TIMEOUT = 99;
    /**
     * Delay in milliseconds before the timeout message fires. setInitTimeout only accepts values
     * of at least one second.
     */
    private int mInitTimeout = DEFAULT_TIMEOUT_MS;
    /**
     * Set by startInitTimer; it decides whether an init failure also sends the launch-failed
     * broadcast.
     */
    private boolean mStarted;

    /**
     * Snapshots copied from the plugin data map in updateInitState. Only the first five are
     * combined by isAllPluginReady.
     */
    private boolean mEmasReady = false;
    private boolean mWlReady = false;
    private boolean mGamecoreReady = false;
    private boolean mJoystickReady = false;
    private boolean mAcgseReady = false;
    private boolean mSceneReady = false;
    /**
     * Shared by every plugin and overwritten on each installPlugin call. Reported install times
     * are therefore measured from the most recent install start of any plugin.
     */
    private long mInstallStartTime;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_INIT_TIMEOUT) {
                notifyInitFailed();
            }
        }
    };

    /**
     * Cached HTTP DNS answer, shared by the constructor, both framework hooks and the two lookup
     * methods. When it is null, the next download or request fetches a fresh answer first.
     */
    public DnsResponse mDnsResponse;
    private NetWorkChangeReceiver mNetworkReceiver;
    DownloaderHelper mPluginHelper;

    private CGPluginManager() {
        // 初始化本地dns lookup缓存
        String dns = getPreference(mContext, DNS_PREFERENCE);
        // The cached JSON carries mValidTime, the day it was fetched. If that day differs from
        // today, the cache is dropped so that the first hook call refetches. A parse failure
        // leaves mDnsResponse as whatever parseObject produced, or null.
        if (!TextUtils.isEmpty(dns)) {
            try {
                mDnsResponse = JSONObject.parseObject(dns, DnsResponse.class);
                if (mDnsResponse != null && !mDnsResponse.mValidTime.equals(getCurrentDate())) {
                    // 本地时间变了
                    mDnsResponse = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The DNS cache is loaded before this point so that the hooks installed by initAgilePlugin
        // can use it at once. The plugins are registered before initAgilePlugin because that
        // method ends by iterating the map to install them.
        mPluginHelper = new DownloaderHelper(mContext);
        registerDefaultPlugins();
        initAgilePlugin();
        mNetworkReceiver = new NetWorkChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        // 网络切换监听
        intentFilter.addAction(CONNECTIVITY_CHANGE_ACTION);
        // The receiver is registered last, after the first install round has started. Its first
        // connected event is skipped, so it does not re-trigger that round.
        if (mContext != null) {
            mContext.registerReceiver(mNetworkReceiver, intentFilter);
        }
    }

    /**
     * Runs when MSG_INIT_TIMEOUT fires. It only logs and broadcasts the timeout event; it does not
     * touch mInitDone or any plugin state.
     */
    private void notifyInitFailed() {
        LogUtil.e(TAG, "远程插件未初始化成功");
        CGGameEventUtil.sendACGGameEventBroadcast(mContext, 30
                , "301010"
                , "远程游戏插件包未加载成功"
                , "0");
    }

    /**
     * Restart semantics: any pending timeout is removed before a new one is scheduled, so repeated
     * calls push the deadline forward instead of stacking messages.
     */
    public void startInitTimer() {
        mStarted = true;
        cancelInitTimer();
        mHandler.sendEmptyMessageDelayed(MSG_INIT_TIMEOUT, mInitTimeout);
    }

    public void cancelInitTimer() {
        Handler handler = mHandler;
        if (handler != null) {
            // A null token removes every callback and message queued on this handler, not only
            // MSG_INIT_TIMEOUT.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Writes into the preference file named by DNS_PREFERENCE. commit() writes synchronously on
     * the calling thread. A null context silently skips the write.
     */
    public static void savePreference(Context context, String key, String value) {
        if (context != null) {
            context.getSharedPreferences(DNS_PREFERENCE, Context.MODE_PRIVATE).edit().putString(key, value).commit();
        }
    }

    /**
     * Day-granularity stamp used for DNS cache validity. A value saved today compares equal all
     * day and mismatches from the next day on. The fixed locale keeps the digit format stable
     * across device settings.
     */
    public static String getCurrentDate() {
        Date date = new Date(System.currentTimeMillis()); // 获取当前时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return sdf.format(date);
    }

    /**
     * Returns an empty string for a null context, an empty key or a missing entry. Callers
     * therefore test with TextUtils.isEmpty rather than for null.
     */
    public static String getPreference(Context context, String key) {
        return context != null && !TextUtils.isEmpty(key) ? context.getSharedPreferences(DNS_PREFERENCE, Context.MODE_PRIVATE)
                .getString(key, "") : "";
    }

    /**
     * True only if the acgse-plugin entry exists, is not excluded, and has been marked ready. An
     * empty map returns false.
     */
    public boolean isMobilePluginReady() {
        Map<String, CGPluginDataObj> dataMap = mPluginDataMap;
        if (dataMap != null && !dataMap.isEmpty()) {
            CGPluginDataObj dataobj = mPluginDataMap.get(ACGSE_PLUGIN);
            return dataobj != null && !dataobj.mExcludePlugin && dataobj.mIsPluginReady;
        }
        return false;
    }

    /**
     * The handler id and callback are static, so the values from the latest call apply to every
     * plugin result delivered afterwards.
     */
    public static CGPluginManager initialize(Context context, final PluginCallback callback, String handlerId) {
        mPluginCallBack = callback;
        mContext = context.getApplicationContext();
        mInitHandlerId = handlerId;
        return SingletonHolder.INSTANCE;
    }

    /**
     * 注册默认插件
     */
    private void registerDefaultPlugins() {
        // The second argument marks a plugin as excluded and the third marks it as independent of
        // the aggregated init state. The scene and biz-helper plugins are always independent;
        // emas, gamecore and joystick are always dependent. The biz-helper exclusion uses the
        // negated flag value.
        addPlugin(EMAS_PLUGIN, BuildConfig.FEATURE_FLAG_03.booleanValue(), false);
        addPlugin(WL_PLUGIN, BuildConfig.FEATURE_FLAG_07.booleanValue(), BuildConfig.FEATURE_FLAG_11.booleanValue());
        addPlugin(GAMECORE_PLUGIN, BuildConfig.FEATURE_FLAG_04.booleanValue(), false);
        addPlugin(JOYSTICK_PLUGIN, BuildConfig.FEATURE_FLAG_05.booleanValue(), false);
        addPlugin(ACGSE_PLUGIN, BuildConfig.FEATURE_FLAG_01.booleanValue(), BuildConfig.FEATURE_FLAG_10.booleanValue());
        addPlugin(SCENE_PLUGIN, BuildConfig.FEATURE_FLAG_06.booleanValue(), true);
        addPlugin(BIZ_HELPER_PLUGIN, !BuildConfig.FEATURE_FLAG_09.booleanValue(), true);
    }

    /**
     * A name that already maps to a non-null entry is ignored, so the first registration's flags
     * win.
     */
    private void addPlugin(String pluginName, boolean excluded, boolean notDependent) {
        if (mPluginDataMap.containsKey(pluginName) && mPluginDataMap.get(pluginName) != null) {
            // 重复添加
            return;
        }
        CGPluginDataObj obj = new CGPluginDataObj();
        obj.mPluginName = pluginName;
        obj.mExcludePlugin = excluded;
        obj.mNotDependentPlugin = notDependent;
        mPluginDataMap.put(pluginName, obj);
    }

    /**
     * Order matters here. The host and the plugin info are set up first, the download and HTTP
     * hooks and the update params are installed next, and only then does loadUnReadyPlugin start
     * installs that rely on all of them.
     */
    private void initAgilePlugin() {

        //初始化插件
        AgilePluginHost.init(mContext);
        ClassLoader baseClassLoader = mContext.getClassLoader();
        // The cast requires initialize() to have received a context whose application context is
        // an Application instance.
        AgilePluginManager.instance().initPluginInfo((Application) mContext, baseClassLoader);

        if ("release".contains("debug")) {
            LogUtil.e(TAG, "debug模式，open plugin debug model");
            AgilePluginManager.instance().setDebugMode(false);
        } else {
            LogUtil.e(TAG, "release模式，close plugin debug model");
        }

        // Download hook for the plugin framework. It makes sure a DNS answer has been attempted
        // before handing the download to DownloaderHelper.
        Downloader.setFileDownloader(new FileDownloader() {
            @Override
            public void download(final String url, final String dirPath, final String pluginName, final DownloadListener listener) {
                // With no cached answer, the DNS query runs first, and the download is started
                // from its callback instead of here. The early return prevents a second download.
                if (mDnsResponse == null) {
                    HttpApi.get(System.getProperty("paas.httpdns.url", "http://203.107.1.33") + "/YOUR_ACCOUNT_ID/resolve?host=appdownload.example,appupgrade-a.example,appupgrade-b.example", new HttpCallback.StringCallback2() {
                        @Override
                        public void onSuccess(Object object) {
                            parseDnsResponse((String) object);
                        }

                        @Override
                        public void onFailure(int code, String errorMsg) {
                            // A DNS failure does not block the download; it proceeds with no
                            // resolved address.
                            mPluginHelper.downloadApk(url, dirPath, pluginName, listener);
                        }

                        public void parseDnsResponse(String body) {
                            try {
                                mDnsResponse = JSONObject.parseObject(body, DnsResponse.class);
                                if (mDnsResponse != null) {
                                    mDnsResponse.mValidTime = getCurrentDate();
                                    if (mContext != null) {
                                        savePreference(mContext, DNS_PREFERENCE, JSONObject.toJSONString(mDnsResponse));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The download runs whether the parse succeeded or threw. The parsed
                            // answer, stamped with today's date, is also persisted for the next
                            // process start.
                            mPluginHelper.downloadApk(url, dirPath, pluginName, listener);
                        }
                    });
                    return;
                }
                mPluginHelper.downloadApk(url, dirPath, pluginName, listener);
            }

            @Override
            public int getProgress() {
                return 0;
            }
        });
        // HTTP hook for the plugin framework. It follows the same DNS-first pattern but passes the
        // resolved IP, or an empty string, to requestUrl.
        Downloader.setHttpClient(new HttpRequester() {
            @Override
            public void request(final String url, final Map<String, String> data, final ResponseCallback callback) {
                if (mDnsResponse == null) {
                    HttpApi.get(System.getProperty("paas.httpdns.url", "http://203.107.1.33") + "/YOUR_ACCOUNT_ID/resolve?host=appdownload.example,appupgrade-a.example,appupgrade-b.example", new HttpCallback.StringCallback2() {
                        @Override
                        public void onSuccess(Object object) {
                            parseDnsResponse((String) object);
                        }

                        @Override
                        public void onFailure(int code, String errorMsg) {
                            // On DNS failure the request still goes out, with an empty host IP.
                            requestUrl(url, "", data, callback);
                        }

                        public void parseDnsResponse(String body) {
                            LogUtil.e("CGDownloaderHelper", "onResponse2 =" + body);
                            try {
                                mDnsResponse = JSONObject.parseObject(body, DnsResponse.class);
                                if (mDnsResponse != null) {
                                    mDnsResponse.mValidTime = getCurrentDate();
                                    if (mContext != null) {
                                        savePreference(mContext, DNS_PREFERENCE, JSONObject.toJSONString(mDnsResponse));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // If the DNS body failed to parse, lookupDnsIp may find no answer and
                            // yield an empty string. The request is still sent.
                            requestUrl(url, lookupDnsIp(url), data, callback);
                        }
                    });
                    return;
                }
                requestUrl(url, lookupDnsIp(url), data, callback);
            }
        });
        // The update params are set before loadUnReadyPlugin so that the installs it triggers
        // already carry device and version data.
        initUpdateParams();
        loadUnReadyPlugin(TYPE_INIT);
    }

    /**
     * The global params are set only if every value is built without an exception. Any failure is
     * printed and the updater is left without these params.
     */
    private void initUpdateParams() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("utdid", UTDevice.getUtdid(mContext));
            params.put("appVersion", AppUtil.getVersionName(mContext));
            params.put("reqUpdateProperty", buildUpdateProperty(mContext).toString());
            PluginUpdater.setGlobalParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each value is URL-encoded before being placed in the JSON. The caller then stores the whole
     * object as a string. An exception stops filling at that point but still returns the partial
     * object.
     */
    private JSONObject buildUpdateProperty(Context context) {
        JSONObject property = new JSONObject();
        try {
            property.put("device_model", URLEncoder.encode(Build.MODEL));
            property.put("utdid", UTDevice.getUtdid(mContext));
            property.put("app_package", URLEncoder.encode(context.getPackageName()));
            property.put("package_name", URLEncoder.encode(context.getPackageName()));
            property.put("version_code", URLEncoder.encode(String.valueOf(AppUtil.getVersionCode(mContext))));
            property.put("firmware", URLEncoder.encode(Build.VERSION.RELEASE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return property;
    }

    /**
     * Adapts HttpApi to the framework's callback. The library response is wrapped into the
     * framework's own HttpResponse2 type, which needs the fully qualified name because the two
     * class names clash.
     */
    private void requestUrl(String url, String hostIp, Map<String, String> data, final HttpRequester.ResponseCallback callback) {
        // 有参数时走post，否则走get
        if (data != null && !data.isEmpty()) {
            HttpApi.post(url, hostIp, data, new HttpCallback.ResponseCallback() {
                @Override
                public void onSuccess(Object object) {
                    onResult((HttpResponse2) object);
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    callback.onError(new ErrorResponse(code, errorMsg));
                }

                public void onResult(HttpResponse2 result) {
                    // contentLength is narrowed to int, so lengths above Integer.MAX_VALUE do not
                    // survive this cast intact.
                    callback.onResponse(new com.calbetra.agileplugin.download.HttpResponse2(result.inputStream, (int) result.contentLength));
                }
            });
            return;
        }
        HttpApi.get(url, hostIp, data, new HttpCallback.ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                onResult((HttpResponse2) object);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                callback.onError(new ErrorResponse(code, errorMsg));
            }

            public void onResult(HttpResponse2 result) {
                callback.onResponse(new com.calbetra.agileplugin.download.HttpResponse2(result.inputStream, (int) result.contentLength));
            }
        });
    }

    /**
     * Returns the first IP listed for the URL's host, or an empty string. For example, if a cached
     * entry's host equals the URL host, its ips.get(0) is returned. A malformed URL leaves host
     * empty, which normally matches nothing.
     */
    public String lookupDnsIp(String urlStr) {
        String host = "";
        try {
            host = new URL(urlStr).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        DnsResponse dnsResponse = mDnsResponse;
        if (dnsResponse != null && dnsResponse.dns != null && !mDnsResponse.dns.isEmpty()) {
            for (DnsItem item : mDnsResponse.dns) {
                // The first entry whose host matches decides the result. If that entry has no IPs,
                // an empty string is returned without checking later entries.
                if (item.host.equals(host)) {
                    if (item.ips != null && !item.ips.isEmpty()) {
                        return item.ips.get(0);
                    }
                    return "";
                }
            }
        }
        return "";
    }

    /**
     * 插件初始化失败后不再返回dns缓存的ip
     */
    public String getHttpDnsIp(String urlStr) {
        // Same lookup as lookupDnsIp, but once mHasInitFailure is set it always returns an empty
        // string, so callers fall back to normal resolution.
        if (mHasInitFailure) {
            return "";
        }
        String host = "";
        try {
            host = new URL(urlStr).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        DnsResponse dnsResponse = mDnsResponse;
        if (dnsResponse != null && dnsResponse.dns != null && !mDnsResponse.dns.isEmpty()) {
            for (DnsItem item : mDnsResponse.dns) {
                if (item.host.equals(host)) {
                    if (item.ips != null && !item.ips.isEmpty()) {
                        return item.ips.get(0);
                    }
                    return "";
                }
            }
        }
        return "";
    }

    /**
     * Only the init timer is cancelled here; the plugin state and the network receiver are left as
     * they are.
     */
    public void destroy() {
        cancelInitTimer();
    }

    /**
     * Each call starts a new init round by clearing mInitDone, so a later failure can be reported
     * again. The fresh listeners are registered before install() is called.
     */
    public void installPlugin(final String pluginName, final String loadType) {
        mInitDone = false;
        CGPluginDataObj obj = mPluginDataMap.get(pluginName);
        if (obj == null) {
            mPluginDataMap.put(pluginName, createPluginData(pluginName));
        } else {
            // Listeners from an earlier round are detached from the framework first, so stale
            // callbacks cannot update this entry. The retry count restarts at 1.
            AgilePluginManager.instance().removePluginInitListener(pluginName, obj.mPluginInitListener);
            AgilePluginManager.instance().removePluginUpdateListener(pluginName, obj.mPluginUpdateListener);
            obj.mCurrentInstallCount = 1;
        }
        final CGPluginDataObj dataObj = mPluginDataMap.get(pluginName);
        mInstallStartTime = System.currentTimeMillis();
        InstallListener initListener = new InstallListener() {
            @Override
            public void onInitSuspend(InstallRecord record) {
                // A suspended install is only reported as a failure; readiness, init state and
                // callbacks are unchanged.
                reportInstallFailure(record, dataObj, loadType);
            }

            @Override
            public void onInitSuccess(InstallRecord record) {
                // Readiness is set before updateInitState runs, so the aggregated check already
                // counts this plugin.
                markPluginReady(pluginName);
                reportInstallSuccess(record, dataObj, loadType);
                if (!dataObj.mNotDependentPlugin) {
                    updateInitState(true);
                    if (mPluginCallBack != null) {
                        // The success callback is delivered on the main thread, directly if
                        // already there, otherwise posted to a main-looper handler.
                        boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();
                        Log.e(TAG, "isMainThread:" + isMainThread);
                        if (isMainThread) {
                            mPluginCallBack.onPluginInitSuccess(pluginName);
                            return;
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                mPluginCallBack.onPluginInitSuccess(pluginName);
                            }
                        });
                    }
                }
            }

            @Override
            public void onInitFailure(InstallRecord record) {
                reportInstallFailure(record, dataObj, loadType);
                // This is set even when a retry follows, so one transient failure disables
                // getHttpDnsIp for the rest of the process.
                mHasInitFailure = true;
                // A retry reuses this same listener object and bumps the count that needTryAgain
                // checks. Only when no retry remains does a dependent plugin fail the aggregated
                // init state.
                if (dataObj.needTryAgain()) {
                    dataObj.mCurrentInstallCount++;
                    AgilePluginManager.instance().install(pluginName, this,
                            dataObj.mPluginUpdateListener == null ? new PluginUpdateMonitor(pluginName) : dataObj.mPluginUpdateListener);
                } else if (!dataObj.mNotDependentPlugin) {
                    updateInitState(false);
                }
                // For dependent plugins, the failure callback fires on every failed attempt,
                // retries included, and on the framework's calling thread rather than being
                // posted.
                if (!dataObj.mNotDependentPlugin && mPluginCallBack != null) {
                    mPluginCallBack.onPluginInitFailure(pluginName);
                }
            }
        };
        // The monitor is stored on the plugin entry so that a retry, or the next installPlugin
        // call, can reuse or detach it.
        PluginUpdateMonitor updateListener = new PluginUpdateMonitor(pluginName);
        setPluginUpdateListener(pluginName, updateListener);
        setPluginInitListener(pluginName, initListener);
        AgilePluginManager.instance().install(pluginName, initListener, updateListener);
        PluginStatistics.recordInstall(pluginName);
    }

    /**
     * Missing map or entry is a silent no-op. The same pattern is used by the two listener setters
     * below.
     */
    private void markPluginReady(String pluginName) {
        Map<String, CGPluginDataObj> dataMap = mPluginDataMap;
        if (dataMap == null) {
            return;
        }
        CGPluginDataObj obj = dataMap.get(pluginName);
        if (obj == null) {
            return;
        }
        obj.mIsPluginReady = true;
    }

    private void setPluginInitListener(String pluginName, InstallListener listener) {
        Map<String, CGPluginDataObj> dataMap = mPluginDataMap;
        if (dataMap == null) {
            return;
        }
        CGPluginDataObj obj = dataMap.get(pluginName);
        if (obj == null) {
            return;
        }
        obj.mPluginInitListener = listener;
    }

    private void setPluginUpdateListener(String pluginName, UpdateCallback listener) {
        Map<String, CGPluginDataObj> dataMap = mPluginDataMap;
        if (dataMap == null) {
            return;
        }
        CGPluginDataObj obj = dataMap.get(pluginName);
        if (obj == null) {
            return;
        }
        obj.mPluginUpdateListener = listener;
    }

    /**
     * Entries created on demand keep the CGPluginDataObj defaults for the exclusion and dependency
     * flags.
     */
    private CGPluginDataObj createPluginData(String pluginName) {
        CGPluginDataObj obj = new CGPluginDataObj();
        obj.mPluginName = pluginName;
        return obj;
    }

    /**
     * Builds a failure record for monitoring. Version fields default to "0" when the framework has
     * no plugin instance, and the exception text is empty when the record has none.
     */
    private void reportInstallFailure(InstallRecord record, CGPluginDataObj dataObj, String loadType) {
        int errorCode = record.getErrorCode();
        PluginInstance plugin = AgilePluginManager.instance().getPlugin(dataObj.mPluginName);
        String versionCode = "0";
        String versionName = "0";
        if (plugin != null) {
            versionCode = plugin.getVersionCode();
            versionName = plugin.getVersionName();
        }
        String exception = record.getException() != null ? Log.getStackTraceString(record.getException()) : "";
        CGPluginMonitorObj monitorObj = new CGPluginMonitorObj();
        monitorObj.mPluginName = dataObj.mPluginName;
        monitorObj.mPluginVerCode = versionCode;
        monitorObj.mPluginVerName = versionName;
        // Elapsed time since the shared install start, which may belong to a different plugin's
        // installPlugin call.
        monitorObj.mInstallTime = System.currentTimeMillis() - mInstallStartTime;
        monitorObj.mIsInstallSuccess = false;
        monitorObj.mCurrentInstallCount = dataObj.mCurrentInstallCount;
        monitorObj.mTimeDetail = record.getLog();
        monitorObj.mErrorDetail = "";
        monitorObj.mErrorCode = String.valueOf(errorCode);
        monitorObj.mLoadType = loadType;
        monitorObj.mProcessName = AppUtil.getProcessName(mContext);
        monitorObj.mErrorException = exception;
        monitorObj.mNotDependentPlugin = dataObj.mNotDependentPlugin;
        if (record.getStep() != null) {
            monitorObj.mCurrentStep = record.getStep().name();
        }
        reportMonitor(monitorObj);
    }

    /**
     * Success counterpart of reportInstallFailure, without the error code, exception or step
     * fields.
     */
    private void reportInstallSuccess(InstallRecord record, CGPluginDataObj dataObj, String loadType) {
        PluginInstance plugin = AgilePluginManager.instance().getPlugin(dataObj.mPluginName);
        String versionCode = "0";
        String versionName = "0";
        if (plugin != null) {
            versionCode = plugin.getVersionCode();
            versionName = plugin.getVersionName();
        }
        CGPluginMonitorObj monitorObj = new CGPluginMonitorObj();
        monitorObj.mPluginName = dataObj.mPluginName;
        monitorObj.mPluginVerCode = versionCode;
        monitorObj.mPluginVerName = versionName;
        monitorObj.mInstallTime = System.currentTimeMillis() - mInstallStartTime;
        monitorObj.mIsInstallSuccess = true;
        monitorObj.mCurrentInstallCount = dataObj.mCurrentInstallCount;
        monitorObj.mTimeDetail = record.getLog();
        monitorObj.mLoadType = loadType;
        monitorObj.mProcessName = AppUtil.getProcessName(mContext);
        monitorObj.mNotDependentPlugin = dataObj.mNotDependentPlugin;
        reportMonitor(monitorObj);
    }

    /**
     * Update records carry old and new versions and the error code. mIsUpdateType marks them so
     * that reportMonitor keeps them out of PluginStatistics.
     */
    private void reportUpdateSuccess(PluginStatus record, CGPluginDataObj dataObj, boolean isUpdateType) {
        CGPluginMonitorObj monitorObj = new CGPluginMonitorObj();
        monitorObj.mPluginName = dataObj.mPluginName;
        monitorObj.mProcessName = AppUtil.getProcessName(mContext);
        monitorObj.mNotDependentPlugin = dataObj.mNotDependentPlugin;
        monitorObj.mIsUpdateType = isUpdateType;
        monitorObj.mIsUpdateSuccess = true;
        monitorObj.mUpdateFromVersion = record.oldVersion;
        monitorObj.mUpdateToVersion = record.newVersion;
        monitorObj.mUpdateErrorCode = String.valueOf(record.errorCode);
        reportMonitor(monitorObj);
    }

    private void reportUpdateFailure(PluginStatus record, CGPluginDataObj dataObj, boolean isUpdateType) {
        CGPluginMonitorObj monitorObj = new CGPluginMonitorObj();
        monitorObj.mPluginName = dataObj.mPluginName;
        monitorObj.mProcessName = AppUtil.getProcessName(mContext);
        monitorObj.mNotDependentPlugin = dataObj.mNotDependentPlugin;
        monitorObj.mIsUpdateType = isUpdateType;
        monitorObj.mIsUpdateSuccess = false;
        monitorObj.mUpdateFromVersion = record.oldVersion;
        monitorObj.mUpdateToVersion = record.newVersion;
        monitorObj.mUpdateErrorCode = String.valueOf(record.errorCode);
        monitorObj.mErrorException = Log.getStackTraceString(record.exception);
        reportMonitor(monitorObj);
    }

    /**
     * Every record goes to the event monitor, where _state mirrors mIsInstallSuccess; update
     * records therefore always send false. Any exception is printed and dropped, so reporting can
     * never break an install callback.
     */
    private void reportMonitor(CGPluginMonitorObj monitorObj) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("_state", monitorObj.mIsInstallSuccess);
            CGGameEventUtil.reportMonitorEvent("0", "init", "mtop", "loadPlugin", monitorObj, monitorObj.mPluginName,
                    String.valueOf(monitorObj.mRemoteDownload), params);
            // Only install records and the aggregated "Paas.All" record reach PluginStatistics;
            // update records stop after the event report.
            if (!monitorObj.mIsUpdateType) {
                PluginStatistics.report(monitorObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The field is reset to the default first. Integer division then rejects anything under one
     * second: 999 gives 0 and keeps 10000, 1500 gives 1 and is used, and a negative value keeps
     * the default.
     */
    public void setInitTimeout(int timeout) {
        mInitTimeout = DEFAULT_TIMEOUT_MS;
        // 不足1秒的超时时间不生效
        if (timeout / 1000 > 0) {
            mInitTimeout = timeout;
        }
    }

    /**
     * 加载没有准备好的插件
     */
    public void loadUnReadyPlugin(String type) {
        // For each entry, independent plugins are handled by loadIndependentPlugin first. Any
        // entry whose isPluginReady() is false then goes to installPlugin. installPlugin only
        // updates values for keys already present, so the map is not structurally changed while it
        // is iterated.
        Map<String, CGPluginDataObj> dataMap = mPluginDataMap;
        if (dataMap != null && !dataMap.isEmpty()) {
            for (Map.Entry<String, CGPluginDataObj> entry : mPluginDataMap.entrySet()) {
                if (entry != null) {
                    CGPluginDataObj value = entry.getValue();
                    loadIndependentPlugin(value, type);
                    if (value != null && !value.isPluginReady()) {
                        installPlugin(entry.getKey(), type);
                    }
                }
            }
        }
    }

    /**
     * Installs only plugins that are independent, not excluded, and not yet marked ready; anything
     * else is ignored.
     */
    public void loadIndependentPlugin(CGPluginDataObj obj, String type) {
        if (obj != null && obj.mNotDependentPlugin && !obj.mExcludePlugin && !obj.mIsPluginReady) {
            LogUtil.e(TAG, "pluginName:" + obj.mPluginName + "  mIsPluginReady:" + obj.mIsPluginReady);
            installPlugin(obj.mPluginName, type);
        }
    }

    /**
     * Only the emas, wl, gamecore, joystick and acgse flags are combined. The scene flag is
     * tracked but not part of this check.
     */
    public boolean isAllPluginReady() {
        return mEmasReady && mWlReady && mGamecoreReady && mJoystickReady && mAcgseReady;
    }

    /**
     * Called only for dependent plugins. A failure ends the round once; a success refreshes the
     * snapshots and may fire the all-ready signals.
     */
    private void updateInitState(boolean success) {
        if (mInitDone) {
            return;
        }
        // The failure path sets mInitDone before notifying anyone, so later failures in the same
        // round return early. It also cancels the timeout so that no second timeout event follows.
        if (!success) {
            mInitDone = true;
            if (mInitHandlerId != null) {
                CGPaaSListenerProtocol service = CloudGameService.getService(CGPaaSListenerProtocol.class);
                if (service != null) {
                    service.onListener(mInitHandlerId, "onError", "10", "103030", "sdk初始化失败");
                }
                Map<String, Object> params = new HashMap<>();
                params.put("level", "onError");
                CGGameEventUtil.reportMonitorEvent("0", "event", "broadCast", "10", null, "103030",
                        "sdk初始化失败", params);
            }
            // The launch-failed broadcast is sent only after startInitTimer has been called at
            // least once.
            if (mStarted) {
                CGGameEventUtil.sendACGGameEventBroadcast(mContext, 30, "301050",
                        "远程游戏插件包加载失败-启动失败", "0");
            }
            cancelInitTimer();
            return;
        }
        // Each flag is copied only when its entry exists; a missing entry keeps the previous
        // value.
        CGPluginDataObj emasObj = mPluginDataMap.get(EMAS_PLUGIN);
        if (emasObj != null) {
            mEmasReady = emasObj.isPluginReady();
        }
        CGPluginDataObj wlObj = mPluginDataMap.get(WL_PLUGIN);
        if (wlObj != null) {
            mWlReady = wlObj.isPluginReady();
        }
        CGPluginDataObj gamecoreObj = mPluginDataMap.get(GAMECORE_PLUGIN);
        if (gamecoreObj != null) {
            mGamecoreReady = gamecoreObj.isPluginReady();
        }
        CGPluginDataObj joystickObj = mPluginDataMap.get(JOYSTICK_PLUGIN);
        if (joystickObj != null) {
            mJoystickReady = joystickObj.isPluginReady();
        }
        CGPluginDataObj acgseObj = mPluginDataMap.get(ACGSE_PLUGIN);
        if (acgseObj != null) {
            mAcgseReady = acgseObj.isPluginReady();
        }
        CGPluginDataObj sceneObj = mPluginDataMap.get(SCENE_PLUGIN);
        if (sceneObj != null) {
            mSceneReady = sceneObj.isPluginReady();
        }
        // This runs again on each later success while all five stay ready, because the success
        // path never sets mInitDone.
        if (isAllPluginReady()) {
            DownloaderHelper helper = mPluginHelper;
            if (helper != null) {
                helper.onPluginsReady();
            }
            CGGameEventUtil.sendACGGameEventBroadcast(mContext, 30, "301020",
                    "远程游戏插件包加载成功", "0");
            CGPluginMonitorObj monitorObj = new CGPluginMonitorObj();
            // Aggregated record for the whole set, timed from the most recent install start.
            monitorObj.mPluginName = "Paas.All";
            monitorObj.mIsInstallSuccess = true;
            monitorObj.mInstallTime = System.currentTimeMillis() - mInstallStartTime;
            PluginStatistics.report(monitorObj);
        }
    }

    /**
     * Maps the numeric type to one plugin's readiness: 1 and 5 read acgse, 2 reads wl, 9999 reads
     * biz helper, and any other value returns false. Exclusion is not checked here.
     */
    @Override
    public boolean isPluginSuccessByIsv(int type) {
        LogUtil.e(TAG, "isPluginSuccessByIsv " + type);
        if (mPluginDataMap.isEmpty()) {
            return false;
        }
        switch (type) {
            case 1:
            case 5: {
                CGPluginDataObj obj = mPluginDataMap.get(ACGSE_PLUGIN);
                if (obj != null) {
                    LogUtil.e(TAG, "acgsePluginDataObj.mIsPluginReady:" + obj.mIsPluginReady);
                    return obj.mIsPluginReady;
                }
                return false;
            }
            case 2: {
                CGPluginDataObj obj = mPluginDataMap.get(WL_PLUGIN);
                if (obj != null) {
                    return obj.mIsPluginReady;
                }
                return false;
            }
            case 9999: {
                CGPluginDataObj obj = mPluginDataMap.get(BIZ_HELPER_PLUGIN);
                if (obj != null) {
                    LogUtil.e(TAG, "bizHelperPlugin Ready:" + obj.mIsPluginReady);
                    return obj.mIsPluginReady;
                }
                return false;
            }
            default:
                return false;
        }
    }

    /**
     * Results are delivered only for dependent plugins. Success always arrives on the main thread;
     * failure arrives on whatever thread the framework uses.
     */
    public interface PluginCallback {
        void onPluginInitSuccess(String pluginName);

        void onPluginInitFailure(String pluginName);
    }

    /**
     * Re-runs loadUnReadyPlugin when Wi-Fi or mobile data is connected, and records every
     * access-type change for monitoring.
     */
    public static class NetWorkChangeReceiver extends BroadcastReceiver {
        private static final String CONST_TIME_STAMP_FORMAT = "yyyyMMddHHmmssSSS";
        /**
         * Counts skipped connected events; only the first one after construction is skipped.
         */
        private long mIgnoredChangeCount = 0L;
        /**
         * Field initializers run before the constructor body, so getDateFormat() finds
         * mSimpleDateFormat null here and creates it lazily.
         */
        private String mLastAccessTimestamp = getDateFormat().format(System.currentTimeMillis());
        private String mLastAccessType = "unknown";
        /**
         * A weak reference, so the registered receiver does not keep the manager reachable by
         * itself.
         */
        private final WeakReference<CGPluginManager> mManagerRef;
        private SimpleDateFormat mSimpleDateFormat;

        public NetWorkChangeReceiver(CGPluginManager manager) {
            mManagerRef = new WeakReference<>(manager);
            mSimpleDateFormat = new SimpleDateFormat(CONST_TIME_STAMP_FORMAT, Locale.CHINA);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(CONNECTIVITY_CHANGE_ACTION)) {
                    CGGameEventUtil.submitNetworkAccessAction();
                    boolean wifiConnected = false;
                    boolean mobileConnected = false;
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Below API 21 the per-type getNetworkInfo lookup is used; newer levels scan
                    // every network and flag Wi-Fi or mobile when any connected network reports
                    // that type.
                    if (Build.VERSION.SDK_INT < 21) {
                        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        wifiConnected = wifiInfo != null && wifiInfo.isConnected();
                        mobileConnected = mobileInfo != null && mobileInfo.isConnected();
                    } else {
                        Network[] allNetworks = connectivityManager.getAllNetworks();
                        if (allNetworks != null) {
                            for (Network network : allNetworks) {
                                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                                if (networkInfo != null && networkInfo.isConnected()) {
                                    switch (networkInfo.getType()) {
                                        case ConnectivityManager.TYPE_MOBILE:
                                            mobileConnected = true;
                                            break;
                                        case ConnectivityManager.TYPE_WIFI:
                                            wifiConnected = true;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }
                    // The access change is recorded for every event, disconnected ones included,
                    // before the skip check below.
                    recordAccessChange(wifiConnected, mobileConnected);
                    if (wifiConnected || mobileConnected) {
                        // 第一次联网通知不触发插件加载
                        if (mIgnoredChangeCount < 1L) {
                            // Disconnected events never reach this counter, so the skip is spent
                            // on the first event that has Wi-Fi or mobile connected.
                            mIgnoredChangeCount += 1L;
                            return;
                        }
                        CGPluginManager manager = mManagerRef.get();
                        if (manager != null) {
                            manager.loadUnReadyPlugin(TYPE_NETWORK_CHANGE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Wi-Fi wins when both are connected: it is stored as "1", mobile alone as "0", and
         * neither as "unknown". The previous type and timestamp are captured before being
         * overwritten, so the event carries both the old and the new state.
         */
        private void recordAccessChange(boolean wifiConnected, boolean mobileConnected) {
            String lastAccessType = mLastAccessType;
            String lastAccessTimestamp = mLastAccessTimestamp;
            if (wifiConnected) {
                mLastAccessType = String.valueOf(1);
            } else if (mobileConnected) {
                mLastAccessType = String.valueOf(0);
            } else {
                mLastAccessType = "unknown";
            }
            mLastAccessTimestamp = getDateFormat().format(System.currentTimeMillis());
            CGTaskExecutorsService.getInstance().submit(new NetworkAccessEvent(lastAccessType, lastAccessTimestamp, mLastAccessType, mLastAccessTimestamp));
        }

        /**
         * Lazily creates the formatter, because it is first needed during field initialization,
         * before the constructor assigns it.
         */
        private SimpleDateFormat getDateFormat() {
            if (mSimpleDateFormat == null) {
                mSimpleDateFormat = new SimpleDateFormat(CONST_TIME_STAMP_FORMAT, Locale.CHINA);
            }
            return mSimpleDateFormat;
        }

        /**
         * Runs on the task executor and publishes the previous and current access type with their
         * timestamps as one JSON object under "monitor_access".
         */
        static class NetworkAccessEvent implements Runnable {
            String lastAccessType;
            String lastAccessTypeTimestamp;
            String changeAccessType;
            String changeAccessTypeTimestamp;

            public NetworkAccessEvent(String lastAccessType, String lastAccessTypeTimestamp, String changeAccessType,
                    String changeAccessTypeTimestamp) {
                this.lastAccessType = lastAccessType;
                this.lastAccessTypeTimestamp = lastAccessTypeTimestamp;
                this.changeAccessType = changeAccessType;
                this.changeAccessTypeTimestamp = changeAccessTypeTimestamp;
            }

            @Override
            public void run() {
                JSONObject object = new JSONObject();
                object.put("lastAccess", lastAccessType);
                object.put("lastAccessTimestamp", lastAccessTypeTimestamp);
                object.put("changeAccess", changeAccessType);
                object.put("changeAccessTimestamp", changeAccessTypeTimestamp);
                CGGameEventUtil.putCGGlobalInfo("monitor_access", object);
            }
        }
    }

    /**
     * Update listener for one plugin. It reports update results with the isUpdateType flag set, so
     * they bypass PluginStatistics.
     */
    class PluginUpdateMonitor implements UpdateCallback {
        private String mPluginName;

        PluginUpdateMonitor(String pluginName) {
            mPluginName = pluginName;
        }

        @Override
        public void onSuccess(PluginStatus record) {
            // Records whose type is 0 are ignored here and in onError, so they produce no
            // monitoring report.
            if (record.type == 0) {
                return;
            }
            CGPluginDataObj obj = mPluginDataMap.get(mPluginName);
            reportUpdateSuccess(record, obj, true);
        }

        @Override
        public void onError(PluginStatus record) {
            if (record.type == 0) {
                return;
            }
            CGPluginDataObj obj = mPluginDataMap.get(mPluginName);
            reportUpdateFailure(record, obj, true);
        }
    }

    /**
     * Holder idiom: the JVM builds INSTANCE on first access to this class, and only once, which
     * happens inside initialize() after the static fields are set.
     */
    private static class SingletonHolder {
        private static final CGPluginManager INSTANCE = new CGPluginManager();
    }
}
