package com.lordalia.ysdk.bridge;

import java.util.Map;
import java.util.Observable;

/**
 * 提供给SDK的接口
 */
public interface SDKInterface {

    /**
     * 通知登陆失败
     * @param state 错误码
     * @param message 错误信息
     */
    void loginFailed(int state, String message);

    /**
     * Carries login details from a third-party login, passed as separate values.
     */
    void thirdLogin(int loginType, String copid, int accountType, int subType, int source, String accessToken, String programId);

    /**
     * 设置一个回调通知SDK是否可用
     * @param complete true 完成，false、程序启动失败
     */
    void thirdLoginComplete(boolean complete);

    /**
     *注销并切换账号
     */
    void logout();

    /**
     * SDK注销成功
     */
    void logoutSuccess();

    /**
     * SDK注销失败
     */
    void logoutFailed();

    /**
     * SDK退出
     */
    void onExit();

    /**
     * 支付回调，游戏需要逻辑处理
     *
     * @param payType 支付类型
     * @param status  状态支付，0为成功
     * @param message 成功时为订单号，否则为错误信息
     */
    void payCallBack(int payType , int status, String message);

    /**
     * 登陆成功,会回调此方法，游戏需要自行处理接下来的工作
     * @param loginType 登录类型
     * @param userName  用户信息
     * @param accessToken accessToken
     * @param vMacNum vMacNum
     * @param uuidInt uuidInt
     */
    void loginCompleted(int loginType, String userName, String accessToken, int vMacNum, int uuidInt);

    /**
     * 监控事件，如统计页面进入情况
     * @param eventId 事件ID
     * @param label 事件名称
     * @param map 自定义参数
     * @param value 事件数字值
     */
    void onEventValue(String eventId, String label, Map<String, String> map, int value);

    /**
     * Returns a java.util.Observable, whose observers are notified only after setChanged has been
     * called.
     */
    Observable getEventObservable();

    /**
     * YTSSDKImpl forwards this text to the game's OnPluginMessageCallback once the base handling
     * is done.
     */
    void onPluginMessage(String message);
}
