package com.lordalia.ysdk.api;

import static com.lordalia.ysdk.GameRun.newProcess;
import static com.lordalia.ysdk.GameRun.press;
import static com.lordalia.ysdk.GameRun.run;
import static com.lordalia.ysdk.GameRun.runUntil;
import static com.lordalia.ysdk.GameRun.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.lordalia.pay.virtual.PayParams;
import com.lordalia.pay.virtual.components.XYPay;
import com.lordalia.pay.virtual.components.XYUser;
import com.lordalia.stvgamesdk.plugin.StvPlugin;
import com.lordalia.ysdk.GameRun;
import com.lordalia.ysdk.business.JsInvokePlugin;
import com.lordalia.ysdk.core.SDKCore;
import com.lordalia.ysdk.model.GameAccount;
import com.lordalia.ysdk.utils.GsonUtil;
import com.lordalia.ysdk.utils.PreferenceUitl;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.analytics.MobclickAgent;
import com.xy51.game.GameMainActivity;
import com.xy51.yts.stream.wxapi.WXEntryActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The game's calls to the plugin through YTSSDK, and the plugin's answers through SDKCallback. */
@RunWith(RobolectricTestRunner.class)
public class YTSSDKTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> answers = new ArrayList<>();

    @AfterClass
    public static void stopBackend() {
        GameRun.stopBackend();
    }

    private GameMainActivity signedInGame() throws Exception {
        newProcess("1001");
        GameMainActivity game = startGame().get();
        assertTrue(runUntil(game, "已登录").startsWith("已登录：guest"));
        return game;
    }

    private String lastEvent(String name) {
        String last = null;
        for (String event : StvPlugin.journal) {
            last = event.startsWith(name) ? event : last;
        }
        return last;
    }

    private final ResultCallback loginAnswer = new ResultCallback() {
        @Override
        public void onFailure(int errorCode, String errorMsg) {
            answers.add("login failed " + errorCode);
        }

        @Override
        public void onSuccess(Bundle data) {
            answers.add("login " + data.getInt("loginType") + " " + data.getString("userName"));
        }
    };

    private final PayCallback payAnswer = new PayCallback() {
        @Override
        public void onFailure(int errorCode, String errorMsg) {
            answers.add("unpaid " + errorCode + " " + errorMsg);
        }

        @Override
        public void onSuccess(Bundle data) {
            answers.add("paid " + data.getString("orderCode"));
        }
    };

    @Test
    public void theGameSignsInPaysSignsOutAndExits() throws Exception {
        MobclickAgent.events.clear();
        GameMainActivity game = signedInGame();
        assertTrue(MobclickAgent.events.contains("start_xiaoy_login"));  // the plugin's analytics, through UMEvent

        press(game, "支付");
        assertEquals("支付未完成：订单未支付", runUntil(game, "支付"));
        assertTrue(lastEvent("StvPayEvent").contains("\"goodsId\":\"gem60\"") && lastEvent("StvPayEvent").contains("\"totalFee\":6"));
        press(game, "注销");
        assertEquals("已注销", runUntil(game, "已注销"));
        assertEquals("LogoutEventExit 1", lastEvent("LogoutEventExit"));
        press(game, "退出");
        assertEquals("退出游戏", runUntil(game, "退出游戏"));
        assertTrue(game.isFinishing());
        assertTrue(MobclickAgent.events.contains("exit"));
    }

    @Test
    public void aPaidOrderAnswersTheTradeNumberAndOrdersAreTaggedByTheLastInput() throws Exception {
        GameMainActivity game = signedInGame();
        String tradeNo = StvPlugin.paid("A1");
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        YTSSDK.getInstance().pay(order("A1"), payAnswer);
        run(500);
        assertTrue(lastEvent("StvPayEvent").contains("\"tvOrPhone\":\"TV\""));

        MotionEvent.PointerProperties finger = new MotionEvent.PointerProperties();
        finger.toolType = MotionEvent.TOOL_TYPE_FINGER;
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, new MotionEvent.PointerProperties[]{finger},
                new MotionEvent.PointerCoords[]{new MotionEvent.PointerCoords()}, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        YTSSDK.getInstance().pay(order("A2"), payAnswer);
        run(500);
        assertTrue(lastEvent("StvPayEvent").contains("\"tvOrPhone\":\"Phone\""));
        assertEquals(List.of("paid " + tradeNo, "unpaid 1 订单未支付"), answers);
    }

    private static Map<String, String> order(String orderId) {
        Map<String, String> order = new HashMap<>();
        order.put("orderId", orderId);
        order.put("goodsId", "gem300");
        order.put("money", "30");
        order.put("payDesc", "300 钻石");
        return order;
    }

    @Test
    public void eventsWaitUntilThePluginIsUpAndItsMessagesReachTheGame() throws Exception {
        newProcess("1001");
        YTSSDK.getInstance().setOnPluginMessageCallback(answers::add);
        YTSSDK.getInstance().onSceneChange("level-2");
        YTSSDK.getInstance().setGameAccount(new GameAccount("阿青", "r1", "s1", "一区"));
        assertNull(SDKCore.getPluginInterface());  // sent before the plugin is up
        GameMainActivity game = startGame().get();

        runUntil(game, "已登录");
        assertEquals("launch 1001 xiaoy", StvPlugin.journal.get(0));
        assertEquals("OnSceneChangeEvent level-2", StvPlugin.journal.get(1));
        assertEquals("GameAccountEvent {\"roleName\":\"阿青\",\"roleId\":\"r1\",\"serverId\":\"s1\",\"serverName\":\"一区\"}", StvPlugin.journal.get(2));
        assertEquals(List.of("{\"event\":\"sceneChange\",\"scene\":\"level-2\"}"), answers);
    }

    @Test
    public void roleCreateBroadcastsTheAccountAndKeepsIt() {
        GameAccount account = new GameAccount("阿青", "r1", "s1", "一区");
        List<Object> received = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getSerializableExtra("createResult"));
            }
        }, new IntentFilter("com.lordalia.ysdk.GameAccount"));
        YTSSDK.getInstance().roleCreate(account);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(account.toString(), String.valueOf(received.get(0)));
        assertEquals(GsonUtil.bean2Json(account), PreferenceUitl.getInstance(app).getString("createResult", ""));
    }

    @Test
    public void theMainActivitysResultsAndLifecycleGoToThePlugin() throws Exception {
        newProcess("1001");
        ActivityController<GameMainActivity> controller = startGame();
        runUntil(controller.get(), "已登录");
        controller.get().startActivityForResult(new Intent(Intent.ACTION_PICK), 7);
        shadowOf(controller.get()).receiveResult(shadowOf(controller.get()).getNextStartedActivity(), Activity.RESULT_OK, null);
        controller.pause().stop().destroy();
        List<String> journal = StvPlugin.journal;
        assertTrue(journal.contains("onActivityResult 7 -1"));
        assertEquals(List.of("onPause", "onStop", "onDestroy", "releaseSDK"), journal.subList(journal.size() - 4, journal.size()));
    }

    private WXEntryActivity weChatAnswers(BaseResp resp) {
        // as WeChat answers the app: to <package>.wxapi.WXEntryActivity, with the message checksum
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=";
        MMessageActV2.send(app, args);
        return Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void weChatsAnswerSignsInThroughThePlugin() throws Exception {
        signedInGame();
        YTSSDK.getInstance().login(loginAnswer);
        run(500);
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        assertTrue(weChatAnswers(denied).isFinishing());
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());

        SendAuth.Resp granted = new SendAuth.Resp();
        granted.errCode = BaseResp.ErrCode.ERR_OK;
        granted.code = "0a1b2c";
        assertTrue(weChatAnswers(granted).isFinishing());
        assertTrue(answers.get(0).startsWith("login 0 guest"));  // the plugin's own sign-in first
        assertEquals(List.of("login failed -4", "login 1 wx_" + Integer.toHexString("0a1b2c".hashCode())), answers.subList(1, 3));
    }

    @Test
    public void aWebViewGamesScriptReachesThePlugin() throws Exception {
        GameMainActivity game = signedInGame();
        YTSSDK.getInstance().setOnPluginMessageCallback(answers::add);
        WebView webView = new WebView(game);
        webView.addJavascriptInterface(JsInvokePlugin.getInstances(), "xyPlugin");
        JsInvokePlugin script = (JsInvokePlugin) shadowOf(webView).getJavascriptInterface("xyPlugin");

        script.touchByJsMessage("pointX=12,pointY=34,action=0");
        run(500);
        assertEquals(List.of("{\"event\":\"sceneChange\",\"scene\":\"{\\\"jsonType\\\":\\\"touchEvent\\\",\\\"action\\\":0,\\\"x\\\":12,\\\"y\\\":34}\"}"), answers);
        script.exitGame();
        assertEquals("退出游戏", runUntil(game, "退出游戏"));
    }

    @Test
    public void theUserAndPayComponentsGoThroughThePlugin() throws Exception {
        GameMainActivity game = signedInGame();
        XYUser.getInstance().init();
        XYPay.getInstance().init();
        XYUser.getInstance().switchAccount();
        runUntil(game, "已注销");
        assertTrue(runUntil(game, "已登录").startsWith("已登录：guest"));
        XYUser.getInstance().logout();
        assertEquals("已注销", runUntil(game, "已注销"));
        XYUser.getInstance().login();
        assertTrue(runUntil(game, "已登录").startsWith("已登录：guest"));

        PayParams params = new PayParams();
        params.setOrderId("B1");
        params.setGoodsId("gem60");
        params.setMoney("6");
        XYPay.getInstance().pay(params);
        run(500);
        assertTrue(lastEvent("StvPayEvent").contains("\"orderId\":\"B1\""));
        XYUser.getInstance().exit();
        assertEquals("退出游戏", runUntil(game, "退出游戏"));
        assertNotNull(lastEvent("UserLogoutBySdkEvent"));
    }
}
