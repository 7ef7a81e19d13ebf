/*
 * Shows a splash screen and then decides whether the game starts natively or through cloud play.
 * onCreate sets up the HTTP client and writes a read flag, then runs the privacy gate. After
 * agreement it initializes the SDK, measures disk space and shows the splash image. In cloud mode
 * it moves on at once; otherwise it waits four seconds. In "sub_pack_stream" mode it also posts
 * device details to the server, and the launch happens only once both the timer and the server
 * response have come in. launchByStartType then either opens the cloud activity or calls the
 * subclass's toMainActivity, recording the choice under "runType".
 */
package com.lordalia.ysdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lordalia.ysdk.business.SdkHelper;
import com.lordalia.ysdk.business.SplashLoader;
import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.core.ApiContext;
import com.lordalia.ysdk.model.Start;
import com.lordalia.ysdk.model.StartResp;
import com.lordalia.ysdk.utils.ChannelUtils;
import com.lordalia.ysdk.utils.CloudUtil;
import com.lordalia.ysdk.utils.DeviceInfoManager;
import com.lordalia.ysdk.utils.DeviceState;
import com.lordalia.ysdk.utils.Global;
import com.lordalia.ysdk.utils.GsonUtil;
import com.lordalia.pay.virtual.utils.LOG;
import com.lordalia.ysdk.utils.PreferenceUitl;
import com.lordalia.ysdk.utils.ResourceUtil;
import com.lordalia.ysdk.window.YTSTipsDialog;
import com.lordalia.ysdk.window.privacy.UserInformationDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Subclasses supply only toMainActivity, the native launch target; everything else, including the
 * cloud redirect, is decided here.
 */
public abstract class SplashScreen2Activity extends Activity {

    /**
     * Splash wait in milliseconds, used by postDelayed in toLoadingGame.
     */
    private static final int DURATION = 4000;

    private ImageView iv_splash_view;
    /**
     * Set on the first toMain call so that the timer and the server callback, which can both reach
     * toMain, launch and finish only once.
     */
    private boolean hasIntent;
    /**
     * Data decoded from the server reply; stays null until a reply parses with a non-null data
     * field.
     */
    private Start start;

    /**
     * Both stay 0 unless a server reply sets them, so without one launchByStartType takes the
     * non-forced branch.
     */
    private int startType;                  //0 native  1 云渲染
    private int isForced;                   //0 不强制  1 强制提醒
    private String mChannel;
    private String mAppId;
    /**
     * Sizes in megabytes from initSpace; they remain 0 and are still sent if measuring throws.
     */
    private long availableSpace;
    private long totalSpace;
    /**
     * Together with isServerResponded, this lets whichever of the timer and the server reply
     * finishes second trigger the launch.
     */
    private boolean isCountDownFinish;
    private boolean isServerResponded;

