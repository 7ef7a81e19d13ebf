/*
 * Chooses and builds the streaming presenter from a server init config. initPresenter posts
 * device, channel and app details. On the response it picks HuaWeiPresenter when startThird is hwy
 * and PrivilinPresenter otherwise, saves the chosen sdkType in preferences and reports it through
 * OnInitCallback. Network failures, rejected or unparsable responses and an empty startThird all
 * fall back to hmy with a PrivilinPresenter. One shared instance holds presenter, packageName and
 * isHWSdk, and these are set only once that asynchronous response arrives.
 */
package com.lordalia.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.eldero.cas.manager.CloudAppManager;
import com.lordalia.model.Initconfig;
import com.lordalia.utils.Tool;
import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.core.ApiContext;
import com.lordalia.ysdk.utils.ChannelUtils;
import com.lordalia.ysdk.utils.CloudUtil;
import com.lordalia.pay.virtual.utils.LOG;
import com.lordalia.ysdk.utils.PreferenceUitl;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class PresenterFactory {
    private static PresenterFactory mInstance;
    private HomePresenter presenter;
    /**
     * Static and replaced by every getInstance call, so the factory uses the context of its latest
     * caller.
     */
    private static Context context;
    private String packageName;
    private boolean isHWSdk = false;

    private PresenterFactory() {
    }

    public static PresenterFactory getInstance(Context ctx) {
        // The context is replaced even when the instance already exists.
        context = ctx;
        if (mInstance == null) {
            mInstance = new PresenterFactory();
        }
        return mInstance;
    }

    public void initPresenter(OnInitCallback onInitCallback) {
        String appid = String.valueOf(ApiConstant.getAppid(context));
        String channel = ChannelUtils.getChannelWithAsset(context);
        Map<String, String> maps = new HashMap<>();
        maps.put("appId", appid);
        maps.put("channel", channel);
        maps.put("packageType", CloudUtil.getCloudType());
        maps.put("deviceModel", Tool.getSystemModel());
        maps.put("tvBrand", Tool.getDeviceBrand());
        maps.put("version", Tool.getSystemVersion());
        maps.put("cpu", Tool.getCPUName());
        maps.put("cpuCoreNum", Tool.getCpuCount() + "");
        maps.put("ram", Tool.getRam(context));
        maps.put("maxBasicFrequency", Tool.getCPUMaxFreqMHz());

        LOG.i("rbk", "init config params : " + maps.toString());
        // The post runs asynchronously, and presenter stays null until one of the callbacks below
        // runs, so getPresenter returns null before onInitSDK has been called.
        OkHttpUtils.post().url(com.lordalia.net.ApiConstant.INIT_CONFIG).params(maps)
                .headers(ApiContext.getHeaders(context)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network error defaults to hmy, and the package name falls back to this app's
                // own package.
                PreferenceUitl.getInstance(context).saveString("sdkType", "hmy");
                presenter = new PrivilinPresenter(context);
                onInitCallback.onInitSDK("hmy");
                packageName = context.getPackageName();
                Log.e("rbk", "get init config has exception = " + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    Log.d("rbk", "print init config = " + response);
                    Initconfig initconfig = JSON.parseObject(response, Initconfig.class);
                    // Example: code 200, status 1 and startThird hwy yields HuaWeiPresenter and
                    // sdkType hwy. startThird abc yields a PrivilinPresenter but still saves and
                    // reports abc. An empty startThird, or any other code or status, saves and
                    // reports hmy.
                    if (initconfig.getCode() == 200 && initconfig.getStatus() == 1) {
                        String decodeType = initconfig.getData().getDecodeType();
                        String startThird = initconfig.getData().getStartThird();
                        packageName = initconfig.getData().getPackageName();
                        if (!TextUtils.isEmpty(decodeType)) {
                            // A non-numeric decodeType throws NumberFormatException here, and the
                            // catch turns it into the hmy fallback; the native library is loaded
                            // only after the decode type has been set.
                            CloudAppManager.getInstance().setDecodeType(Integer.valueOf(decodeType));
                            CloudAppManager.getInstance().systemLoadLibrary();
                        }
                        if (!TextUtils.isEmpty(startThird)) {
                            if ("hwy".equals(startThird)) {
                                presenter = new HuaWeiPresenter(context);
                                isHWSdk = true;
                            } else if ("hmy".equals(startThird)) {
                                presenter = new PrivilinPresenter(context);
                            } else {
                                presenter = new PrivilinPresenter(context);
                            }
                            PreferenceUitl.getInstance(context).saveString("sdkType", startThird);
                            onInitCallback.onInitSDK(startThird);
                        } else {
                            PreferenceUitl.getInstance(context).saveString("sdkType", "hmy");
                            presenter = new PrivilinPresenter(context);
                            onInitCallback.onInitSDK("hmy");
                        }
                    } else {
                        PreferenceUitl.getInstance(context).saveString("sdkType", "hmy");
                        presenter = new PrivilinPresenter(context);
                        onInitCallback.onInitSDK("hmy");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PreferenceUitl.getInstance(context).saveString("sdkType", "hmy");
                    presenter = new PrivilinPresenter(context);
                    onInitCallback.onInitSDK("hmy");
                    LOG.e("rbk", "init config parse has exception = " + e.getMessage());
                }
            }
        });
        // Runs right after the request is queued, before any response arrives.
        Log.d("rbk", "打印获取初始化配置参数 = " + maps.toString());
    }

    public HomePresenter getPresenter() {
        return presenter;
    }

    String getPackageName() {
        // The literal default is returned while packageName is null, that is, before a response
        // arrives or when the config carried no package name.
        return packageName == null ? "com.xy51.qhjx.sy" : packageName;
    }

    boolean isHWSdk() {
        // Becomes true only once hwy has been chosen, and is never reset to false.
        return isHWSdk;
    }

    /**
     * Called once per initPresenter response with the chosen sdkType string, after presenter has
     * been assigned.
     */
    public interface OnInitCallback {
        void onInitSDK(String type);
    }
}
