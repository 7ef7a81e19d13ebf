/*
 * Singleton that turns the game's API calls into SdkHelper calls and routes SDK events back to the
 * game's callbacks. init stores the Application and registers lifecycle forwarding. launch records
 * the main Activity, waits for CheckUpdate, then starts SDKCore with a LaunchParameter whose SDK
 * interface is the inner XYSDKCallback. The login, pay, exit and plugin callbacks are kept in
 * fields, and XYSDKCallback reads them when results arrive, so each new call replaces the earlier
 * callback. Lifecycle events reach SdkHelper only for the Activity given to launch.
 */
package com.lordalia.ysdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lordalia.ysdk.bridge.LaunchParameter;
import com.lordalia.ysdk.business.SDKCallback;
import com.lordalia.ysdk.business.SdkHelper;
import com.lordalia.ysdk.core.CheckUpdate;
import com.lordalia.ysdk.core.SDKCore;
import com.lordalia.ysdk.model.GameAccount;
import com.lordalia.pay.virtual.utils.LOG;
import com.xy51.channel.DualFeedChannel;

import java.util.Map;

public class YTSSDKImpl extends YTSSDK {

    private static final String TAG = "YTSSDK";
    /**
     * Created on first use by getInstance, under the class lock.
     */
    private static YTSSDKImpl instance = null;

    /**
     * Set by launch; the lifecycle listener compares each Activity to it by identity to decide
     * whether to forward events.
     */
    private Activity mMainActivity;
    /**
     * Set by init; roleCreate and both setCPMainActivity overloads read it, so they need init to
     * have run first.
     */
    private Context mApplicationContext;
    private Application mApplication;
    /**
     * Kept so XYSDKCallback can report logout results, which have no listener of their own.
     */
    private LaunchCallback mLaunchCallback;
    /**
     * Built by either setCPMainActivity overload; getCPMainActivity returns null until one of them
     * is called.
     */
    private Intent mIntent;
    /**
     * Read by XYSDKCallback's login methods; each login call overwrites it.
     */
    private ResultCallback mLoginCallback;
    private PayCallback mPayCallback;
    private ResultCallback mOnExitListener;
    private OnPluginMessageCallback mOnPluginMessageCallback;