    //小悠SDK自定义协议页面渠道
    private String[] isReadChannel = {"migu_xiaoy"};
    //小悠SDK自定义协议，本地资源文件名+属性名
    private String readSpFileName = "yz_sdk_normal";
    /**
     * setRead writes readName with readValue into readSpFileName on every start, whatever the
     * channel.
     */
    String readName = "isRead";
    boolean readValue = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "activity_splash_screen"));
        mAppId = String.valueOf(ApiConstant.getAppid(this));
        mChannel = ChannelUtils.getXiaoYSDKChannel(this);
        // The client has to be installed before getPowerByServer can issue its request.
        initOkhttp3();
        setRead();
        // Everything after this may wait on the privacy dialog, so no SDK work happens before the
        // user agrees.
        initSplashImageView();
    }

    private void initSplashImageView() {
        showXiaoyPricacy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This runs only after consent is given or when no privacy address is configured.
                SdkHelper.init(getApplication());
                initDeviceInfo();
                iv_splash_view = (ImageView) findViewById(ResourceUtil.getId(SplashScreen2Activity.this, "iv_splash_view"));
                SplashLoader splashLoader = SplashLoader.getInstance(SplashScreen2Activity.this, getSpViewExtPath(SplashScreen2Activity.this));
                splashLoader.setImage(iv_splash_view, String.valueOf(mAppId), mChannel);
                // In cloud mode the image keeps its layout visibility, and toLoadingGame leaves at
                // once.
                if (!CloudUtil.isCloud()) {
                    iv_splash_view.setVisibility(View.VISIBLE);
                }
                toLoadingGame();
            }
        });
    }

    private void toLoadingGame() {
        if (CloudUtil.isCloud()) {
            toMain();
        } else {
            // Posting on the view runs the countdown on the UI thread, in the same place toMain's
            // other callers run.
            iv_splash_view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isCountDownFinish = true;
                    if (isFusion()) {
                        // In fusion mode the timer launches only if the server has already
                        // answered; otherwise onServerResponse launches when the reply arrives.
                        // After a request error the flag stays false, so the launch waits for the
                        // retry dialog.
                        if (start != null || isServerResponded)
                            toMain();
                    } else {
                        toMain();
                    }
                }
            }, DURATION); //延时4S
        }
        // An exception while building or sending the request is swallowed. isServerResponded then
        // stays false, so in fusion mode the timer alone does not launch.
        try {
            if (isFusion())
                getPowerByServer();
        } catch (Exception ignored) {

        }

    }

    /**
     * Called after every successful HTTP reply, even one that failed to parse, so a bad body still
     * lets the launch go ahead.
     */
    private void onServerResponse() {
        isServerResponded = true;
        if (isCountDownFinish) {
            toMain();
        }
    }

    /**
     * Fusion mode means the cloud type equals "sub_pack_stream", ignoring case.
     */
    private boolean isFusion() {
        return "sub_pack_stream".equalsIgnoreCase(CloudUtil.getCloudType());
    }

    /**
     * Internal storage is used when external storage is not mounted, or for the "tianhua" channel.
     */
    public boolean useInteriorStorage() {
        return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || mChannel.equals("tianhua");
    }

    /**
     * The path is the chosen root plus channel and app id joined together. For example, channel
     * "abc" and app id 123 give "<root>/abc123".
     */
    public String getSpViewExtPath(Context context) {
        // useInteriorStorage()表示写内置 返回true 写外置false
        String defStoragePath;
        if (useInteriorStorage()) {
            defStoragePath = context.getFilesDir().getAbsolutePath();
        } else {
            defStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return defStoragePath + File.separator + mChannel + mAppId;
    }

    private void toMain() {
        if (!hasIntent) {
            hasIntent = true;
            launchByStartType();
            finish();
        }
    }

    public boolean isNoRemind() {
        return PreferenceUitl.getInstance(this).getBoolean("game_launch_fail_no_remind", false);
    }

    public String getLocalStartType() {
        return PreferenceUitl.getInstance(this).getString("local_start_type", "");
    }

    /**
     * Outside fusion mode the game always starts natively. In fusion mode with isForced 1,
     * startType 1 opens com.lordalia.MainActivity with showSplash false. When not forced, the
     * cached low-power flag picks cloud. Each path stores "runType" as "cloud" or "nativeApp".
     */
    private void launchByStartType() {
        if (!"sub_pack_stream".equalsIgnoreCase(CloudUtil.getCloudType())) {
            PreferenceUitl.getInstance(this).saveString("runType", "nativeApp");
            toMainActivity();
        } else {
            if (isForced == 1) {//强制用户选
                if (startType == 1) { //推荐云游戏
                    Intent intent = new Intent();
                    intent.putExtra("showSplash", false);
                    intent.setClassName(this, "com.lordalia.MainActivity");
                    startActivity(intent);
                    PreferenceUitl.getInstance(this).saveString("runType", "cloud");
                } else {
                    PreferenceUitl.getInstance(this).saveString("runType", "nativeApp");
                    toMainActivity();
                }
            } else {//非强制用户选
                if ("sub_pack_stream".equalsIgnoreCase(CloudUtil.getCloudType()) && isLowPower()) {
                    Intent intent = new Intent();
                    intent.putExtra("showSplash", false);
                    intent.setClassName(this, "com.lordalia.MainActivity");
                    startActivity(intent);
                    PreferenceUitl.getInstance(this).saveString("runType", "cloud");
                } else {
                    PreferenceUitl.getInstance(this).saveString("runType", "nativeApp");
                    toMainActivity();
                }
            }
        }
    }

    /**
     * Copies "isLowPowerCache" into "isLowPower" and returns the value read back, false if nothing
     * was cached.
     */
    private boolean isLowPower() {
        boolean lowPower = PreferenceUitl.getInstance(this).getBoolean("isLowPowerCache", false);
        PreferenceUitl.getInstance(this).saveBoolean("isLowPower", lowPower);//重新赋值
        boolean isLowPower = PreferenceUitl.getInstance(this).getBoolean("isLowPower", false);
        LOG.i("wj","isLowPower:"+isLowPower);
        return isLowPower;
    }

    /**
     * Collects device details and posts them to GET_START_TYPE. Memory values are divided by 1024
     * twice, and disk values come from initSpace. isDownload defaults to 0 when it was never
     * stored.
     */
    private void getPowerByServer() {
        final int isDownload  = PreferenceUitl.getInstance(SplashScreen2Activity.this).getInt("isDownload", 0);
        final long startTime = System.currentTimeMillis();
        Map<String, String> params = new HashMap<>();
        params.put("gameId", String.valueOf(ApiConstant.getAppid(this)));
        params.put("channelId", ChannelUtils.getXiaoYSDKChannel(this));
        params.put("machineUuid", Global.getUUID(this) + "");
        params.put("availableMemory", DeviceInfoManager.getFreeMemoryLong(this) / 1024 / 1024 + "");
        params.put("memory", DeviceInfoManager.getTotalMemoryByConfig() / 1024 / 1024 + "");
        params.put("availableDiskSpace", availableSpace + "");
        params.put("diskSpace", totalSpace + "");
        params.put("machineTypeName", DeviceInfoManager.getPhoneModel());
        params.put("cpuType", DeviceInfoManager.getCpuString());
        params.put("gpuType", DeviceInfoManager.getMaxOpenGlVersion(SplashScreen2Activity.this));
        params.put("androidVersion", getAndroidVersion() + "");
        params.put("androidRelease", DeviceInfoManager.getPhoneRelease());
        params.put("sdkVersion", DeviceInfoManager.getPhoneSDK());
        params.put("fps", getFps());//帧率
        params.put("packType", CloudUtil.getCloudType());
        params.put("breakDownRate", getBreakDownRatet());//宕机率
        params.put("isDownload",isDownload + "");
        params.put("packageVersion", DeviceState.getVersionCode(SplashScreen2Activity.this) + "");

        // Measures only the time spent building the parameters, for the log.
        final long end = System.currentTimeMillis() - startTime;
        LOG.i("startInfo", "准备参数时长：" + end + " " + params.toString());
        OkHttpUtils
                .post()
                .url(ApiConstant.GET_START_TYPE)
                .headers(ApiContext.getHeaders(SplashScreen2Activity.this))
                .params(params)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LOG.i("wj", "GET_START_TYPE error:" + e.getMessage());
                        // On a network error the launch is held until the user retries or exits.
                        onErrorRetry();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LOG.i("wj", "getPowerByServer:" + response);
                        LOG.i("wj", "返回结果时长：" + (System.currentTimeMillis() - startTime));
                        try {
                            // A failed parse, including a null reply object, is caught and logged.
                            // start then stays null, and startType and isForced keep their earlier
                            // values.
                            StartResp startResp = (StartResp) GsonUtil.json2Bean(response, StartResp.class);
                            start = startResp.getData();
                            if (start != null) {
                                String value = start.getStartSessionId();
                                PreferenceUitl.getInstance(getApplication()).saveString("startSessionId", value);
                                startType = start.getStartType();
                                isForced = start.getForced();
                                // Keeps the previously stored start type before overwriting it.
                                // host_is_forced is saved with the server value before any local
                                // override below.
                                int local = PreferenceUitl.getInstance(getApplication()).getInt("host_start_type", 0);
                                PreferenceUitl.getInstance(getApplication()).saveInt("host_start_type", startType);
                                PreferenceUitl.getInstance(getApplication()).saveInt("host_is_forced", isForced);
                                // The user is forced to choose when they have no saved local start
                                // type, have not chosen "no remind", and the server type differs
                                // from the stored one. For example, stored 0 and server 1 give
                                // isForced 1 and host_start_type_change true.
                                if (TextUtils.isEmpty(getLocalStartType()) && !isNoRemind() && local != startType) {
                                    isForced = 1;//强制用户进行选择
                                    PreferenceUitl.getInstance(getApplication()).saveBoolean("host_start_type_change", true);
                                } else
                                    PreferenceUitl.getInstance(getApplication()).saveBoolean("host_start_type_change", false);
                            }
                        } catch (Exception e) {
                            LOG.i("wj", "onResponse e: StartResp 转换不了");
                        }
                        onServerResponse();
                    }
                });
    }

    /**
     * Parses the major number from the release string: "10.0.1" gives 10 and "9" gives 9. Anything
     * unparsable, or a null string, gives 0.
     */
    private int getAndroidVersion() {
        int version = 0;
        try {
            String release = DeviceInfoManager.getPhoneRelease();
            int index = release.indexOf(".");
            if (index != -1) {
                version = Integer.valueOf(release.substring(0, index));
            } else {
                version = Integer.valueOf(release);
            }
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * Sent as reported values; an empty string means nothing was stored under "gameFps".
     */
    private String getFps() {
        return PreferenceUitl.getInstance(this).getString("gameFps", "");
    }

    private String getBreakDownRatet() {
        return PreferenceUitl.getInstance(this).getString("breakDownRatet", "");
    }

    private void initDeviceInfo() {
        try {
            initSpace();
        } catch (Exception e) {
        }
    }

    /**
     * Sizes the data partition in megabytes as blocks times block size. For example, 262144 free
     * blocks of 4096 bytes give 1024.
     */
    private void initSpace() {
        String path = Environment.getDataDirectory().getPath();
        StatFs statFs = new StatFs(path);
        long blocSize = statFs.getBlockSize();
        long availabaleCount = statFs.getAvailableBlocks();
        long bloCount = statFs.getBlockCount();
        availableSpace = availabaleCount * blocSize / 1024 / 1024; //单位m
        totalSpace = bloCount * blocSize / 1024 / 1024;
    }

    /**
     * Left empty so the back key cannot leave the splash before the launch decision.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The native launch path, called by launchByStartType just before the splash finishes.
     */
    public abstract void toMainActivity();

    private void initOkhttp3() {
        try {
            // Timeouts of 15 s for connect, 30 s for read and 10 s for write. If building fails,
            // OkHttpUtils keeps whatever client it already had.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15 * 1000, TimeUnit.MILLISECONDS)
                    .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                    .writeTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                    .build();
            OkHttpUtils.initClient(okHttpClient);
        } catch (Exception ignored) {

        }

    }

    private void onErrorRetry() {
        YTSTipsDialog ytsTipsDialog = new YTSTipsDialog(this);
        ytsTipsDialog.setTitle("游戏启动失败，请点击重试或退出");
        ytsTipsDialog.setLeftBtn("点击重试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry sends the request again with the same parameters; a successful reply then
                // completes the launch through onServerResponse.
                getPowerByServer();
                ytsTipsDialog.dismiss();
            }
        });
        ytsTipsDialog.setRightBtn("退出游戏", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ytsTipsDialog.dismiss();
                finish();
                // Exit finishes the splash and ends the process outright.
                System.exit(0);
            }
        });
        ytsTipsDialog.show();
    }

    /**
     * When the asset gives a privacy address and the user has not agreed yet, the callback runs
     * only from the dialog's positive button, after the agreement is saved. Otherwise it runs
     * immediately with a null view.
     */
    private void showXiaoyPricacy(View.OnClickListener OnClickCallback) {
        //根据配置中是否包含协议地址决定加载
        String privacyurl = ChannelUtils.getPrivacyWithAsset(this);
        if (!TextUtils.isEmpty(privacyurl)) {
            boolean agreed = UserInformationDialog.informationAgree(SplashScreen2Activity.this);
            if (agreed) {
                OnClickCallback.onClick(null);
            } else {
                UserInformationDialog userInformationDialog = new UserInformationDialog(this);
                userInformationDialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //关闭协议提示框
                        userInformationDialog.dismiss();
                        UserInformationDialog.saveUserInformation(SplashScreen2Activity.this, true);
                        OnClickCallback.onClick(v);
                    }
                });
                userInformationDialog.show();
            }

        } else {
            OnClickCallback.onClick(null);
        }
    }

    private void setReadForYouzu() {
        List reads = Arrays.asList(isReadChannel);
        if (reads.contains(mChannel)) {
            SharedPreferences.Editor editor = getSharedPreferences(readSpFileName, Context.MODE_PRIVATE).edit();
            editor.putBoolean("isRead", true);
            editor.commit();
        }

    }

    private void setReadForHHW() {
        SharedPreferences.Editor editor = getSharedPreferences("SuperSDK", Context.MODE_PRIVATE).edit();
        editor.putBoolean("privacyAgree", true);
        editor.commit();
    }

    /**
     * Written on every start for all channels; commit writes synchronously before the privacy
     * check runs.
     */
    private void setRead() {
        SharedPreferences.Editor editor = getSharedPreferences(readSpFileName, Context.MODE_PRIVATE).edit();
        editor.putBoolean(readName, readValue);
        editor.commit();
    }


}
