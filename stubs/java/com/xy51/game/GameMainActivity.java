/*
 * Stand-in for the integrating game's main activity: it starts YTSSDK (launch) and signs in once the SDK
 * is up, as a game does, and offers the SDK's calls as buttons (登录 sign in, 支付 pay, 注销 sign out,
 * 退出 exit). It hands YTSSDK its activity results, keys and touches. The last answer shows in its status line.
 */
package com.xy51.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordalia.ysdk.api.LaunchCallback;
import com.lordalia.ysdk.api.PayCallback;
import com.lordalia.ysdk.api.ResultCallback;
import com.lordalia.ysdk.api.YTSSDK;
import com.lordalia.ysdk.bridge.DispatchKeyEventInterceptorImpl;
import com.lordalia.ysdk.bridge.DispatchTouchEventInterceptorImpl;
import com.lordalia.ysdk.core.SDKCore;

import java.util.HashMap;
import java.util.Map;

public class GameMainActivity extends Activity {
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("游戏主界面");
        status = new TextView(this);
        status.setTag("status");
        screen.addView(title);
        screen.addView(status);
        addButton(screen, "登录", this::login);
        addButton(screen, "支付", this::pay);
        addButton(screen, "注销", () -> YTSSDK.getInstance().logout());
        addButton(screen, "退出", () -> YTSSDK.getInstance().exit());
        setContentView(screen);

        YTSSDK.getInstance().setOnExitListener(new ResultCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }

            @Override
            public void onSuccess(Bundle data) {
                status.setText("退出游戏");
                finish();
            }
        });
        status.setText("SDK 启动中");
        YTSSDK.getInstance().launch(this, new LaunchCallback() {
            @Override
            public void onComplete(boolean successful) {
                status.setText(successful ? "SDK 已启动" : "SDK 启动失败");
                if (successful) {
                    SDKCore.mParameter.setDispatchKeyEventInterceptor(new DispatchKeyEventInterceptorImpl());
                    SDKCore.mParameter.setDispatchTouchEventInterceptor(new DispatchTouchEventInterceptorImpl());
                    login();
                }
            }

            @Override
            public void onLogoutFailure(int errorCode, String errorMsg) {
                status.setText("注销失败：" + errorMsg);
            }

            @Override
            public void onLogoutSuccess(Bundle data) {
                status.setText("已注销");
            }
        });
    }

    private void addButton(LinearLayout screen, String text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> action.run());
        screen.addView(button);
    }

    private void login() {
        YTSSDK.getInstance().login(new ResultCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                status.setText("登录失败：" + errorMsg);
            }

            @Override
            public void onSuccess(Bundle data) {
                status.setText("已登录：" + data.getString("userName"));
            }
        });
    }

    private void pay() {
        Map<String, String> order = new HashMap<>();
        order.put("orderId", "G" + System.currentTimeMillis());
        order.put("goodsId", "gem60");
        order.put("money", "6");
        order.put("payDesc", "60 钻石");
        order.put("attach", "server=1");
        YTSSDK.getInstance().pay(order, new PayCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                status.setText("支付未完成：" + errorMsg);
            }

            @Override
            public void onSuccess(Bundle data) {
                status.setText("支付成功：" + data.getString("orderCode"));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YTSSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return SDKCore.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return SDKCore.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }
}