    private YTSSDKImpl() {
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both saw null from creating two instances.
     */
    public static YTSSDK getInstance() {
        if (instance == null) {
            synchronized (YTSSDKImpl.class) {
                if (instance == null) {
                    instance = new YTSSDKImpl();
                }
            }
        }
        return instance;
    }


    @Override
    public void init(Application application) {
        mApplicationContext = application.getApplicationContext();
        mApplication = application;

        // Obtains the DualFeedChannel singleton during init; the returned object is not kept.
        DualFeedChannel.getInstance();
        // Must follow the assignment of mApplication, because registration is skipped when that
        // field is null.
        activityLifecycleCallback();
    }

    @Override
    public void launch(Activity mainActivity, LaunchCallback launchCallback) {
        mMainActivity = mainActivity;
        mLaunchCallback = launchCallback;
        // SDK startup happens only inside checkComplete, so launchCallback hears nothing until the
        // update check finishes.
        CheckUpdate.getInstance().init(mainActivity, new CheckUpdate.CheckUpdateCallback() {
            @Override
            public void checkComplete() {
                // 检查版本后启动SDK
                LaunchParameter launchParameter = new LaunchParameter(mainActivity);
                // XYSDKCallback is the SDKInterface through which SDKCore reports login, logout,
                // pay, exit and plugin events back into this instance.
                launchParameter.setSdkInterface(new XYSDKCallback(mainActivity));

                // SDKCore success maps to onComplete(true) and failure maps to onComplete(false);
                // a null launchCallback is skipped.
                SDKCore.main(launchParameter, new SDKCore.LaunchListener() {
                    @Override
                    public void onComplete() {
                        if (launchCallback != null) {
                            launchCallback.onComplete(true);
                        }
                    }
                    @Override
                    public void onFail() {
                        if (launchCallback != null) {
                            launchCallback.onComplete(false);
                        }
                    }
                });
            }
        });
    }


    @Override
    public void login(ResultCallback loginCallback) {
        mLoginCallback = loginCallback;
        // The result arrives later through XYSDKCallback.loginCompleted or loginFailed.
        SdkHelper.doLogin();
    }

    @Override
    public void logout() {
        // logout and exit both call SdkHelper.exit, with 1 for logout and 0 for exit; the logout
        // outcome comes back through the LaunchCallback.
        SdkHelper.exit(1);
    }

    @Override
    public void pay(Map<String, String> payInfos, PayCallback payCallback) {
        mPayCallback = payCallback;
        // Reads the keys orderId, goodsId, money, notifyUrl, payDesc and attach; a missing key
        // yields null, which is passed on unchanged.
        String orderId = payInfos.get("orderId");
        String goodsId = payInfos.get("goodsId");
        String money = payInfos.get("money");
        String notifyUrl = payInfos.get("notifyUrl");
        String payDesc = payInfos.get("payDesc");
        String payAttach = payInfos.get("attach");
        // The outcome returns through XYSDKCallback.payCallBack into mPayCallback.
        SdkHelper.xiaoyPay(orderId, goodsId, money, notifyUrl, payDesc, payAttach);
    }

    @Override
    public void setOnExitListener(ResultCallback onExitListener) {
        mOnExitListener = onExitListener;
    }

    @Override
    public void exit(){
        SdkHelper.exit(0);
    }

    @Override
    public void onSceneChange(String currentSceneName) {
        SdkHelper.onSceneChange(currentSceneName);
    }

    @Override
    public void setGameAccount(GameAccount gameAccount) {
        SdkHelper.setGameAccount(gameAccount);
    }

    @Override
    public void roleCreate(GameAccount gameAccount) {
        // Uses the application context that init stored.
        SdkHelper.setRoleCreateInfo(mApplicationContext, gameAccount);
    }

    @Override
    public void setOnPluginMessageCallback(OnPluginMessageCallback onPluginMessageCallback) {
        mOnPluginMessageCallback = onPluginMessageCallback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SdkHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setCPMainActivity(Class<?> main) {
        Intent intent = new Intent(mApplicationContext, main);
        // FLAG_ACTIVITY_NEW_TASK is needed because the Intent is built from the application
        // context rather than from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent = intent;
    }

    @Override
    public void setCPMainActivity(String main) {
        Intent intent = new Intent();
        intent.setClassName(mApplicationContext.getPackageName(), main);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent = intent;
    }

    @Override
    public Intent getCPMainActivity() {
        return mIntent;
    }

    /**
     * 注册生命周期回调，仅将游戏主Activity的生命周期转发给SDK
     */
    private void activityLifecycleCallback() {
        if (mApplication != null) {
            // Each init call registers a new listener on the Application.
            mApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // Events are dropped until launch sets mMainActivity, and they are also
                    // dropped for every other Activity.
                    if (isGameMainActivity(activity)) {
                        SdkHelper.onStart(activity);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if (isGameMainActivity(activity)) {
                        SdkHelper.onResume(activity);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (isGameMainActivity(activity)) {
                        SdkHelper.onPause(activity);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    if (isGameMainActivity(activity)) {
                        SdkHelper.onStop(activity);
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (isGameMainActivity(activity)) {
                        SdkHelper.onDestroy(activity);
                        // Runs after SdkHelper.onDestroy, so SDKCore is released only when the
                        // main Activity goes away.
                        SDKCore.releaseSDK();
                    }
                }
            });
        }
    }

    /**
     * 是否是产品主Activity
     *
     * @param activity 当前Activity
     * @return 是否为launch时传入的主Activity
     */
    private boolean isGameMainActivity(Activity activity) {
        // Uses reference equality, so a recreated instance of the same Activity class does not
        // match unless launch is called again with it.
        return mMainActivity != null && mMainActivity == activity;
    }


    /**
     * Inner class so it can read the outer callback fields; SDKCore calls it through
     * LaunchParameter's SDK interface.
     */
    private class XYSDKCallback extends SDKCallback {

        public XYSDKCallback(Context context) {
            super(context);
        }

        @Override
        public void loginCompleted(int loginType, String userName, String accessToken, int vMacNum, int uuidInt) {
            // Login results are dropped when no login callback is set.
            if (mLoginCallback != null) {
                Bundle data = new Bundle();
                data.putInt("loginType", loginType);
                data.putString("userName", userName);
                data.putString("accessToken", accessToken);
                data.putInt("vMacNum", vMacNum);
                data.putInt("uuidInt", uuidInt);
                mLoginCallback.onSuccess(data);
            }
        }

        @Override
        public void loginFailed(int state, String message) {
            if (mLoginCallback != null) {
                mLoginCallback.onFailure(state, message);
            }
        }

        @Override
        public void logoutSuccess() {
            LOG.i(TAG, "logoutSuccess impl:"+mLaunchCallback);
            // Logout success reports code 0 and logout failure reports -1, both through the
            // LaunchCallback given to launch.
            if (mLaunchCallback != null) {
                Bundle data = new Bundle();
                data.putInt("code", 0);
                mLaunchCallback.onLogoutSuccess(data);
            }
        }

        @Override
        public void logoutFailed() {
            if (mLaunchCallback != null) {
                mLaunchCallback.onLogoutFailure(-1, "注销失败");
            }
        }

        @Override
        public void onExit() {
            LOG.i(TAG, "onExit");
            if (mOnExitListener != null) {
                // Exit is reported as success with an empty Bundle.
                Bundle data = new Bundle();
                mOnExitListener.onSuccess(data);
            }
        }

        @Override
        public void payCallBack(int payType, int status, String message) {
            // 仅转发支付类型0和2的结果
            if(mPayCallback != null && (payType == 0 || payType == 2)) {
                // Status 0 means success, and then message holds the order code. For example,
                // status 0 with message "A1" gives onSuccess with orderCode "A1", while status 3
                // gives onFailure(3, message).
                if (status == 0) {
                    Bundle data = new Bundle();
                    data.putString("orderCode", message);
                    mPayCallback.onSuccess(data);
                } else {
                    mPayCallback.onFailure(status, message);
                }
            }
        }

        @Override
        public void onPluginMessage(String message) {
            // Runs the SDKCallback handling first, then logs the message and forwards it if a
            // plugin callback is set.
            super.onPluginMessage(message);
            LOG.e("SDK", "sjy---" + message);
            if (mOnPluginMessageCallback != null) {
                mOnPluginMessageCallback.onPluginMessage(message);
            }
        }
    }
}
