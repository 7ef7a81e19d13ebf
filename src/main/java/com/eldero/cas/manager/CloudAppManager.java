/*
 * Singleton facade that holds the application context, listeners, media config and connection
 * info, and drives a CloudAppService through init, start, pause and resume, stop and destroy.
 * Boolean flags record which steps succeeded and gate later calls: start needs a successful init;
 * resume, pause, stop, input forwarding and the connection check need a successful start; destroy
 * needs a prior or fresh stop. initCloudApp validates a string map of parameters into a
 * SystemConnectInfo before handing it to the service. JniHelper and HttpUtils reach this manager
 * through getInstance for the context, listeners and version.
 */
package com.eldero.cas.manager;

import android.annotation.SuppressLint;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.eldero.cas.common.CasMediaConfig;
import com.eldero.cas.common.CasServerResolution;
import com.eldero.cas.common.CloudAppConfig;
import com.eldero.cas.common.DisplayMode;
import com.eldero.cas.entity.MediaConfigInfo;
import com.eldero.cas.entity.SystemConnectInfo;
import com.eldero.cas.jni.JniHelper;
import com.eldero.cas.listener.CloudAppDataListener;
import com.eldero.cas.listener.CloudAppStateListener;
import com.eldero.cas.utils.LogUtils;

import java.util.Map;

import unnamed.CloudAppService;
import unnamed.CloudAppServiceImpl;
import unnamed.CryptoUtils2;

public class CloudAppManager {
    private final static String LOG_TAG = "CloudAppSdkManager";

    /**
     * The singleton holds the application context in a static field, which this lint suppression
     * covers.
     */
    @SuppressLint("StaticFieldLeak")
    private static CloudAppManager sdkManager = null;
    /**
     * Rebuilt by each successful buildSystemConnectInfo and passed to the service's init2.
     */
    private SystemConnectInfo connectInfo = null;
    private Context context = null;
    private CloudAppStateListener mCloudAppStateListener = null;
    private CloudAppDataListener cloudAppDataListener = null;

    /**
     * Supplies the virtual width and height for connectInfo; initCloudApp fills in a 720P default
     * when nothing was set through setMediaConfig.
     */
    private MediaConfigInfo mMediaConfigInfo ;

    // 初始化成功
    private boolean initCloudApp = false;
    // 运行成功
    private boolean startCloudApp = false;
    // resume成功
    private boolean resumeCloudApp = false;
    // pause成功
    private boolean pauseCloudApp = false;
    // stop成功
    private boolean stopCloudApp = false;
    // destroy成功
    private boolean destroyCloudApp = false;

    // 当前分辨率
    private CasServerResolution serverResolution = null;
    // 云应用服务
    private CloudAppService cloudAppService;
    private String BASE_URL;

    /**
     * Each manager owns one CloudAppServiceImpl for its whole life, so every lifecycle call below
     * goes to the same service.
     */
    private CloudAppManager() {
        cloudAppService = new CloudAppServiceImpl(); //初始化
        LogUtils.setLogLevel(5);
    }

    /**
     * Creates the manager lazily; the second null check inside the class lock stops two threads
     * that both saw null from each building one.
     */
    public static CloudAppManager getInstance() {
        if (sdkManager == null) {
            synchronized (CloudAppManager.class) {
                if (sdkManager == null) {
                    sdkManager = new CloudAppManager();
                }
            }
        }
        return sdkManager;
    }

    private void initDevicesType() {
        // Needs context to be set, so only setApplicationContext calls it; a null context would
        // throw here.
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager != null) {
            // Stores the result in the global CloudAppConfig.IS_TV_DEVICES, true only in
            // television UI mode.
            CloudAppConfig.IS_TV_DEVICES = (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
        } else {
            CloudAppConfig.IS_TV_DEVICES = false;
        }
    }

    public CasServerResolution getServerResolution() {
        return serverResolution;
    }

    /**
     * 设置应用的上下文
     * @param context
     */
    public void setApplicationContext(Context context) {
        this.context = context;
        initDevicesType();
    }

    /**
     * 解码类型
     * @param decodeType
     *          1：软解
     *          2：硬解
     */
    public void setDecodeType(int decodeType) {
        // Writes the global read by JniHelper.systemLoadLibrary, so it must be called before
        // systemLoadLibrary to affect which library loads; reportDeviceInfo can overwrite it
        // later.
        CloudAppConfig.DECODE_TYPE = decodeType;
    }

