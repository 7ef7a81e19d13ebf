/*
 * Stand-in for the stvgamesdk plugin, the sign-in and billing service behind YTSSDK (not in this tree).
 * It takes the host's events (BaseEvent JSON on the host's Observable) and answers through the host's
 * SDKInterface, as the plugin does:
 *  - userLogin: signs this device in with its guest account (made at the first sign-in, kept in the
 *    plugin's preferences) and a new access token; WeChat's code signs in with its own account;
 *  - LogoutEventExit 1 / userLogout: signs out; UserLogoutBySdkEvent: signs out and in again (switch account);
 *    LogoutEventExit 0 and the scene "rqexitui": the user leaves the game (onExit);
 *  - StvPayEvent: the order stays unpaid (status 1) unless paid(orderId) was called for it (the user paying
 *    on the service's side), then status 0 with the service's trade number;
 *  - other scenes come back to the game as a plugin message; it reports its analytics through onEventValue.
 * Everything it is told is kept, in order, in journal.
 */
package com.lordalia.stvgamesdk.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lordalia.ysdk.bridge.LaunchParameter;
import com.lordalia.ysdk.bridge.PluginInterface;
import com.lordalia.ysdk.bridge.SDKInterface;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StvPlugin implements PluginInterface, Observer {
    public static final int LOGIN_GUEST = 0;
    public static final int LOGIN_WECHAT = 1;
    public static final int PAY_PAID = 0;
    public static final int PAY_UNPAID = 1;

    public static final List<String> journal = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, String> paidOrders = new ConcurrentHashMap<>();

    private final SDKInterface host;
    private final Observable events;
    private final SharedPreferences prefs;
    private String signedIn;

    StvPlugin(LaunchParameter parameter) {
        host = parameter.getSdkInterface();
        events = (Observable) parameter.getOthers()[0];
        prefs = parameter.getActivity().getSharedPreferences("stvgamesdk", Context.MODE_PRIVATE);
        events.addObserver(this);
        journal.add("launch " + parameter.getAppId() + " " + parameter.getChannel());
    }

    /** The user pays the order on the service's side; returns the service's trade number. */
    public static String paid(String orderId) {
        return paidOrders.computeIfAbsent(orderId, id -> "STV" + System.currentTimeMillis());
    }

    void release() {
        events.deleteObserver(this);
        journal.add("releaseSDK");
    }

    @Override
    public void update(Observable observable, Object arg) {
        try {
            JSONObject event = new JSONObject((String) arg);
            String name = event.getString("eventName");
            Object data = event.opt("data");
            journal.add(name + (data == null ? "" : " " + data));
            switch (name) {
                case "userLogin":
                    host.onEventValue("start_xiaoy_login", null, null, -1);
                    signIn(LOGIN_GUEST, guestAccount());
                    break;
                case "LogoutEventExit":
                    if (((Number) data).intValue() == 1) {
                        signOut();
                    } else {
                        leave();
                    }
                    break;
                case "userLogout":
                    signOut();
                    break;
                case "UserLogoutBySdkEvent":
                    if (signOut()) {
                        signIn(LOGIN_GUEST, guestAccount());
                    }
                    break;
                case "StvPayEvent":
                    pay((JSONObject) data);
                    break;
                case "OnSceneChangeEvent":
                    if ("rqexitui".equals(data)) {
                        leave();
                    } else {
                        host.onPluginMessage(new JSONObject().put("event", "sceneChange").put("scene", data).toString());
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException | ClassCastException e) {
            journal.add("bad event " + arg + ": " + e);
        }
    }

    private String guestAccount() {
        String account = prefs.getString("guest", null);
        if (account == null) {
            account = "guest" + (100000 + new Random().nextInt(900000));
            prefs.edit().putString("guest", account).apply();
        }
        return account;
    }

    private void signIn(int loginType, String account) {
        signedIn = account;
        host.loginCompleted(loginType, account, UUID.randomUUID().toString().replace("-", ""), 0,
                Math.abs(account.hashCode() % 10000000));
    }

    private boolean signOut() {
        if (signedIn == null) {
            host.logoutFailed();
            return false;
        }
        signedIn = null;
        host.logoutSuccess();
        return true;
    }

    private void leave() {
        host.onEventValue("exit", null, null, -1);
        host.onExit();
    }

    private void pay(JSONObject order) throws JSONException {
        host.onEventValue("start_pay", null, null, -1);
        String tradeNo = paidOrders.get(order.getString("orderId"));
        if (signedIn != null && tradeNo != null) {
            host.onEventValue("pay_success", null, null, -1);
            host.payCallBack(0, PAY_PAID, tradeNo);
        } else {
            host.payCallBack(0, PAY_UNPAID, signedIn == null ? "未登录" : "订单未支付");
        }
    }

    @Override
    public void requsetWxLoginInfo(Context context, BaseResp baseResp) {
        journal.add("requsetWxLoginInfo " + baseResp.errCode);
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK && baseResp instanceof SendAuth.Resp) {
            // the service trades WeChat's code for the user's openid
            signIn(LOGIN_WECHAT, "wx_" + Integer.toHexString(((SendAuth.Resp) baseResp).code.hashCode()));
        } else {
            host.loginFailed(baseResp.errCode, "微信授权未完成");
        }
    }

    @Override
    public void thirdPayComplete(String resultCode, String message, boolean closeAuto) {
        journal.add("thirdPayComplete " + resultCode + " " + message + " " + closeAuto);
    }

    @Override
    public void test(String args) {
        journal.add("test " + args);
    }

    @Override
    public void startScanner(String... args) {
        journal.add("startScanner");
    }

    @Override
    public void onStart(Context context) {
        journal.add("onStart");
    }

    @Override
    public void onResume(Context context) {
        journal.add("onResume");
    }

    @Override
    public void onPause(Context context) {
        journal.add("onPause");
    }

    @Override
    public void onStop(Context context) {
        journal.add("onStop");
    }

    @Override
    public void onDestroy(Context context) {
        journal.add("onDestroy");
    }

    @Override
    public void setIsTvOpt(boolean tv) {
        journal.add("setIsTvOpt " + tv);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        journal.add("onActivityResult " + requestCode + " " + resultCode);
    }

    @Override
    public void onKillProcess(Context context) {
        journal.add("onKillProcess");
    }
}
