/*
 * Public entry point for the game: getInstance returns the lazily created YTSSDKImpl singleton,
 * and every operation is an abstract method on it. Calls are expected in order: init with the
 * Application, then launch with the main Activity, then login, pay and the account calls. The
 * implementation builds the setCPMainActivity Intent from the context stored by init, so init must
 * come first.
 */
package com.lordalia.ysdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.lordalia.ysdk.model.GameAccount;

import java.util.Map;

public abstract class YTSSDK {

    /**
     * Package-private constructor, so only classes in this package, such as YTSSDKImpl, can
     * subclass it.
     */
    YTSSDK() {
    }

    public static YTSSDK getInstance() {
        return YTSSDKImpl.getInstance();
    }

    /**
     * 初始化SDK
     *
     * @param application application
     */
    public abstract void init(Application application);

    /**
     * 启动SDK
     *
     * @param launchCallback 启动回调
     */
    public abstract void launch(Activity mainActivity, LaunchCallback launchCallback);

    /**
     * login登录接口。
     * @param loginCallback 登录结果回调
     */
    public abstract void login(ResultCallback loginCallback);

    /**
     * logout注销登陆接口。
     */
    public abstract void logout();

    /**
     * 支付接口
     * @param payInfos 支付相关信息
     * @param payCallback 支付请求结果回调；
     */
    public abstract void pay(Map<String, String> payInfos, PayCallback payCallback);

    /**
     * 设置退出游戏回调接口
     */
    public abstract void setOnExitListener(ResultCallback onExitListener);

    /**
     * 用户代码调退出
     */
    public abstract void exit();

    /**
     * 游戏场景切换（比如在游戏中加载一个新关卡）时，将当前场景的信息传递给SDK。
     */
    public abstract void onSceneChange(String currentSceneName);

    /**
     * 设置游戏角色相关信息
     */
    public abstract void setGameAccount(GameAccount gameAccount);

    /**
     * 角色创建，创建新角色后需要调用此接口将角色信息传递给SDK
     */
    public abstract void roleCreate(GameAccount gameAccount);

    /**
     * 设置自定义消息回调
     */
    public abstract void setOnPluginMessageCallback(OnPluginMessageCallback onPluginMessageCallback);

    /**
     * 将调用Activity类的onActivityResult方法的其他参数，传递给SDK
     */
    public abstract void onActivityResult(int requestCode,int resultCode, Intent data);

    /**
     * 配置游戏的主类，可传Activity类全路径名或者Class。
     */
    public abstract void setCPMainActivity(Class<?> main);
    /**
     * Takes a fully qualified Activity class name, which is resolved inside this app's own
     * package.
     */
    public abstract void setCPMainActivity(String main);

    /**
     * 获取返回游戏的Intent
     */
    public abstract Intent getCPMainActivity();
}
