/*
 * Static facade over the SDK core. Most actions wrap a named BaseEvent, serialize it with Gson and
 * pass it to SDKCore.sendEvent. Lifecycle and scanner calls go to SDKCore's plugin interface when
 * one is set; any Throwable is logged and swallowed. init sets up Umeng, Bugly and TalkingData,
 * and loadNativeImpl loads the library that backs nativeAndroidMessage.
 */
package com.lordalia.ysdk.business;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.core.SDKCore;
import com.lordalia.ysdk.model.BaseEvent;
import com.lordalia.ysdk.model.GameAccount;
import com.lordalia.ysdk.model.PayInfos;
import com.lordalia.ysdk.model.ThirdLogin;
import com.lordalia.ysdk.utils.ChannelUtils;
import com.lordalia.ysdk.utils.DeviceState;
import com.lordalia.ysdk.utils.GsonUtil;
import com.lordalia.pay.virtual.utils.LOG;
import com.lordalia.ysdk.utils.PreferenceUitl;
import com.lordalia.ysdk.utils.TVOptionUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tendcloud.tenddata.TalkingDataGA;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class SdkHelper {
    public static final String TAG = "SdkHelper";

    /**
     * Sends a "userLogin" event with no data attached.
     */
    public static void doLogin() {
        BaseEvent data = new BaseEvent();
        data.setEventName("userLogin");
        SDKCore.sendEvent(GsonUtil.bean2Json(data));
    }

    /**
     * 退出登录
     */
    public static void logout() {
        BaseEvent data = new BaseEvent();
        data.setEventName("userLogout");
        SDKCore.sendEvent(GsonUtil.bean2Json(data));
    }

    /**
     * sdk内部使用账号下线
     */
    public static void userLogoutBySdk() {
        BaseEvent data = new BaseEvent();
        data.setEventName("UserLogoutBySdkEvent");
        SDKCore.sendEvent(GsonUtil.bean2Json(data));
    }

    /**
     * 退出
     */
    public static void exit(int type) {
        // The exit type travels as the event data; exit() sends 0.
        BaseEvent data = new BaseEvent();
        data.setData(type);
        data.setEventName("LogoutEventExit");
        SDKCore.sendEvent(GsonUtil.bean2Json(data));
    }

    public static void exit() {
        exit(0);
    }


    /**
     * 第三方登录
     */
    public static void doThirdLogin(String openId, String accessToken) {
        BaseEvent event = new BaseEvent();
        ThirdLogin data = new ThirdLogin();
        data.setAccount(openId);
        data.setAccessToken(accessToken);
        event.setData(data);
        event.setEventName("ThirdLoginEvent");
        String event_json = GsonUtil.bean2Json(event);
        LOG.i("doThirdLogin:", openId);
        SDKCore.sendEvent(event_json);
    }

    /**
     * 场景切换
     */
    public static void onSceneChange(String scene) {
        BaseEvent data = new BaseEvent();
        // Scene strings from JsInvokePlugin arrive here, either "rqexitui" or a touch-event JSON
        // text.
        data.setEventName("OnSceneChangeEvent");
        data.setData(scene);
        SDKCore.sendEvent(GsonUtil.bean2Json(data));
    }

    /**
     * 获取微信的openId
     */
    public static void requsetWxLoginInfo(Context context, BaseResp baseResp) {
        try {
            // A missing plugin interface makes this a no-op, and any plugin failure is only
            // logged.
            if (SDKCore.getPluginInterface() != null)
                SDKCore.getPluginInterface().requsetWxLoginInfo(context, baseResp);
        } catch (Throwable throwable) {
            LOG.i("Library requsetWxLoginInfo", "异常：" + throwable.getMessage());
        }
    }

    /**
     * 启动扫描
     */
    public static void startScanner(String... args) {
        try {
            if (SDKCore.getPluginInterface() != null) {
                SDKCore.getPluginInterface().startScanner(args);
            }
        } catch (Throwable throwable) {
            LOG.i("wj", "开启二维码异常");
        }
    }

    /**
     * 支付(游戏自定义产品id和业务参数，通过设置的回调返回)
     *
     * @param orderId   游戏订单id
     * @param goodsId   产品ID
     * @param totalFee  订单总金额
     * @param notifyUrl 游戏服务器回调游戏的地址
     * @param detail    详细信息
     */
    public static void xiaoyPay(String orderId, String goodsId, String totalFee, String notifyUrl, String detail) {
        // Delegates with an empty attach value.
        xiaoyPay(orderId, goodsId, totalFee, notifyUrl, detail, "");
    }

    /**
     * 支付(游戏自定义产品id和业务参数，通过设置的回调返回)
     *
     * @param orderId   游戏订单id
     * @param goodsId   支付商品ID
     * @param totalFee  订单总金额
     * @param notifyUrl 游戏服务器回调游戏的地址
     * @param detail    详细信息
     * @param attach    游戏用的自定义参数
     */
    public static void xiaoyPay(String orderId, String goodsId, String totalFee, String notifyUrl, String detail, String attach) {
        BaseEvent data = new BaseEvent();
        PayInfos info = new PayInfos();
        data.setEventName("StvPayEvent");
        info.setOrderId(orderId);
        // The label comes from the TVOptionUtil.isTvOpt field at call time, not from the
        // "tvOrPhone" preferences written by JsInvokePlugin.
        info.setTvOrPhone(TVOptionUtil.isTvOpt ? "TV" : "Phone");
        // "6.00" becomes 6.0. A non-numeric totalFee throws NumberFormatException and a null one
        // throws NullPointerException, before any event is sent.
        info.setTotalFee(Double.valueOf(totalFee));
        info.setDetail(detail);
        // detail fills both the detail and the body fields.
        info.setBody(detail);
        info.setNotifyUrl(notifyUrl);
        info.setCpName("小y游戏");
        info.setAttach(attach);
        info.setGoodsId(goodsId);
        data.setData(info);
        SDKCore.sendEvent(GsonUtil.bean2Json(data));
    }


    /**
     * 角色上报
     */
    public static void setGameAccount(GameAccount gameAccount) {
        // A null account sends nothing.
        if (gameAccount == null) return;
        BaseEvent event = new BaseEvent();
        event.setEventName("GameAccountEvent");
        event.setData(gameAccount);
        String json = GsonUtil.bean2Json(event);
        LOG.i("SdkHelper", "gameAccount:" + json);
        SDKCore.sendEvent(json);
    }


    public static void onResume(Context context) {
        // The Umeng call sits outside the try, so its exceptions propagate; only the plugin call
        // is guarded. onPause and onKillProcess follow the same pattern.
        MobclickAgent.onResume(context);
        try {
            if (SDKCore.getPluginInterface() != null) {
                SDKCore.getPluginInterface().onResume(context);
            }
        } catch (Throwable throwable) {
            LOG.i("SdkHelper", "onResume error");
        }
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
        try {
            if (SDKCore.getPluginInterface() != null) {
                SDKCore.getPluginInterface().onPause(context);
            }
        } catch (Throwable throwable) {
            LOG.i("SdkHelper", "onPause error");
        }
    }

    public static void onStart(Context context) {
        try {
            if (SDKCore.getPluginInterface() != null) {
                SDKCore.getPluginInterface().onStart(context);
            }
        } catch (Throwable throwable) {
            LOG.i("SdkHelper", "onStart error");
        }
    }

    public static void onStop(Context context) {
        try {
            if (SDKCore.getPluginInterface() != null) {
                SDKCore.getPluginInterface().onStop(context);
            }
        } catch (Throwable throwable) {
            LOG.i("SdkHelper", "onStop error");
        }
    }

    public static void onDestroy(Context context) {
        try {
            if (SDKCore.getPluginInterface() != null) {
                SDKCore.getPluginInterface().onDestroy(context);
            }
        } catch (Throwable throwable) {
            LOG.i("SdkHelper", "onDestroy error");
        }
    }


    public static void onKillProcess(Context context) {
        MobclickAgent.onKillProcess(context);
        try {
            if (SDKCore.getPluginInterface() != null) {
                SDKCore.getPluginInterface().onKillProcess(context);
            }
        } catch (Throwable throwable) {
            LOG.i("SdkHelper", "onKillProcess error");
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (SDKCore.getPluginInterface() != null) {
                SDKCore.getPluginInterface().onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable throwable) {
            LOG.i("SdkHelper", "onActivityResult error");
        }
    }


    /**
     * 初始化友盟、腾讯bugly和TalkingData
     */
    public static void init(Context context) {
        // Umeng, then Bugly, then TalkingData. Each reads its app key through ApiConstant and its
        // channel through ChannelUtils.
        initUMen(context);
        initBugly(context);
        initTalkingData(context);
    }

    /**
     * 初始化友盟数据
     */
    private static void initUMen(final Context context) {
        String appkey_uemng = ApiConstant.getUmevenAppid(context);
        LOG.i("SdkHelper", "UMen:" + appkey_uemng);
        String channel = ChannelUtils.getXiaoYSDKChannel(context.getApplicationContext());
        // The "openLog" preference turns on Umeng logging and defaults to false.
        boolean openLogLook = PreferenceUitl.getInstance(context).getBoolean("openLog", false);
        UMConfigure.setLogEnabled(openLogLook);
        UMConfigure.preInit(context, appkey_uemng, channel);
        // On the first run the privacy grant is submitted and "UMeng_INIT" is saved, so later
        // launches skip it. preInit and init still run on every call.
        boolean isMPrivacyGlant = PreferenceUitl.getInstance(context).getBoolean("UMeng_INIT", false);
        //如果没有隐私授权就开启
        if (!isMPrivacyGlant) {
            LOG.i("SdkHelper", "UMen 隐私授权");
            UMConfigure.submitPolicyGrantResult(context, true);
            PreferenceUitl.getInstance(context).saveBoolean("UMeng_INIT", true);
        }
        // Reports a phone or a box device type, as DeviceState decides.
        UMConfigure.init(context, appkey_uemng, channel, DeviceState.isPhoneDevice(context) ? UMConfigure.DEVICE_TYPE_PHONE : UMConfigure.DEVICE_TYPE_BOX, "");
    }


    /**
     * bugly崩溃
     */
    private static void initBugly(Context context) {
        String bugly = ApiConstant.getBuglyAppid(context);
        LOG.i("SdkHelper", "Bugly:" + bugly);
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context.getApplicationContext());
        String channel = ChannelUtils.getXiaoYSDKChannel(context.getApplicationContext());
        strategy.setAppChannel(channel);
        // The third argument is Bugly's debug switch, passed here as true.
        CrashReport.initCrashReport(context.getApplicationContext(), bugly, true, strategy);

    }

    /**
     * TalkingData GA 初始化
     */
    private static void initTalkingData(Context context) {
        String talking = ApiConstant.getTalkingDataAppid(context);
        String buBaoChannel = ChannelUtils.getXiaoYSDKChannel(context.getApplicationContext());
        int appid = ApiConstant.getAppid(context);
        // When the app id equals 184894, the channel sent to TalkingData is replaced by "xiaoy".
        // Other ids keep the SDK channel.
        if (184894 == appid) buBaoChannel = "xiaoy";
        TalkingDataGA.init(context.getApplicationContext(), talking, buBaoChannel);
        LOG.i("SdkHelper", "TalkingData:" + talking);
    }

    /**
     * 角色创建时上报数据
     */
    public static void setRoleCreateInfo(Context context, GameAccount account) {
        // Unlike setGameAccount, a null account throws here at toString.
        Log.d("SdkHelper", "发送数据" + account.toString());
        Intent intent = new Intent();
        String accountJson = GsonUtil.bean2Json(account);
        // The account is saved as JSON under "createResult" and also attached to the broadcast
        // under that key.
        PreferenceUitl.getInstance(context).saveString("createResult", accountJson);
        intent.putExtra("createResult", account);
        intent.setAction("com.lordalia.ysdk.GameAccount");
        context.sendBroadcast(intent);
        Log.d("SdkHelper", "发送数据完成");
    }

    public static void loadNativeImpl(String soPath) {
        try {
            // soPath must be an absolute file path. Failures are logged and not rethrown, so
            // callers cannot tell whether nativeAndroidMessage is bound.
            System.load(soPath);
            LOG.i("GameConfigManager", "load so success");
        } catch (Throwable throwable) {
            LOG.i("GameConfigManager", "load so failed");
            throwable.printStackTrace();
        }
    }

    /**
     * Backed by the library loaded in loadNativeImpl. Calling it before a successful load throws
     * UnsatisfiedLinkError.
     */
    public static native void nativeAndroidMessage(String json);

}