    /**
     * 初始化云应用SDK
     * @param params
     * @return
     */
    public boolean initCloudApp(Map<String, String> params) {

        // A config passed to setMediaConfig earlier is kept; otherwise 720P is used, since
        // buildSystemConnectInfo reads its virtual size.
        if(mMediaConfigInfo == null){
            mMediaConfigInfo = new MediaConfigInfo(CasMediaConfig.DISPLAY_720P);
        }
        // On bad params this returns false without touching initCloudApp, so an earlier successful
        // init still lets start proceed.
        if (!buildSystemConnectInfo(params)) {
            LogUtils.e(LOG_TAG,  " start cloud app failed because param error!");
            return false;
        }
        initCloudApp = cloudAppService.init2(context, connectInfo);
        return initCloudApp;
    }

    /**
     * 启动云应用SDK
     * @return
     */
    public boolean startCloudApp() {
        // Without a successful init, start is refused without calling the service.
        if (!initCloudApp) {
            startCloudApp = false;
        } else {
            startCloudApp =  cloudAppService.start2();
            // A successful start clears a previous stop, so stop must succeed again before
            // destroy; a failed start leaves the stop flag as it was.
            stopCloudApp = stopCloudApp && !startCloudApp;
        }
        return startCloudApp;
    }

    /**
     * 继续云游戏
     * @return
     */
    public boolean resumeCloudApp() {
        // Resume and pause check only that a start succeeded, not whether the app is currently
        // paused, so each can be called repeatedly.
        if (!startCloudApp) {
            resumeCloudApp = false;
        } else {
            resumeCloudApp = cloudAppService.resume2();
        }
        return resumeCloudApp;
    }

    /**
     * 暂停云应用SDK
     * @return
     */
    public boolean pauseCloudApp() {
        if (!startCloudApp) {
            pauseCloudApp = false;
        } else {
            pauseCloudApp = cloudAppService.pause2();
        }
        return pauseCloudApp;
    }

    /**
     * 停止云应用SDK
     * @return
     */
    public boolean stopCloudApp() {
        // Stopping when not started reports false. A successful stop clears startCloudApp, which
        // blocks resume, pause, input and isConnectCloudApp until the next start.
        if (!startCloudApp) {
            stopCloudApp = false;
        } else {
            stopCloudApp = cloudAppService.stop2();
            startCloudApp = !stopCloudApp;
        }
        return stopCloudApp;
    }

    /**
     * 销毁云应用SDK
     * @return
     */
    public boolean destroyCloudApp() {
        // If no stop has succeeded, destroy tries stopCloudApp now. When that also fails, for
        // example because start never succeeded, it returns false without calling the service.
        if (!stopCloudApp && !stopCloudApp()) {
            destroyCloudApp = false;
        } else {
            destroyCloudApp = cloudAppService.destroy();
            // A successful destroy clears both initCloudApp and stopCloudApp, so the next cycle
            // must begin with initCloudApp. A failed destroy sets both to true, leaving destroy
            // retryable and start allowed.
            initCloudApp = stopCloudApp = !destroyCloudApp;
        }
        return destroyCloudApp;
    }

    /**
     * 判断是否连接
     * @return
     */
    public boolean isConnectCloudApp() {
        // Returns false without asking the service unless a start has succeeded and no stop has
        // followed.
        if (!startCloudApp) {
            return false;
        } else {
            return cloudAppService.isConnected();
        }
    }

    /**
     * 刷新连接
     * @return
     */
    public boolean reconnectCloudApp() {
        // Unlike the other lifecycle calls, reconnect is not gated on any flag.
        return cloudAppService.reconnect2();
    }

