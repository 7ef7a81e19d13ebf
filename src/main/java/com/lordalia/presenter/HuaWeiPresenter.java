/*
 * Runs cloud-app sessions through CloudAppManager and relays their traffic to and from the host.
 * play asks mainModel for session data, and startCloud checks that response. When an instance is
 * ready, startCloud builds the launch map, sets fit display mode, then calls initCloudApp and
 * startCloudApp; directStartPlay does the same from JSON it is handed. Data from the cloud app
 * flows through onReceiveCloudAppData into analysisEvent, and onNotify pushes each state change to
 * the plugin and to any HWCloudStatus registered through getHWStatus. Failures reach the plugin as
 * numeric codes through sendMsg2Plugin.
 */
package com.lordalia.presenter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.eldero.cas.common.CasMediaConfig;
import com.eldero.cas.common.DisplayMode;
import com.eldero.cas.entity.MediaConfigInfo;
import com.eldero.cas.listener.CloudAppDataListener;
import com.eldero.cas.listener.CloudAppStateListener;
import com.eldero.cas.manager.CloudAppManager;
import com.lordalia.MainActivity;
import com.lordalia.model.ApiEventMsg;
import com.lordalia.model.HWCloudStatus;
import com.lordalia.model.RequestCallback;
import com.lordalia.ysdk.api.LaunchCallback;
import com.lordalia.ysdk.api.YTSSDK;
import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.utils.ChannelUtils;
import com.lordalia.ysdk.utils.GsonUtil;
import com.lordalia.pay.virtual.utils.LOG;
import com.lordalia.ysdk.utils.PreferenceUitl;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HuaWeiPresenter extends HomePresenter implements CloudAppDataListener, CloudAppStateListener {
    private Context context;
    /**
     * Resolution presets filled by the constructor in a fixed order: index 0 is 720p, 1 is 540p
     * and 2 is 480p, and switchResolution indexes straight into this list.
     */
    private List<MediaConfigInfo> configInfos = new ArrayList<>();
    private HWCloudStatus mHWCloudStatus;
    /**
     * Set only in play, from preferences, and later sent as uuid by postExitQueueInfo, so it stays
     * null until play has run on this instance.
     */
    private String androidId;

    public HuaWeiPresenter(Context context) {
        super(context);
        this.context = context;
        // The manager is a shared singleton that gets the application context rather than the
        // activity; it then holds this presenter as both its state listener and its data listener,
        // so its callbacks reach this instance.
        CloudAppManager.getInstance().setApplicationContext(context.getApplicationContext());
        CloudAppManager.getInstance().registerCloudAppStateListener(this);
        CloudAppManager.getInstance().registerCloudAppDataListener(this);
        initMediaConfigInfo();
    }

    @Override
    public void switchResolution(int position) {
        // configInfos always holds exactly three entries, so a position outside 0 to 2 throws
        // IndexOutOfBoundsException.
        CloudAppManager.getInstance().setMediaConfig(configInfos.get(position));
    }

    @Override
    public void play(String packageName) {
        // Values missing from preferences become empty strings rather than null, so each key is
        // always present in the request map.
        androidId = PreferenceUitl.getInstance(context).getString("androidId", "");
        String accountNumber = PreferenceUitl.getInstance(context).getString("xyCloudUserName", "");
        String sdkType = PreferenceUitl.getInstance(context).getString("sdkType", "");
        HashMap<String, String> maps = new HashMap<>();
        maps.put("xyAccount", accountNumber);
        maps.put("thirdId", sdkType);
        maps.put("channel", ChannelUtils.getChannelWithAsset(context));
        maps.put("appId", String.valueOf(ApiConstant.getAppid(context)));
        maps.put("packageName", packageName);
        maps.put("uuid", androidId);
        // The request is asynchronous: on success the raw response text goes to startCloud along
        // with the same packageName, and any request failure reports 4130 to the plugin.
        mainModel.getCloudData(maps, new RequestCallback<String>() {
            @Override
            public void success(String jsonStr, String msg) {
                Log.d("tlm", "success");
                startCloud(jsonStr, packageName);
            }

            @Override
            public void fail(String error) {
                Log.d("tlm", "fail: " + error);
                sendMsg2Plugin(4130);
            }
        });
    }

    private void startCloud(String jsonStr, String packageName) {
        HashMap<String, String> callMap = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // getInt throws when code or status is missing, and the catch then reports 4130.
            int code = jsonObject.getInt("code");
            int status = jsonObject.getInt("status");
            JSONObject data = jsonObject.optJSONObject("data");
            // optJSONObject returns null when data is absent, so this line throws
            // NullPointerException. Because instanceStatus is read before code and status are
            // checked, an error response without data lands in the catch rather than the else
            // branch, with the same 4130 result.
            int instanceStatus = data.getInt("instanceStatus");
            //数据接口调用成功
            if (code == 200 && status == 1) {
                // 根据instanceStatus判断是否有可用的云手机
                if (instanceStatus == 1) {//申请成功，创建成功
                    // Example: code 200, status 1 and instanceStatus 1 builds this map and starts
                    // the app; instanceStatus 2 reports 4128; any other instanceStatus sends
                    // nothing and starts nothing.
                    callMap.put("ip", data.getString("ip"));
                    callMap.put("port", data.getString("port"));
                    callMap.put("package_name", packageName);
                    callMap.put("launcher_activity", "");// 云手机启动组件,可为空
                    callMap.put("app_id", String.valueOf(ApiConstant.getAppid(context)));
                    callMap.put("session_id", data.getString("sessionId"));
                    callMap.put("game_timeout", String.valueOf(180));// 游戏状态超时时间
                    callMap.put("touch_timeout", String.valueOf(43200));// 操作超时时间
                    callMap.put("available_playtime", String.valueOf(43200));//游戏可用时长
                    callMap.put("ticket", data.getString("ticket"));
                    callMap.put("aes_key", data.getString("aesKey"));
                    callMap.put("auth_ts", data.getString("authTs"));
                    // Token, user id and server resolution are fixed values; only the address and
                    // session fields come from the response.
                    callMap.put("token", "YOUR_CAS_TOKEN");
                    callMap.put("user_id", "1");
                    callMap.put("server_resolution", "540");
                    // Only the key set is logged, so the ticket, aes_key and token values do not
                    // appear in the log.
                    Log.d("tlm", "传递参数: " + callMap.keySet());
                    // Display mode and initCloudApp must come before startCloudApp, whose boolean
                    // result is only logged here and not acted on.
                    CloudAppManager.getInstance().setDisplayMode(DisplayMode.DISPLAY_MODE_FIT);
                    CloudAppManager.getInstance().initCloudApp(callMap);
                    boolean resultCode = CloudAppManager.getInstance().startCloudApp();
                    Log.d("tlm", "云游戏: 启动完成" + resultCode);
                } else if (instanceStatus == 2) {//无空闲云手机可用
                    sendMsg2Plugin(4128);
                }
            } else {
                sendMsg2Plugin(4130);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendMsg2Plugin(4130);
        }
    }

    @Override
    public void directStartPlay(String jsonStr) {
        try {
            HashMap<String, String> callMap = new HashMap<>();
            // The session fields are read from the top-level object, not from a data wrapper as in
            // startCloud. A missing ip, port, sessionId, ticket, aesKey or authTs throws and
            // reports 4130.
            JSONObject data = new JSONObject(jsonStr);
            callMap.put("ip", data.getString("ip"));
            callMap.put("port", data.getString("port"));
            // packageName here is neither a local nor a field of this class, so it is the one
            // inherited from the superclass; it is used only when the JSON has no packageName.
            callMap.put("package_name", data.optString("packageName", packageName));
            callMap.put("launcher_activity", "");// 云手机启动组件,可为空
            callMap.put("app_id", String.valueOf(ApiConstant.getAppid(context)));
            callMap.put("session_id", data.getString("sessionId"));
            callMap.put("game_timeout", String.valueOf(180));// 游戏状态超时时间
            callMap.put("touch_timeout", String.valueOf(43200));// 操作超时时间
            callMap.put("available_playtime", String.valueOf(43200));//游戏可用时长
            callMap.put("ticket", data.getString("ticket"));
            callMap.put("aes_key", data.getString("aesKey"));
            callMap.put("auth_ts", data.getString("authTs"));
            callMap.put("token", "YOUR_CAS_TOKEN");
            callMap.put("user_id", "1");
            callMap.put("server_resolution", "540");
            Log.d("tlm", "传递参数: " + callMap.keySet());
            CloudAppManager.getInstance().setDisplayMode(DisplayMode.DISPLAY_MODE_FIT);
            CloudAppManager.getInstance().initCloudApp(callMap);
            boolean resultCode = CloudAppManager.getInstance().startCloudApp();
            Log.d("tlm", "云游戏: 启动完成" + resultCode);
        } catch (Exception e) {
            e.printStackTrace();
            sendMsg2Plugin(4130);
        }
    }

    @Override
    public void sendCloudMessage(String message) {
        // Encoded with getBytes() in the platform default charset, while incoming data is decoded
        // explicitly as UTF-8 in onReceiveCloudAppData.
        CloudAppManager.getInstance().sendDataToCloudApp(message.getBytes());
    }

    @Override
    public void initYSDK() {
        // setGameContext gets the original context rather than the application context. The next
        // line casts that context to MainActivity, so this presenter must be built with that
        // activity or a ClassCastException follows.
        CloudAppManager.getInstance().setGameContext(context);
        YTSSDK.getInstance().launch((MainActivity) context, new LaunchCallback() {
            @Override
            public void onComplete(boolean b) {
                LOG.i("rbk", "SDKCore启动插件成功");
            }

            @Override
            public void onLogoutSuccess(Bundle bundle) {
                LOG.i("宿主注销登录", "logoutSuccess");
                // A host logout is forwarded to the cloud app as a JSON ApiEventMsg, and only
                // after that is login() called.
                ApiEventMsg msg = new ApiEventMsg("logoutSuccess");
                sendCloudMessage(GsonUtil.bean2Json(msg));
                login();
            }

            @Override
            public void onLogoutFailure(int i, String s) {
                ApiEventMsg msg = new ApiEventMsg("logoutFailure");
                // The failure code and message travel as the event value; for example, code 3 with
                // message denied becomes the value map {code=3, message=denied}.
                Map<String, Object> map = new HashMap<>();
                map.put("code", i);
                map.put("message", s);
                msg.setValue(map);
                sendCloudMessage(GsonUtil.bean2Json(msg));
            }
        });
    }

    @Override
    public void onReceiveCloudAppData(byte[] dataBuff) {
        // The log line decodes with the platform default charset, while the text passed to
        // analysisEvent is decoded explicitly as UTF-8.
        Log.d("rbk", "收到华为云的消息 = " + new String(dataBuff));
        analysisEvent(new String(dataBuff, Charset.forName("UTF-8")));
    }

    @Override
    public void onNotify(int state, String message) {
        // The status holder is optional and set only through getHWStatus; the plugin bundle below
        // is sent whether or not the holder is set.
        if (mHWCloudStatus != null) {
            mHWCloudStatus.status(state, message);
            LOG.i("rbk", "huawei status = " + message);
        }
        String sdkType = PreferenceUitl.getInstance(context).getString("sdkType", "");
        Bundle bundle = new Bundle();
        // Each notification is wrapped with a fixed type 12288, plus the raw state, the message
        // and the stored sdkType, for the plugin.
        bundle.putInt("type", 12288);
        bundle.putInt("status", state);
        bundle.putString("data", message);
        bundle.putString("sdkType", sdkType);
        sendMsg2Plugin(bundle);
        LOG.i("tlm", "state:" + state + " message:" + message);
    }

    @Override
    public void getHWStatus(HWCloudStatus status) {
        // Replaces any earlier holder; passing null stops forwarding in onNotify.
        mHWCloudStatus = status;
    }

    @Override
    public void closeStream() {
        // The app is stopped before it is destroyed.
        CloudAppManager.getInstance().stopCloudApp();
        CloudAppManager.getInstance().destroyCloudApp();
    }

    /**
     * 初始化分辨率
     */
    private void initMediaConfigInfo() {
        // Each preset copies bitrate, frame rate and virtual size from the matching CasMediaConfig
        // entry, and the add order fixes the indexes switchResolution relies on.
        MediaConfigInfo mediaConfigInfo720 = new MediaConfigInfo();
        mediaConfigInfo720.setBitrate(CasMediaConfig.DISPLAY_720P.getBitrate());
        mediaConfigInfo720.setFrameRate(CasMediaConfig.DISPLAY_720P.getFrameBit());
        mediaConfigInfo720.setVirtualHeight(CasMediaConfig.DISPLAY_720P.getHeight());
        mediaConfigInfo720.setVirtualWidth(CasMediaConfig.DISPLAY_720P.getWidth());
        configInfos.add(mediaConfigInfo720);

        MediaConfigInfo mediaConfigInfo540 = new MediaConfigInfo();
        mediaConfigInfo540.setBitrate(CasMediaConfig.DISPLAY_540P.getBitrate());
        mediaConfigInfo540.setFrameRate(CasMediaConfig.DISPLAY_540P.getFrameBit());
        mediaConfigInfo540.setVirtualHeight(CasMediaConfig.DISPLAY_540P.getHeight());
        mediaConfigInfo540.setVirtualWidth(CasMediaConfig.DISPLAY_540P.getWidth());
        configInfos.add(mediaConfigInfo540);

        MediaConfigInfo mediaConfigInfo480 = new MediaConfigInfo();
        mediaConfigInfo480.setBitrate(CasMediaConfig.DISPLAY_480P.getBitrate());
        mediaConfigInfo480.setFrameRate(CasMediaConfig.DISPLAY_480P.getFrameBit());
        mediaConfigInfo480.setVirtualHeight(CasMediaConfig.DISPLAY_480P.getHeight());
        mediaConfigInfo480.setVirtualWidth(CasMediaConfig.DISPLAY_480P.getWidth());
        configInfos.add(mediaConfigInfo480);
    }

    @Override
    public void postExitQueueInfo() {
        String sdkType = PreferenceUitl.getInstance(context).getString("sdkType", "");
        Map<String, String> maps = new HashMap<>();
        // uuid comes from the field set in play, so it is null if play has not run on this
        // instance.
        maps.put("uuid", androidId);
        maps.put("appId", String.valueOf(ApiConstant.getAppid(context)));
        maps.put("channel", ChannelUtils.getChannelWithAsset(context));
        maps.put("thirdId", sdkType);
        // Success and failure both call close and then end the process with System.exit(0), so the
        // exit does not depend on the server accepting the request.
        mainModel.postExitQueue(maps, new RequestCallback<Boolean>() {
            @Override
            public void success(Boolean data, String msg) {
                close();
                System.exit(0);
            }

            @Override
            public void fail(String error) {
                close();
                System.exit(0);
            }
        });
    }
}
