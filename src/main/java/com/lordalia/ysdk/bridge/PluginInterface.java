package com.lordalia.ysdk.bridge;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 主程序接口
 */
public interface PluginInterface {

    /**
     * 微信登录信息
     * @param baseResp BaseResp
     */
    void requsetWxLoginInfo(Context contex, BaseResp baseResp);

    /**
     * 第三方支付完成时通知主程序状态
     * @param resultCode 结果码
     * @param message 返回信息
     * @param closeAuto 是否自动关闭
     */
    void thirdPayComplete(String resultCode, String message, boolean closeAuto);


    /**
     * 模拟测试用
     */
    void test(String args);

    /**
     * Varargs: a call with no arguments passes an empty array.
     */
    void startScanner(String... args);

    /**
     * The lifecycle hooks take a Context, not an Activity.
     */
    void onStart(Context contex);
    void onResume(Context contex);
    void onPause(Context contex);
    void onStop(Context contex);
    void onDestroy(Context contex);

    /**
     * 切换TV页面时调用
     * @param tv 是否TVActivity
     */
    void setIsTvOpt(boolean tv);
    /**
     * Receives the same three values the host Activity got in onActivityResult.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onKillProcess(Context context);
}