    /**
     * 内部方法，构建系统连接信息
     */
    private boolean buildSystemConnectInfo(Map<String, String> params) {

        // params must not be null. Each key below must be present with a non-empty value, except
        // launcher_activity, which only has to be present. The first failing key is logged and
        // ends the build.
        if (!params.containsKey("ip") || TextUtils.isEmpty(params.get("ip"))) {
            LogUtils.e(LOG_TAG, "request param is error :ip");
            return false;
        }
        if (!params.containsKey("port") || TextUtils.isEmpty(params.get("port"))) {
            LogUtils.e(LOG_TAG, "request param is error :port");
            return false;
        }
        if (!params.containsKey("package_name") || TextUtils.isEmpty(params.get("package_name"))) {
            LogUtils.e(LOG_TAG, "request param is error :package_name");
            return false;
        }
        if (!params.containsKey("launcher_activity")) {
            LogUtils.e(LOG_TAG, "request param is error :launcher_activity");
            return false;
        }
        if (!params.containsKey("app_id") || TextUtils.isEmpty(params.get("app_id"))) {
            LogUtils.e(LOG_TAG, "request param is error :app_id");
            return false;
        }
        if (!params.containsKey("session_id") || TextUtils.isEmpty(params.get("session_id"))) {
            LogUtils.e(LOG_TAG, "request param is error :session_id");
            return false;
        }
        if (!params.containsKey("game_timeout") || TextUtils.isEmpty(params.get("game_timeout"))) {
            LogUtils.e(LOG_TAG, "request param is error :game_timeout");
            return false;
        }
        if (!params.containsKey("available_playtime") || TextUtils.isEmpty(params.get("available_playtime"))) {
            LogUtils.e(LOG_TAG, "request param is error :available_playtime");
            return false;
        }
        if (!params.containsKey("ticket") || TextUtils.isEmpty(params.get("ticket"))) {
            LogUtils.e(LOG_TAG, "request param is error :ticket");
            return false;
        }

        if (!params.containsKey("aes_key") || TextUtils.isEmpty(params.get("aes_key"))) {
            LogUtils.e(LOG_TAG, "request param is error :aes_key");
            return false;
        }
        if (!params.containsKey("auth_ts") || TextUtils.isEmpty(params.get("auth_ts"))) {
            LogUtils.e(LOG_TAG, "request param is error :auth_ts");
            return false;
        }

        if (!params.containsKey("token") || TextUtils.isEmpty(params.get("token"))) {
            LogUtils.e(LOG_TAG, "request param is error :token");
            return false;
        }

        if (!params.containsKey("touch_timeout") || TextUtils.isEmpty(params.get("touch_timeout"))) {
            LogUtils.e(LOG_TAG, "request param is error :touch_timeout");
            return false;
        }

        if (!params.containsKey("user_id") || TextUtils.isEmpty(params.get("user_id"))) {
            LogUtils.e(LOG_TAG, "request param is error :user_id");
            return false;
        }

        // An absent or empty server_resolution defaults to 720P. A value equal to the 720P or 540P
        // height string selects that resolution; any other value leaves serverResolution as it
        // was, which is null on a first call.
        if (!TextUtils.isEmpty(params.get("server_resolution"))) {
            String resolution = params.get("server_resolution");
            if (CasServerResolution.SERVER_DISPLAY_720P.getHeight().equals(resolution)) {
                serverResolution = CasServerResolution.SERVER_DISPLAY_720P;
            } else if (CasServerResolution.SERVER_DISPLAY_540P.getHeight().equals(resolution)) {
                serverResolution = CasServerResolution.SERVER_DISPLAY_540P;
            }
        } else {
            serverResolution = CasServerResolution.SERVER_DISPLAY_720P;
        }

        // A new SystemConnectInfo replaces the previous one only after every check has passed, so
        // a rejected map keeps the last valid connectInfo.
        connectInfo = new SystemConnectInfo();
        connectInfo.setIp(params.get("ip"));
        connectInfo.setPort(params.get("port"));
        connectInfo.setToken(params.get("token"));
        connectInfo.setTicket(params.get("ticket"));
        connectInfo.setPackageName(params.get("package_name"));
        connectInfo.setLauncherActivity(params.get("launcher_activity"));
        connectInfo.setAppId(params.get("app_id"));
        connectInfo.setSessionId(params.get("session_id"));
        connectInfo.setAesKey(params.get("aes_key"));
        connectInfo.setAuthTs(params.get("auth_ts"));
        connectInfo.setGameTimeout(params.get("game_timeout"));
        connectInfo.setAvailablePlaytime(params.get("available_playtime"));
        connectInfo.setTouchTimeout(params.get("touch_timeout"));
        connectInfo.setUserId(params.get("user_id"));

        // The virtual size comes from the current media config, so setMediaConfig must be called
        // before initCloudApp for a different size to reach the connection info.
        connectInfo.setVirtualHeight(mMediaConfigInfo.getVirtualHeight());
        connectInfo.setVirtualWidth(mMediaConfigInfo.getVirtualWidth());

        // A fresh random hex IV is generated on every build and set before makeEncryptedData and
        // makeVerifyData are called on the same object.
        String aesIv = CryptoUtils2.randomHexKey();
        connectInfo.setAesIv(aesIv);
        String encryptedData = connectInfo.makeEncryptedData();
        connectInfo.setEncryptedData(encryptedData);
        String verifyData = connectInfo.makeVerifyData();
        connectInfo.setVerifyData(verifyData);

        return true;
    }

