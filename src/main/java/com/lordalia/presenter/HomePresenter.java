/*
 * Connects three message sources and routes each to the game SDK or to the streaming plugin: MQTT
 * messages arrive in onMessageArrived, bundles from the streaming plugin arrive in onMessage, and
 * JSON events from the cloud game arrive in analysisEvent. Login, pay, logout and account events
 * call YTSSDK, and the results go back to the cloud as JSON through the subclass's
 * sendCloudMessage. Start-up is driven by plugin type 4116, which resolves messageServer and the
 * package name, then runs a new-user check. A new user in the window starts play at once; every
 * other case goes through queue polling until its start() callback calls startPlay. Until 4116 has
 * run, messageServer is null and every sendMsg2Plugin call is silently dropped.
 */
package com.lordalia.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.eldero.cas.manager.CloudAppManager;
import com.lordalia.MainActivity;
import com.lordalia.cloud.Constant;
import com.lordalia.cloud.dialog.GameFullDialog;
import com.lordalia.cloud.mqtt.listener.OnMqttMsgListener;
import com.lordalia.model.ApiEventMsg;
import com.lordalia.model.GameFullData;
import com.lordalia.model.HWCloudStatus;
import com.lordalia.model.MainModel;
import com.lordalia.utils.GameFullPollingHelp;
import com.lordalia.utils.TimeUtil;
import com.lordalia.ysdk.api.PayCallback;
import com.lordalia.ysdk.api.ResultCallback;
import com.lordalia.ysdk.api.YTSSDK;
import com.lordalia.ysdk.business.UMEvent;
import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.model.GameAccount;
import com.lordalia.ysdk.utils.GsonUtil;
import com.lordalia.pay.virtual.utils.LOG;
import com.xy51.channel.DualFeedChannel;
import com.xy51.channel.MessageServer;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Implements both listener interfaces, so one instance receives MQTT callbacks and plugin bundles;
 * the abstract methods are the platform-specific actions a subclass must supply.
 */
public abstract class HomePresenter implements OnMqttMsgListener, MessageServer {

    private static final String TAG = "sjy";

    /**
     * Cast to MainActivity on the shutdown paths, so it must really be a MainActivity or those
     * casts throw ClassCastException.
     */
    private Context context;

    //云游播放端返回的包名
    String packageName;

    /**
     * Created lazily by showLoadGameFullDialog and reused afterwards; dismissed when the queue's
     * start() fires.
     */
    private GameFullDialog fullDialog;

    /**
     * Used for the new-user request in case 4116 and handed to the queue polling helper.
     */
    MainModel mainModel;

    /**
     * False until the first queueing response arrives; that first response sends 4128 and sets it,
     * later ones send 4129 with the queue text, and start() clears it so a new queue again begins
     * with 4128.
     */
    private boolean startQueue = false;

    /**
     * Taken from the 4116 bundle; because it defaults to false, a 4114 request that arrives before
     * 4116 does not close the stream.
     */
    private boolean yts_function_open;

    /**
     * Default of 3 days, overwritten by the server's passDay before it is used, and read only
     * inside the new-user response.
     */
    private int passDay = 3;

    /**
     * Plugin-side receiver, fetched once from DualFeedChannel under "msg_plugin_server" when the
     * first 4116 arrives.
     */
    private MessageServer messageServer;

    /**
     * mainModel is built before this instance is registered as "msg_host_server", so a plugin
     * bundle delivered right after registration already finds it set.
     */
    HomePresenter(Context context) {
        this.context = context;
        LOG.i(TAG,"播流端 消息通道初始化完成 1");

        mainModel = new MainModel(context);

        DualFeedChannel.getInstance().addServer("msg_host_server", this);
    }

    public abstract void initYSDK();

    public abstract void sendCloudMessage(String msg);
    public abstract void getHWStatus(HWCloudStatus status);
    public abstract void postExitQueueInfo();
    public abstract void directStartPlay(String data);
    public abstract void play(String pkgName);
    /**
     * Does nothing by default; both shutdown paths call it before destroying the cloud app, so
     * overriding it is how a subclass releases its own resources there.
     */
    public void close(){};
    public abstract void switchResolution(int index);
    public abstract void closeStream();

