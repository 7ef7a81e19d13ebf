/*
 * Presenter that plays a cloud-streamed app in an HmcpVideoView. setHmcpVideoView must be called
 * first; play initializes HmcpManager if needed, retrying failed initialization, then builds user
 * info, a cToken and a play bundle and starts the stream. The view is also used to switch
 * resolution, forward messages to the cloud and stop or destroy the stream, and initYSDK relays
 * YTSSDK logout results to the cloud as JSON events.
 */
package com.lordalia.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.utils.CryptoUtils;
import com.privilin.hmcp.widgets.HmcpVideoView;
import com.lordalia.MainActivity;
import com.lordalia.cloud.Constant;
import com.lordalia.model.ApiEventMsg;
import com.lordalia.model.HWCloudStatus;
import com.lordalia.ysdk.api.LaunchCallback;
import com.lordalia.ysdk.api.ResultCallback;
import com.lordalia.ysdk.api.YTSSDK;
import com.lordalia.ysdk.utils.GsonUtil;
import com.lordalia.pay.virtual.utils.LOG;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivilinPresenter extends HomePresenter {

    private Context context;
    private HmcpVideoView hmcpVideoView;
    private String curAppChannel;
    private boolean isPortrait; // 是否横竖屏(坚屏true, 横屏false)
    /**
     * Retry budget for failed HmcpManager initialization, decremented on each retry and shared by
     * every play call.
     */
    private int startHmCount = 3;

    public PrivilinPresenter(Context context) {
        super(context);
        this.context = context;
        // Throws ClassCastException unless the context is a MainActivity; initYSDK likewise
        // requires an Activity.
        MainActivity mainActivity = (MainActivity) context;
    }

    @Override
    public void closeStream() {
        // Requires setHmcpVideoView to have been called; otherwise this throws
        // NullPointerException.
        hmcpVideoView.onDestroy();
    }

    public void setHmcpVideoView(HmcpVideoView hmcpVideoView) {
        this.hmcpVideoView = hmcpVideoView;
    }

    @Override
    public void switchResolution(int selectIndex) {
        List<ResolutionInfo> list = HmcpManager.getInstance().getResolutionDatas();
        // Indices at or past the end are ignored: with three resolutions, index 3 returns without
        // switching.
        if (list.size() <= selectIndex) {
            return;
        }
        ResolutionInfo resolutionInfo = list.get(selectIndex);
        hmcpVideoView.onSwitchResolution(1, resolutionInfo, 0);
    }

    @Override
    public void directStartPlay(String pkg) {
        play(pkg);
    }

    @Override
    public void play(final String packageName) {
        // Each play resets to the default channel and landscape orientation, so the stream always
        // starts landscape.
        curAppChannel = "";
        isPortrait = false;

        if (hmcpVideoView != null) {
            // Skips initialization when the SDK already reports success and starts the stream
            // directly.
            if (HmcpManager.INIT_SUCCESS) {
                playHmStream(packageName, curAppChannel, isPortrait);
            } else {
                HmcpManager hmcpManager = HmcpManager.getInstance();
                Bundle bundle = new Bundle();
                bundle.putString(HmcpManager.ACCESS_KEY_ID, Constant.getBid());
                // The same channel "01" is passed to generateCToken in playHmStream.
                bundle.putString(HmcpManager.CHANNEL_ID, "01");
                hmcpManager.init(bundle, context, new OnInitCallBackListener() {

                    @Override
                    public void success() {
                        Log.e("sjy", "init success--------");
                        playHmStream(packageName, curAppChannel, isPortrait);
                    }

                    @Override
                    public void fail(String reason) {
                        Log.e("sjy", "init fail--------" + reason);
                        // play is re-entered before the decrement; starting from 3, three failures
                        // each trigger a retry (count 3→2→1→0), and the fourth failure sends 4130
                        // to the plugin instead. The count is never restored, so later play calls
                        // share what is left.
                        if (startHmCount > 0) {
                            play(packageName);
                            startHmCount--;
                        } else {
                            //播放失败
                           sendMsg2Plugin(4130);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void postExitQueueInfo() {

    }

    private void playHmStream(String packageName, String appChannel, boolean isPortrait) {
        UserInfo userInfo = new UserInfo();
        userInfo.userId = Constant.USER_ID;
        LOG.i("sjy", "user id = " + userInfo.userId);
        userInfo.userToken = Constant.USER_TOKEN;
        LOG.i("sjy", "userToken = <hidden>");

        hmcpVideoView.setUserInfo(userInfo);
        hmcpVideoView.setConfigInfo(Constant.config);

        Bundle bundle = new Bundle();
        // The token binds the package name, user id and token, access key id, channel and access
        // key.
        String cToken = CryptoUtils.generateCToken(
                packageName,
                Constant.USER_ID,
                Constant.USER_TOKEN,
                Constant.getBid(),
                "01",
                Constant.getAccessKey()
        );

        bundle.putSerializable("orientation", isPortrait ? ScreenOrientation.PORTRAIT : ScreenOrientation.LANDSCAPE);
        bundle.putInt("priority", 0);
        // 82800 * 1000 evaluates to 82,800,000, within int range; noInputLimitTime below uses
        // 82800 without that factor, so the two are on different scales.
        bundle.putInt("playTime", 82800 * 1000);
        bundle.putInt("bandWidthPeak", 5);
        bundle.putInt("fpsPeriod", 5);
        bundle.putInt("bandWidthPeriod", 5);
        bundle.putInt("noInputLimitTime", 82800);
        bundle.putString("appName", packageName);
        bundle.putString("appChannel", appChannel);
        bundle.putString("cToken", cToken);
        bundle.putString("extraId", Constant.mExtraID);

        hmcpVideoView.play(bundle);
    }

    @Override
    public void getHWStatus(HWCloudStatus hwCloudStatus) {

    }

    @Override
    public void sendCloudMessage(String msg) {
        LOG.i("sjy", "send message:" + msg);
        // Every outgoing message is tagged PAY_TYPE, including the logout events from initYSDK;
        // the send result is only logged.
        hmcpVideoView.sendMessage(msg, MessageType.PAY_TYPE, new OnSendMessageListener() {
            @Override
            public void result(boolean success, String msg) {
                Log.i("sjy", "send message result:" + success);
            }
        });
    }

    @Override
    public void initYSDK(){
        YTSSDK.getInstance().launch((Activity) context, new LaunchCallback() {
            @Override
            public void onComplete(boolean b) {
                LOG.i("sjy","SDKCore启动插件成功");
            }

            @Override
            public void onLogoutSuccess(Bundle bundle) { LOG.i("宿主注销登录","logoutSuccess");
                // After a successful logout the event is forwarded to the cloud before login() is
                // called again.
                ApiEventMsg apiEventMsg = new ApiEventMsg("logoutSuccess");
                sendCloudMessage(GsonUtil.bean2Json(apiEventMsg));
                login();
            }
            @Override
            public void onLogoutFailure(int i, String s) {
                ApiEventMsg apiEventMsg = new ApiEventMsg("logoutFailure");
                // The failure payload carries the SDK's error code and message under "code" and
                // "message".
                Map<String, Object> errorMsg = new HashMap<>();
                errorMsg.put("code", i);
                errorMsg.put("message", s);
                apiEventMsg.setValue(errorMsg);
                sendCloudMessage(GsonUtil.bean2Json(apiEventMsg));
            }
        });
        YTSSDK.getInstance().setOnExitListener(new ResultCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                LOG.i("sjy","退出");
				// Stops the stream when the SDK reports a successful exit; exit failures are
				// ignored.
				hmcpVideoView.onStop();
            }
            @Override
            public void onFailure(int i, String s) {
            }
        });
    }
}