    /**
     * 注册云应用状态回调事件
     * @param mCloudAppStateListener
     *        mCloudAppStateListener.onNotify 云应用状态
     */
    public void registerCloudAppStateListener(CloudAppStateListener mCloudAppStateListener) {
        this.mCloudAppStateListener = mCloudAppStateListener;
    }

    /**
     * 将数据返回外部调用
     * @return
     */
    public CloudAppStateListener getCloudAppStateListener() {
        return mCloudAppStateListener;
    }

    /**
     * 注册云游戏回调事件
     * @param cloudAppDataListener
     *        cloudAppDataListener.onReceiveCloudAppData 服务器透传数据
     */
    public void registerCloudAppDataListener(CloudAppDataListener cloudAppDataListener) {
        this.cloudAppDataListener = cloudAppDataListener;
    }

    /**
     * 将数据返回外部调用
     * @return
     */
    public CloudAppDataListener getCloudAppDataListener() {
        return this.cloudAppDataListener;
    }

    /**
     * 发送透传数据给云应用
     * @param data
     * @return
     */
    public boolean sendDataToCloudApp(byte[] data) {
        return cloudAppService.sendData(data);
    }

    /**
     *  设置分辨率
     */
    public boolean setMediaConfig(MediaConfigInfo mMediaConfigInfo) {
        // The config is stored even if setMediaConfig2 fails, and the next buildSystemConnectInfo
        // uses it for the virtual size.
        this.mMediaConfigInfo = mMediaConfigInfo;
        return cloudAppService.setMediaConfig2(mMediaConfigInfo);
    }

    public MediaConfigInfo getMediaConfig() {
        return this.mMediaConfigInfo;
    }

    public String getBaseUrl() {
        return BASE_URL;
    }

    public void setBaseUrl(String mBaseUrl) {
        this.BASE_URL = mBaseUrl;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 执行so文件
     */
    public void systemLoadLibrary() {
        // Delegates to JniHelper, which picks the library from CloudAppConfig.DECODE_TYPE at the
        // moment of this call.
        JniHelper.getJniHelper().systemLoadLibrary();
    }

    /**
     * 设置游戏上下文
     * @param context
     */
    public void setGameContext(Context context) {
        // Passed straight to the service, separate from the application context kept in this
        // manager.
        cloudAppService.setContext(context);
    }

    /**
     * 设置Key事件发送至云服务
     * @param event
     */
    public void sendKeyEvent2Cloud(KeyEvent event) {
        // Input before a successful start, or after a stop, is dropped silently, as in the touch
        // and motion senders below.
        if (!startCloudApp) {
            return;
        }
        cloudAppService.sendKeyEvent2(event);
    }

    /**
     * 设置触摸屏事件发送至云服务
     * @param event
     */
    public void sendTouchEvent2Cloud(MotionEvent event) {
        if (!startCloudApp) {
            return;
        }
        cloudAppService.handleMotion(event);
    }

    /**
     * 调整屏幕适配
     * @param Width
     * @param Height
     * @param isChanging
     */
    public void screenInputFitting(int Width, int Height, boolean isChanging) {
        // Not gated by startCloudApp, so it reaches the service at any time.
        cloudAppService.updateResolution(Width, Height, isChanging);
    }

    /**
     * 设置Motion事件发送至云服务器
     * @param event
     */
    public void sendMotionEvent2Cloud(MotionEvent event) {
        if (!startCloudApp) {
            return;
        }
        cloudAppService.handleJoystick(event);
    }

    /**
     *  强制编码关键帧
     */
    public int forceIFrame() {
        return cloudAppService.forceIFrame();
    }

    /**
     * 获取云应用SDK版本
     * @return
     */
    public String getCloudAppVersion() {
        // This fixed string is also sent as sdkVersion by HttpUtils.reportDeviceInfo.
        return "1.0.0";
    }

    /**
     * * 设置图片的显示类型
     */
    public boolean setDisplayMode(DisplayMode mode) {
        return true;
    }

}