    /**
     * Empty by default; plugin types 4100 and 4119 route through it, so what they send depends
     * entirely on a subclass override.
     */
    public void sendMQTTMessage(int type, long deviceId, int sysCode){

    }

    /**
     * Success packs the five login fields into a "login" ApiEventMsg and sends it to the cloud;
     * failure only logs and records analytics, so the cloud gets no reply then.
     */
    void login() {
        UMEvent.onEvent(context, "start_xiaoy_login");
        YTSSDK.getInstance().login(new ResultCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                Log.i(TAG, "loginSuccess");
                int loginType = bundle.getInt("loginType");
                String userName = bundle.getString("userName");
                String accessToken = bundle.getString("accessToken");
                int vMacNum = bundle.getInt("vMacNum");
                int uuidInt = bundle.getInt("uuidInt");
                LOG.i(TAG, "loginBundle:" + bundle.keySet());

                username = userName;

                ApiEventMsg apiEventMsg = new ApiEventMsg("login");
                Map<String, Object> loginMap = new HashMap<>();
                loginMap.put("loginType", loginType);
                loginMap.put("userName", userName);
                loginMap.put("accessToken", accessToken);
                loginMap.put("vMacNum", vMacNum);
                loginMap.put("uuidInt", uuidInt);
                apiEventMsg.setValue(loginMap);

                sendCloudMessage(GsonUtil.bean2Json(apiEventMsg));

                UMEvent.onEvent(context, "end_xiaoy_login", "success");
            }

            @Override
            public void onFailure(int code, String message) {
                LOG.e(TAG, "登录失败 = " + message);
                UMEvent.onEvent(context, "end_xiaoy_login", "failure");
            }
        });
    }

    private String username;

    //退出账号
    private void logout(int code) {
        // Code 0 quits the game through exit(); any other code logs out. analysisEvent passes only
        // 0 or 1.
        if (code==0) {
            YTSSDK.getInstance().exit();
        } else {
            YTSSDK.getInstance().logout();
        }
    }

    /**
     * 将消息传入播流插件
     * 如果 messageServer为空 就抛弃该消息
     *
     * @param type
     */
    public void sendMsg2Plugin(int type) {
        // Wraps the bare type in a Bundle under "type", the same key onMessage reads on the
        // receiving side.
        if (messageServer != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", type);
            messageServer.onMessage(bundle);
        }
    }

    /**
     * 将消息传入播流插件
     * 如果 messageServer为空 就抛弃该消息
     *
     * @param bundle
     */
    public void sendMsg2Plugin(Bundle bundle) {
        if (messageServer != null) {
            messageServer.onMessage(bundle);
        }
    }

    /**
     * 支付逻辑处理
     *
     * @param orderId
     * @param goodsId
     * @param money
     * @param payDesc
     * @param attach
     */
    public void pay(String orderId, String goodsId, String money, String payDesc, String attach) {

        // attach is added only when non-empty, after UTF-8 URL decoding: "a%20b" or "a+b" both
        // become "a b". If the decode throws UnsupportedEncodingException, the undecoded text is
        // still put in the map.
        Map<String, String> payMap = new HashMap<>();
        payMap.put("orderId", orderId);
        payMap.put("goodsId", goodsId);
        payMap.put("money", money);
        payMap.put("payDesc", payDesc);
        if (!TextUtils.isEmpty(attach)) {
            try {
                attach = URLDecoder.decode(attach, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            payMap.put("attach", attach);
        }

        UMEvent.onEvent(context, "start_pay");

        // Both outcomes are reported to the cloud: "paySuccess" carries the orderCode, and
        // "payFailure" carries the code and message.
        YTSSDK.getInstance().pay(payMap, new PayCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                String orderCode = bundle.getString("orderCode");
                Log.i(TAG, "orderCode:" + orderCode);

                ApiEventMsg apiEventMsg = new ApiEventMsg("paySuccess");
                Map<String, Object> paySuccessMap = new HashMap<>();
                paySuccessMap.put("orderCode", orderCode);
                apiEventMsg.setValue(paySuccessMap);

                sendCloudMessage(GsonUtil.bean2Json(apiEventMsg));
                UMEvent.onEvent(context, "pay_success");
            }

            @Override
            public void onFailure(int code, String message) {
                Log.i(TAG, "pay onFailure code:" + code + " message:" + message);

                ApiEventMsg apiEventMsg = new ApiEventMsg("payFailure");
                Map<String, Object> payFailureMap = new HashMap<>();
                payFailureMap.put("code", code);
                payFailureMap.put("message", message);
                apiEventMsg.setValue(payFailureMap);

                sendCloudMessage(GsonUtil.bean2Json(apiEventMsg));
                UMEvent.onEvent(context, "pay_failed", code + message);
            }
        });
    }

    /**
     * Any JSON error, including a missing "type" or "data", is caught and printed below, so a bad
     * message is dropped without reaching the plugin.
     */
    @Override
    public void onMessageArrived(String topic, final String jsonString) {
        try {
            LOG.i(TAG, "receive mqtt topic = " + topic);
            LOG.i(TAG, "receive mqtt message = " + jsonString + "---" + Thread.currentThread().getName());

            JSONObject jsonObject = new JSONObject(jsonString);
            int type = jsonObject.getInt("type");
            switch (type) {
                case 4101:
                    sendMsg2Plugin(4101);
                    break;
                case 4105:
                    // 4131 is sent before the package check, so the plugin is notified even when
                    // the direct start is then skipped.
                    sendMsg2Plugin(4131);
                    // This local packageName shadows the field and comes from PresenterFactory,
                    // not from the value the 4116 bundle set.
                    String packageName = PresenterFactory.getInstance(context).getPackageName();
                    if(TextUtils.isEmpty(packageName)) {
                        return;
                    }
                    String playData = jsonObject.getString("data");
                    directStartPlay(playData);
                    break;
                case 4103:
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    break;
                case 4102:
                    // 4102 is forwarded unchanged and also recorded as an exit because play time
                    // ran out.
                    sendMsg2Plugin(4102);
                    UMEvent.onEvent(context, "exit", "游戏时长用完退出");
                    break;
                default:
                    //未知的type 直接传录给播流插件 不做处理
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 4104);
                    bundle.putString("mqtt_msg", jsonString);
                    sendMsg2Plugin(bundle);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 消息刷发了一个json过来
     * 分析完之后做对应的事情
     */
    public void analysisEvent(String json) {

        Bundle jsonBundle = new Bundle();
        jsonBundle.putInt("type", 12291);
        jsonBundle.putString("data", json);
        sendMsg2Plugin(jsonBundle);

        Log.i(TAG, "analysisEvent:" + json);
        ApiEventMsg apiEventMsg = GsonUtil.json2Bean(json, ApiEventMsg.class);
        Log.i(TAG, "analysisEvent bean:" + apiEventMsg.getEvent());

        if ("login".equals(apiEventMsg.getEvent())) {
            login();
        } else if ("pay".equals(apiEventMsg.getEvent())) {
            Map<String, Object> payParamMap = apiEventMsg.getValue();
            // These string fields are cast directly, so a non-string value throws
            // ClassCastException.
            String orderId = (String) payParamMap.get("orderId");
            String goodsId = (String) payParamMap.get("goodsId");
            // money uses String.valueOf instead of a cast, so numbers are accepted: a numeric 6
            // parsed as a Double becomes "6.0", and a missing key becomes "null".
            String money = String.valueOf(payParamMap.get("money"));
            String payDesc = (String) payParamMap.get("payDesc");
            String attach = (String) payParamMap.get("attach");

            pay(orderId, goodsId, money, payDesc, attach);
        } else if ("logout".equals(apiEventMsg.getEvent())) {
            Map<String, Object> payParamMap = apiEventMsg.getValue();
            // The type is compared as text, so only "0" (quit game) and "1" (log out) act; any
            // other text, such as "0.0", does nothing.
            String logoutType = String.valueOf(payParamMap.get("type"));
            if("0".equals(logoutType)){ //退出游戏
                logout(0);
            } else if("1".equals(logoutType)){ //退出账号
                logout(1);
            }
        } else if ("setGameAccount".equals(apiEventMsg.getEvent())) {
            Map<String, Object> roleMap = apiEventMsg.getValue();

            String roleName = (String) roleMap.get("roleName");
            String roleId = (String) roleMap.get("roleId");
            String serverId = (String) roleMap.get("serverId");
            String serverName = (String) roleMap.get("serverName");

            GameAccount gameAccount = new GameAccount(roleName, roleId, serverId, serverName);

            YTSSDK.getInstance().setGameAccount(gameAccount);

        } else if ("transmitFile".equals(apiEventMsg.getEvent())) {
            Log.d(TAG, "收到华为云的文件备份消息");
            // transmitFile reaches the plugin twice: once as 12291 at the top of this method and
            // once more here as 12289.
            Bundle bundle = new Bundle();
            bundle.putInt("type", 12289);
            bundle.putString("data", json);
            sendMsg2Plugin(bundle);
        }
    }

    @Override
    public void onConnectLost(Throwable cause) {
        LOG.e(TAG, "connect lost = " + cause.getMessage());
    }

    @Override
    public void onMessage(Bundle bundle) {
        int type = bundle.getInt("type");
        switch (type) {
            case 4113:
                switchResolution(bundle.getInt("index"));
                break;
            case 4114:
                if (yts_function_open) {
                    closeStream();
                }
                break;
            case 4115:  //退出队列，关闭播流管道，杀死应用
                // Shutdown order: subclass close, destroy the cloud app, finish the activity, then
                // System.exit ends the process, so nothing after it runs.
                close();
                CloudAppManager.getInstance().destroyCloudApp();
                ((MainActivity) context).finish();
                System.exit(0);
                break;
            case 4116:   //发送过来的包名
                // The plugin server is looked up only on the first 4116; from then on
                // sendMsg2Plugin delivers instead of dropping.
                if(messageServer == null) {
                    messageServer =
                            DualFeedChannel.getInstance().getServer("msg_plugin_server");
                }
                packageName = bundle.getString("packageName");
                // Falls back to the factory's package name when the bundle has none.
                if(TextUtils.isEmpty(packageName)) {
                    packageName = PresenterFactory.getInstance(context).getPackageName();
                }
                yts_function_open = bundle.getBoolean("yts_function_open");
                LOG.i(TAG, "打印播流端发送过来的包名=" + packageName);
                //是否为新用户判断
                int appid = ApiConstant.getAppid(context);
                // Every outcome except a new user inside the window falls back to queue polling
                // via loadGameFull: network error, status or code mismatch, data status not "1",
                // or a parse exception.
                mainModel.loadNewGameUserConfig(appid, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loadGameFull();
                        LOG.CC("请求是否为新用户error : " + e.toString());
                    }
                    @Override
                    public void onResponse(String resdata, int id) {
                        LOG.CC("hqh 获取是否为新用户的json : " + resdata);
                        try {
                            JSONObject jsonObject = new JSONObject(resdata);
                            int status = jsonObject.getInt("status");
                            int code = jsonObject.getInt("code");
                            String message = jsonObject.getString("message");
                            // Both status 1 and code 200 are required before data is read; either
                            // mismatch goes to queueing.
                            if (status == 1 && code == 200) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                //passDay 请求接口获取，代表新用户的时间段，单位：天
                                passDay = data.getInt("passDay");
                                String newsUserType = data.getString("status");
                                if(newsUserType.equals("1")) {
                                    //是新用户
                                    //passTime 单位：毫秒  passDay * day
                                    long passTime = passDay * TimeUtil.day;
                                    LOG.CC("hqh 时间为passDay天的毫秒值: " + passTime);
                                    // Worked case with passDay 3: a difference of 2 days is below
                                    // 3 days, so play starts directly; 4 days, or exactly 3, fails
                                    // the strict comparison and goes to the queue.
                                    long differenceTime = TimeUtil.getDifferenceTime(context);
                                    if(differenceTime < passTime) {
                                        LOG.CC("hqh 新用户");
                                        //当前时间到用户注册的时间 是否小于 passDay天的毫秒值，是则为新用户，跳过排队直接进入游戏
                                        startPlay();
                                    } else {
                                        LOG.CC("hqh 老用户");
                                        //非新用户时，继续走排队逻辑
                                        loadGameFull();
                                    }
                                } else {
                                    LOG.CC("hqh 请求是否为新用户  : " + message);
                                    //非新用户时，继续走排队逻辑
                                    loadGameFull();
                                }
                            } else {
                                //非新用户时，继续走排队逻辑
                                loadGameFull();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            loadGameFull();
                        }
                    }
                });
                break;
            case 4117:
                break;
            case 4118:  //有免费时长
                final int usableTime = bundle.getInt("usableTime");
                break;
            case 4100:   //无操作退出
                // 4100 and 4119 both send MQTT type 4100 with 1, 1; only 4100 also records an
                // idle-exit analytics event.
                sendMQTTMessage(4100, 1, 1);
                UMEvent.onEvent(context, "exit", "长时间不操作退出");
                break;
            case 4119:
                sendMQTTMessage(4100, 1, 1);
                break;
            case 12290://华为云排队是在播流端
                // With the HW SDK the queue runs on the streaming side, so only the exit-queue
                // info is posted; otherwise the app shuts down exactly as for 4115.
                if (PresenterFactory.getInstance(context).isHWSdk()) {
                    postExitQueueInfo();
                } else {
                    close();
                    CloudAppManager.getInstance().destroyCloudApp();
                    ((MainActivity) context).finish();
                    System.exit(0);
                }
                break;
            default:
                LOG.e(TAG, "未匹配的类型 = " + type);
                break;
        }
    }

    private void loadGameFull() {
        // Uses the helper instance from getInstance, sets the package name before loading, then
        // attaches this listener for results and for start.
        GameFullPollingHelp instance = GameFullPollingHelp.getInstance(context, mainModel);
        instance.setPackName(packageName);
        instance.loadGameFull();
        instance.setOnGameFullListener(new GameFullPollingHelp.OnGameFullListener() {
            @Override
            public void showDialog(GameFullData gameFullData) {
                // Code 204 with status 2 is handled as queueing and reported to the plugin; any
                // other result is shown in the full-server dialog.
                if (gameFullData.getCode() == 204 && gameFullData.getStatus() == 2) {
                    if (startQueue == false) {
                        sendMsg2Plugin(4128);
                        startQueue = true;
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 4129);
                        bundle.putString("queueInfo", gameFullData.getMessage());
                        sendMsg2Plugin(bundle);
                    }
                } else {
                    showLoadGameFullDialog(gameFullData);
                }
                MainActivity activity = (MainActivity) context;
            }

            @Override
            public void start() {
                // start() dismisses any visible dialog and resets the queue flag so a later queue
                // restarts cleanly. It then sends 4131 and starts play.
                if (fullDialog != null && fullDialog.isShowing()) {
                    fullDialog.dismiss();
                }
                startQueue = false;
                sendMsg2Plugin(4131);
                startPlay();
            }
        });
    }

    public boolean getYtsFunOpen() {
        return yts_function_open;
    }

    /**
     * Shared by the new-user path and the queue's start(); it calls the subclass play with the
     * stored packageName, then sends 4132 with the user id and token constants to the plugin.
     */
    private void startPlay() {
        play(packageName);

        Bundle bundle = new Bundle();
        bundle.putInt("type", 4132);
        bundle.putString("userId", Constant.USER_ID);
        bundle.putString("userToken", Constant.USER_TOKEN);
        sendMsg2Plugin(bundle);
    }

    /**
     * Keeps a single dialog: it is built and shown on first use, and later calls update its data,
     * showing it again only if it was hidden.
     */
    private void showLoadGameFullDialog(final GameFullData gameFullData) {
        if (fullDialog == null) {
            fullDialog = new GameFullDialog(context);
            fullDialog.setGameFullData(gameFullData);
            fullDialog.show();
        } else {
            if (fullDialog.isShowing()) {
                fullDialog.setGameFullData(gameFullData);
            } else {
                fullDialog.setGameFullData(gameFullData);
                fullDialog.show();
            }
        }
    }
}
